/*
 * Tests WcmGenericResourceManager in two ways. One renders query predicates into the XPath filter
 * it generates; the other runs queries over sample web content scoped by site-area conditions and
 * a pzn/contentClassification property. The static helpers that build conditions, queries and AND
 * predicates and collect node names are shared with CmResourceManagerTest. The tests also cover
 * node-name rewriting, empty operands, sorting, limits, the system property that leaves links out,
 * and the cache key built from site-area conditions.
 */
package com.ibm.websphere.personalization.resources.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByElement;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.base.ValueList;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import portal.MapRequestContext;

public class WcmGenericResourceManagerTest {
	private static final Map CONTENT = Collections.singletonMap("pzn/contentClassification", "Content");
	private final MapRequestContext request = new MapRequestContext(false);

	/**
	 * Needs at least one operand, since values[0] goes to the constructor; all operands are then
	 * set, so IN and ISNOT can carry several.
	 */
	static Condition condition(String attribute, IOperator operator, IRightOperand... values) {
		Condition condition = new Condition(new Attribute(attribute), operator, values[0]);
		condition.setRightOperands(values);
		return condition;
	}

	/**
	 * A null predicate means no filter, and with no order elements the OrderBy is empty.
	 */
	static SelectQuery query(PredicateBase predicate, OrderByElement... order) {
		SelectQuery query = new SelectQuery();
		query.setPredicate(predicate);
		query.setOrderBy(new OrderBy(order));
		return query;
	}

	static Predicate and(PredicateBase... predicateBases) {
		return new Predicate(new Operator("AND"), Arrays.asList(predicateBases));
	}

	/**
	 * Drains the enumeration, so a result can be read only once.
	 */
	static List names(Enumeration resources) {
		List names = new ArrayList();
		while (resources.hasMoreElements())
			names.add(((CmResource)resources.nextElement()).getNodeName());
		return names;
	}

