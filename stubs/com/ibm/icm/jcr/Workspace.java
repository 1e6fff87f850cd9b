package com.ibm.icm.jcr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.ItemNotFoundException;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.StringValue;
import javax.jcr.query.QueryManager;
import javax.jcr.query.UnsupportedQueryLanguageException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
public class Workspace implements javax.jcr.Workspace {
	private static final Pattern ESCAPE = Pattern.compile("_x(\\p{XDigit}{4})_");
	private final String name;
	private final Map nodesByUuid = new HashMap();
	private final Node root;

	/**
	 * Reads the workspace from a document-view file: an element is a node named as the element
	 * (ISO 9075 decoded), with jcr:primaryType as its type, jcr:uuid as its uuid (made when
	 * absent), and its other attributes as string properties. The document element is the root.
	 */
	Workspace(String name, File file) throws RepositoryException {
		this.name = name;
		try {
			root = load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement(), null);
		} catch (Exception e) {
			throw new RepositoryException("cannot read " + file + ": " + e);
		}
	}

	private Node load(Element element, Node parent) {
		String type = element.getAttribute("jcr:primaryType");
		String uuid = element.getAttribute("jcr:uuid");
		Node node = new Node(this, parent, parent == null ? "" : decode(element.getTagName()),
				type.isEmpty() ? "nt:unstructured" : type, uuid.isEmpty() ? UUID.randomUUID().toString() : uuid);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr)attributes.item(i);
			if (!node.hasProperty(attribute.getName()))
				node.setProperty(attribute.getName(), new StringValue(attribute.getValue()));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element)
				load((Element)children.item(i), node);
		}
		return node;
	}

	/** Decodes the _xHHHH_ escapes of an ISO 9075 encoded name. */
	static String decode(String encoded) {
		Matcher matcher = ESCAPE.matcher(encoded);
		StringBuffer decoded = new StringBuffer();
		while (matcher.find())
			matcher.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(matcher.group(1), 16))));
		return matcher.appendTail(decoded).toString();
	}

	void register(Node node) {
		nodesByUuid.put(node.getUUID(), node);
	}

	Node getRoot() {
		return root;
	}

	/** Every node of the workspace in document order. */
	List getAllNodes() {
		List nodes = new ArrayList();
		addWithDescendants(root, nodes);
		return nodes;
	}

	static void addWithDescendants(Node node, List nodes) {
		nodes.add(node);
		for (Object child : node.getChildren())
			addWithDescendants((Node)child, nodes);
	}

	public String getName() {
		return name;
	}

	/** Takes XPath, language 1. */
	public QueryManager getQueryManager() {
		return (statement, language) -> {
			if (language != 1)
				throw new UnsupportedQueryLanguageException("only XPath (1) is supported, not " + language);
			return new XPathQuery(this, statement);
		};
	}

	public javax.jcr.Node getNodeByAbsPath(String absPath) throws RepositoryException {
		Node node = absPath.startsWith("/") ? root : null;
		for (String segment : absPath.split("/")) {
			if (node != null && !segment.isEmpty())
				node = node.getChild(segment);
		}
		if (node == null)
			throw new PathNotFoundException("no node at " + absPath);
		return node;
	}

	public javax.jcr.Node getNodeByUuid(String uuid) throws RepositoryException {
		if (!nodesByUuid.containsKey(uuid))
			throw new ItemNotFoundException("no node with uuid " + uuid);
		return (Node)nodesByUuid.get(uuid);
	}

	/** Finds only a node whose type is a key of nodeTypes; the flag changes nothing here. */
	public javax.jcr.Node getNodeByUuid(String uuid, boolean flag, Map nodeTypes) throws RepositoryException {
		javax.jcr.Node node = getNodeByUuid(uuid);
		if (!nodeTypes.containsKey(node.getNodeType().getName()))
			throw new ItemNotFoundException("the node with uuid " + uuid + " is a " + node.getNodeType().getName());
		return node;
	}

	public String toString() {
		return name;
	}
}
