package com.ibm.icm.jcr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryResultIterator;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: the
 * query engine, for the JCR XPath that the project emits. Location paths (absolute, relative,
 * "//", name tests, "*", element(name, type), unions in brackets), predicates with and, or,
 * not(), jcr:like(), the comparisons = != < <= > >= between properties, literals and paths
 * that end in an attribute, and "order by @p ascending|descending, ...".
 */
class XPathQuery implements Query {
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(//|/|\\(|\\)|\\[|\\]|\\||,|@|!=|<=|>=|=|<|>|\\*|'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|-?\\d+(?:\\.\\d+)?|[\\w:.\\-]+)\\s*");
	private static final List COMPARISONS = Arrays.asList(new String[] { "=", "!=", "<", "<=", ">", ">=" });
	private final Workspace workspace;
	private final List tokens = new ArrayList();
	private int next;
	private final Path path;
	private Comparator order;

	/** A location path and the values it ends in, when its last step is an attribute. */
	private static class Path {
		boolean absolute;
		List steps = new ArrayList();
		String attribute;
	}

	/** Selects, from each node of the context, the nodes that the step reaches. */
	private interface Step extends Function<Collection, Collection> {
	}

	/** The values of an operand for a context node: strings, or doubles for number literals. */
	private interface Operand extends Function<Node, List> {
	}

	XPathQuery(Workspace workspace, String statement) throws InvalidQueryException {
		this.workspace = workspace;
		Matcher matcher = TOKEN.matcher(statement);
		for (int at = 0; at < statement.length(); at = matcher.end()) {
			if (!matcher.find(at) || matcher.start() != at)
				throw new InvalidQueryException("cannot read the query at " + at + ": " + statement);
			tokens.add(matcher.group(1));
		}
		path = parsePath();
		if (accept("order")) {
			expect("by");
			do {
				expect("@");
				// Sort keys are the first string value, ordered as numbers when both parse as
				// numbers and as text otherwise, not by property type as JCR orders; nodes lacking
				// the property come first when ascending.
				Comparator byKey = Comparator.comparing(propertyKey(name()), Comparator.nullsFirst(XPathQuery::compareValues));
				if (accept("descending"))
					byKey = byKey.reversed();
				else
					accept("ascending");
				order = order == null ? byKey : order.thenComparing(byKey);
			} while (accept(","));
		}
		if (next < tokens.size())
			throw new InvalidQueryException("unexpected " + tokens.get(next) + " in " + statement);
	}

	public QueryResultIterator execute() throws RepositoryException {
		Set selected = new LinkedHashSet(select(path, Arrays.asList(new Node[] { workspace.getRoot() })));
		List result = (List)workspace.getAllNodes().stream().filter(selected::contains).collect(Collectors.toList());
		if (order != null)
			result.sort(order);
		return new ResultIterator(result);
	}

	private Collection select(Path path, Collection context) {
		Collection nodes = path.absolute ? Arrays.asList(new Node[] { workspace.getRoot() }) : context;
		for (Object step : path.steps)
			nodes = ((Step)step).apply(nodes);
		return nodes;
	}

	private Path parsePath() throws InvalidQueryException {
		Path path = new Path();
		path.absolute = peek("/") || peek("//");
		boolean descendant = false;
		while (true) {
			if (peek("/") || peek("//")) {
				descendant = tokens.get(next++).equals("//");
				// a slash before the end of a union member ends the path
				if (peek(")") || peek("|") || next == tokens.size())
					break;
			} else if (!path.steps.isEmpty()) {
				break;
			}
			if (accept("@")) {
				path.attribute = name();
				break;
			}
			path.steps.add(parseStep(descendant));
		}
		return path;
	}

	private Step parseStep(boolean descendant) throws InvalidQueryException {
		Step step;
		if (accept("(")) {
			List members = new ArrayList();
			do {
				members.add(parsePath());
			} while (accept("|"));
			expect(")");
			step = context -> {
				Set nodes = new LinkedHashSet();
				for (Object node : context) {
					List start = new ArrayList();
					if (descendant)
						Workspace.addWithDescendants((Node)node, start);
					else
						start.add(node);
					for (Object member : members)
						nodes.addAll(select((Path)member, start));
				}
				return nodes;
			};
		} else {
			Predicate<Node> test = parseNodeTest();
			step = context -> {
				Set nodes = new LinkedHashSet();
				for (Object node : context) {
					List candidates = new ArrayList();
					if (descendant) {
						Workspace.addWithDescendants((Node)node, candidates);
						candidates.remove(0);
					} else {
						candidates.addAll(((Node)node).getChildren());
					}
					candidates.stream().filter(test).forEach(nodes::add);
				}
				return nodes;
			};
		}
		while (accept("[")) {
			Predicate<Node> condition = parseOr();
			expect("]");
			Step unfiltered = step;
			step = context -> (Collection)unfiltered.apply(context).stream().filter(condition).collect(Collectors.toList());
		}
		return step;
	}

	private Predicate<Node> parseNodeTest() throws InvalidQueryException {
		if (accept("*"))
			return node -> true;
		String name = name();
		if (!(name.equals("element") && accept("("))) {
			String decoded = Workspace.decode(name);
			return node -> node.getName().equals(decoded);
		}
		String elementName = accept("*") ? null : Workspace.decode(name());
		String type = accept(",") ? name() : null;
		expect(")");
		// The type must match exactly, since Node.isNodeType here ignores supertypes and mixins;
		// JCR's element(name, type) also selects nodes of subtypes.
		return node -> (elementName == null || node.getName().equals(elementName)) && (type == null || node.isNodeType(type));
	}

	private Predicate<Node> parseOr() throws InvalidQueryException {
		Predicate<Node> condition = parseAnd();
		while (accept("or"))
			condition = condition.or(parseAnd());
		return condition;
	}

	private Predicate<Node> parseAnd() throws InvalidQueryException {
		Predicate<Node> condition = parsePrimary();
		while (accept("and"))
			condition = condition.and(parsePrimary());
		return condition;
	}

	private Predicate<Node> parsePrimary() throws InvalidQueryException {
		if (peek("not") && peekAt(1, "(")) {
			next += 2;
			Predicate<Node> inner = parseOr();
			expect(")");
			return inner.negate();
		}
		if (peek("jcr:like") && peekAt(1, "(")) {
			next += 2;
			Operand operand = parseOperand();
			expect(",");
			Pattern pattern = likePattern(literal());
			expect(")");
			return node -> operand.apply(node).stream().anyMatch(value -> pattern.matcher(value.toString()).matches());
		}
		if (accept("(")) {
			Predicate<Node> inner = parseOr();
			expect(")");
			return inner;
		}
		Operand left = parseOperand();
		if (next == tokens.size() || !COMPARISONS.contains(tokens.get(next)))
			return node -> !left.apply(node).isEmpty();
		String comparison = (String)tokens.get(next++);
		Operand right = parseOperand();
		return node -> compare(left.apply(node), comparison, right.apply(node));
	}

	private Operand parseOperand() throws InvalidQueryException {
		if (accept("@")) {
			String name = name();
			return node -> values(node, name);
		}
		String token = next < tokens.size() ? (String)tokens.get(next) : "";
		if (token.startsWith("'") || token.startsWith("\"")) {
			List value = Arrays.asList(new Object[] { literal() });
			return node -> value;
		}
		if (token.matches("-?\\d.*")) {
			next++;
			List value = Arrays.asList(new Object[] { Double.valueOf(token) });
			return node -> value;
		}
		if (token.startsWith("/")) {
			Path path = parsePath();
			if (path.attribute == null)
				throw new InvalidQueryException("a path compared with a value must end in an attribute");
			return node -> (List)select(path, Arrays.asList(new Node[] { node })).stream()
					.flatMap(selected -> values((Node)selected, path.attribute).stream()).collect(Collectors.toList());
		}
		throw new InvalidQueryException("expected a value, not " + token);
	}

	private static List values(Node node, String name) {
		List values = new ArrayList();
		try {
			for (Value value : node.getValues(name))
				values.add(value.getString());
		} catch (RepositoryException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Function<Node, String> propertyKey(String name) {
		return node -> {
			List values = values(node, name);
			return values.isEmpty() ? null : (String)values.get(0);
		};
	}

	/** True when some value on the left and some on the right compare so. */
	private static boolean compare(List left, String comparison, List right) {
		for (Object l : left) {
			for (Object r : right) {
				// Property values reach here as strings, so they compare as text unless the other
				// side is a number literal: a date or long property is not compared by its type as
				// in JCR, and '9' > '10' holds here.
				Integer result = l instanceof Double || r instanceof Double ? compareNumbers(l, r) : Integer.valueOf(l.toString().compareTo(r.toString()));
				if (result != null && holds(comparison, result.intValue()))
					return true;
			}
		}
		return false;
	}

	private static Integer compareNumbers(Object l, Object r) {
		try {
			return Integer.valueOf(Double.compare(Double.parseDouble(l.toString()), Double.parseDouble(r.toString())));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Orders numbers as numbers, anything else as strings. */
	private static int compareValues(String l, String r) {
		Integer result = compareNumbers(l, r);
		return result == null ? l.compareTo(r) : result.intValue();
	}

	private static boolean holds(String comparison, int result) {
		switch (comparison) {
			case "=": return result == 0;
			case "!=": return result != 0;
			case "<": return result < 0;
			case "<=": return result <= 0;
			case ">": return result > 0;
			default: return result >= 0;
		}
	}

	/** jcr:like patterns: % stands for any characters, _ for one. */
	private static Pattern likePattern(String like) {
		// Every other character, backslash included, is quoted, so % and _ cannot be escaped;
		// JCR's jcr:like takes a backslash as the escape for them.
		StringBuffer regex = new StringBuffer();
		for (char c : like.toCharArray())
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}

	private String literal() throws InvalidQueryException {
		String token = next < tokens.size() ? (String)tokens.get(next) : "";
		if (!(token.startsWith("'") || token.startsWith("\"")))
			throw new InvalidQueryException("expected a string, not " + token);
		next++;
		String quote = token.substring(0, 1);
		return token.substring(1, token.length() - 1).replace(quote + quote, quote);
	}

	private String name() throws InvalidQueryException {
		String token = next < tokens.size() ? (String)tokens.get(next) : "";
		if (!token.matches("[A-Za-z_][\\w:.\\-]*"))
			throw new InvalidQueryException("expected a name, not " + token);
		next++;
		return token;
	}

	private boolean peek(String token) {
		return peekAt(0, token);
	}

	private boolean peekAt(int offset, String token) {
		return next + offset < tokens.size() && tokens.get(next + offset).equals(token);
	}

	private boolean accept(String token) {
		if (!peek(token))
			return false;
		next++;
		return true;
	}

	private void expect(String token) throws InvalidQueryException {
		if (!accept(token))
			throw new InvalidQueryException("expected " + token + " at " + (next < tokens.size() ? tokens.get(next) : "the end"));
	}
}