	/** The web content of the site areas, of classification Content, by title. */
	private List contentOf(IOperator operator, String... siteAreas) throws Exception {
		// All the site areas go into one condition as VARCHAR operands.
		Value[] values = new Value[siteAreas.length];
		for (int i = 0; i < siteAreas.length; i++)
			values[i] = new Value(siteAreas[i], Types.VARCHAR);
		WcmGenericResourceManager manager = new WcmGenericResourceManager(
			new Condition[] { condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, operator, values) }, CONTENT);
		return names(manager.findResourcesByQuery(query(null, new OrderByElement("title", true)), request));
	}

	/** The filter that WcmGenericResourceManager renders the conditions as. */
	private String filter(PredicateBase... conditions) throws Exception {
		WcmGenericResourceManager manager = new WcmGenericResourceManager();
		SelectQuery query = query(and(conditions));
		// The predicate goes through handlePredicateBase, and the request template key is set to
		// false, before getQueryString is asked for the query text.
		manager.handlePredicateBase(query.getPredicate(), request);
		request.setRequestAttribute(manager.getRequestTemplateKey(), "false");
		String queryString = manager.getQueryString(query, request);
		// Keeps what lies between the first )[ and the last ], so for //element(*, t)[(@a = 'b')]
		// the result is (@a = 'b').
		return queryString.substring(queryString.indexOf(")[") + 2, queryString.lastIndexOf("]"));
	}

	@Test
	public void rendersEveryOperatorAsXPath() throws Exception {
		// The apostrophe in It's is doubled. INTEGER and BIGINT operands that are numbers stay
		// unquoted, while high, not a number, is quoted. LIKE becomes jcr:like and NOT_LIKE its
		// not(). IN with x and y becomes an or-group, and ISNOT with x and z an and-group of !=.
		assertEquals("(@title = 'It''s' and @rank != 5 and (@rank < 1 or @rank >= 'high') and jcr:like(@title, 'A%')"
				+ " and not(jcr:like(@title, 'B_')) and (@tag = 'x' or @tag = 'y') and (@tag != 'x' and @tag != 'z'))",
			filter(condition("title", Constants.OP_EQ, new Value("It's", Types.VARCHAR)),
				condition("rank", Constants.OP_NEQ, new Value("5", Types.INTEGER)),
				new Predicate(new Operator("OR"), Arrays.asList(new PredicateBase[] {
					condition("rank", Constants.OP_LT, new Value("1", Types.BIGINT)), condition("rank", Constants.OP_GTE, new Value("high", Types.INTEGER)) })),
				condition("title", Constants.OP_LIKE, new Value("A%", Types.VARCHAR)),
				condition("title", Constants.OP_NOT_LIKE, new Value("B_", Types.VARCHAR)),
				condition("tag", Constants.OP_IN, new ValueList(new String[] { "x", "y" }, Types.VARCHAR, "tags")),
				condition("tag", Constants.OP_ISNOT, new Value("x", Types.VARCHAR), new Value("z", Types.VARCHAR))));
		// An operator the renderer has no form for, such as BETWEEN, fails with QueryException.
		assertThrows(QueryException.class, () -> filter(condition("rank", new Operator("BETWEEN"), new Value("1", Types.INTEGER))));
	}

	@Test
	public void rewritesNodeNameAndEmptyOperands() throws Exception {
		// nodeName becomes ibmcontentwcm:name, and a null value becomes ''. Against an empty
		// operand, LIKE turns into =, ISNOT and NOT_LIKE into !=, and > is kept.
		assertEquals("(@ibmcontentwcm:name = '' and @a = '' and @b != '' and @c != '' and @d > '')",
			filter(condition("nodeName", Constants.OP_IN, new Value(null, Types.VARCHAR)),
				condition("a", Constants.OP_LIKE, new Value("", Types.VARCHAR)),
				condition("b", Constants.OP_ISNOT, new Value("", Types.VARCHAR)),
				condition("c", Constants.OP_NOT_LIKE, new Value("", Types.VARCHAR)),
				condition("d", Constants.OP_GT, new Value("", Types.VARCHAR))));
	}

	@Test
	public void findsTheWebContentOfASiteAreaByPath() throws Exception {
		// The sort is by title, so these node names are not in alphabetical order.
		assertEquals(Arrays.asList("Harbor Festival", "Photo", "Budget Vote", "Weather Link"), contentOf(Constants.OP_IN, "/Web Content/News"));
	}

	@Test
	public void scopesToSiteAreasByUuidExactlyOrSeveral() throws Exception {
		// A uuid: operand names a site area by its id, and sa-local holds Harbor Festival and
		// Photo.
		assertEquals(Arrays.asList("Harbor Festival", "Photo"), contentOf(Constants.OP_IN, "uuid:sa-local"));
		assertEquals(Arrays.asList("Photo"), contentOf(Constants.OP_IN, "uuid:wc-harbor"));
		// isExactly drops the two items that belong to sa-local and keeps only the content placed
		// directly in News.
		assertEquals(Arrays.asList("Budget Vote", "Weather Link"), contentOf(new Operator("isExactly"), "/Web Content/News"));
		assertEquals(Arrays.asList("Harbor Festival", "Photo", "Forecast"), contentOf(Constants.OP_IN, "uuid:sa-local", "/*/Weather"));
		// An unknown uuid yields an empty result rather than an error.
		assertEquals(Collections.EMPTY_LIST, contentOf(Constants.OP_IN, "uuid:no-such-area"));
	}

	@Test
	public void filtersByClassificationAndNodeNameAndSortsAndLimits() throws Exception {
		Condition news = condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, Constants.OP_IN, new Value("/Web Content/News", Types.VARCHAR));
		// With Component as the classification, only Masthead is found under News.
		WcmGenericResourceManager components = new WcmGenericResourceManager(new Condition[] { news },
			Collections.singletonMap("pzn/contentClassification", "Component"));
		assertEquals(Arrays.asList("Masthead"), names(components.findResourcesByQuery(query(null), request)));

		// With no classification, Draft Story, which was left out of the earlier News results, is
		// found by its node name.
		WcmGenericResourceManager all = new WcmGenericResourceManager(new Condition[] { news }, Collections.EMPTY_MAP);
		assertEquals(Arrays.asList("Draft Story"), names(all.findResourcesByQuery(
			query(and(condition("nodeName", Constants.OP_EQ, new Value("Draft Story", Types.VARCHAR)))), request)));

		// workflowStatus 1 leaves Draft Story out, and a descending sort on nodeName orders the
		// other five from Weather Link to Budget Vote.
		SelectQuery byName = query(and(condition("ibmcontentwcm:workflowStatus", Constants.OP_EQ, new Value("1", Types.INTEGER))),
			new OrderByElement("nodeName", false));
		assertEquals(Arrays.asList("Weather Link", "Photo", "Masthead", "Harbor Festival", "Budget Vote"), names(all.findResourcesByQuery(byName, request)));
		// The limit of 2 keeps the first two of that order.
		byName.setLimit(new Limit(2));
		assertEquals(Arrays.asList("Weather Link", "Photo"), names(all.findResourcesByQuery(byName, request)));
	}

	@Test
	public void leavesLinksOutWhenBypassedAndOtherwiseMatchesThemByTheirReference() throws Exception {
		// The property is cleared in finally so it cannot change the results of other tests in the
		// same JVM.
		System.setProperty("rulesEngine.bypassWebContentLink", "true");
		try {
			// With links bypassed, Weather Link is no longer among the News content.
			assertEquals(Arrays.asList("Harbor Festival", "Photo", "Budget Vote"), contentOf(Constants.OP_IN, "/Web Content/News"));
		} finally {
			System.clearProperty("rulesEngine.bypassWebContentLink");
		}
		WcmGenericResourceManager manager = new WcmGenericResourceManager(new Condition[] {
			condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, Constants.OP_IN, new Value("/Web Content/News", Types.VARCHAR)) }, CONTENT);
		// The generated query string is run directly, and the title condition is expected to
		// return only the link Weather Link.
		String queryString = manager.getQueryString(query(and(condition("icm:title", Constants.OP_EQ, new Value("Sun on Saturday", Types.VARCHAR)))), request);
		assertEquals(Arrays.asList("Weather Link"), names(manager.findResourcesByQueryString(queryString, request, -1, false)));
	}

	@Test
	public void addsTheSiteAreaToTheCacheKey() {
		Condition news = condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, Constants.OP_IN, new Value("/Web Content/News", Types.VARCHAR));
		// An IN condition on the site area is appended after a colon as an equality, while
		// isExactly is appended in its own form with the operands in brackets.
		assertEquals("key:@CmResource-WcmSiteArea = '/Web Content/News'",
			new WcmGenericResourceManager(new Condition[] { news }, CONTENT).updateCacheKey("key", null, request));
		Condition exactly = condition(WcmGenericResourceManager.CMRESOURCE_WCMSITEAREA, new Operator("isExactly"), new Value("/Web Content/News", Types.VARCHAR));
		assertEquals("key:CmResource-WcmSiteArea isExactly [/Web Content/News]",
			new WcmGenericResourceManager(new Condition[] { exactly }, CONTENT).updateCacheKey("key", null, request));
		// With no site-area conditions, the key comes back unchanged.
		assertEquals("key", new WcmGenericResourceManager().updateCacheKey("key", null, request));
	}
}
