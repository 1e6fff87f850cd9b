package com.ibm.icm.jcr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.jcr.ItemNotFoundException;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.StringValue;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeType;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
public class Node implements javax.jcr.Node {
	private final Workspace workspace;
	private final Node parent;
	private final String name;
	private final String type;
	private final String uuid;
	private final List children = new ArrayList();
	private final Map properties = new LinkedHashMap();

	/** A node under the parent, or the root for none; its type and uuid are its jcr: properties. */
	Node(Workspace workspace, Node parent, String name, String type, String uuid) {
		this.workspace = workspace;
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.uuid = uuid;
		setProperty("jcr:primaryType", new StringValue(type));
		// Both jcr: properties stay writable through setProperty and remove, and every node gets a
		// uuid; in JCR these properties are protected and only referenceable nodes carry jcr:uuid.
		setProperty("jcr:uuid", new StringValue(uuid));
		if (parent != null)
			parent.children.add(this);
		workspace.register(this);
	}

	public NodeInfo getNodeInfo() {
		return new NodeInfo(uuid, getPath(), type);
	}

	List getChildren() {
		return children;
	}

	Node getChild(String childName) {
		for (Object child : children) {
			if (((Node)child).name.equals(childName))
				return (Node)child;
		}
		return null;
	}

	/** Every value of the property, none when the node lacks it. */
	Value[] getValues(String propertyName) {
		PropertyImpl property = (PropertyImpl)properties.get(propertyName);
		return property == null ? new Value[0] : property.values();
	}

	public String getPath() {
		if (parent == null)
			return "/";
		// Adds no same-name index: JCR writes a second sibling of one name as name[2], while here
		// two such siblings loaded from XML share one path.
		return (parent.parent == null ? "" : parent.getPath()) + "/" + name;
	}

	public String getName() {
		return name;
	}

	public int getDepth() {
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	public javax.jcr.Node getParent() throws RepositoryException {
		if (parent == null)
			throw new ItemNotFoundException("the root has no parent");
		return parent;
	}

	public javax.jcr.Item getAncestor(int depth) throws RepositoryException {
		if (depth < 0 || depth > getDepth())
			throw new ItemNotFoundException("no ancestor at depth " + depth + " of " + getPath());
		Node ancestor = this;
		while (ancestor.getDepth() > depth)
			ancestor = ancestor.parent;
		return ancestor;
	}

	public NodeType getNodeType() {
		return () -> type;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public String getUUID() {
		return uuid;
	}

	public boolean isNodeType(String nodeTypeName) {
		// Tests the node's own type name only; JCR's isNodeType is also true for the node's
		// supertypes and mixin types.
		return type.equals(nodeTypeName);
	}

	public boolean hasProperty(String propertyName) {
		return properties.containsKey(propertyName);
	}

	public javax.jcr.Property getProperty(String propertyName) throws RepositoryException {
		if (!hasProperty(propertyName))
			throw new ItemNotFoundException("no property " + propertyName + " on " + getPath());
		return (javax.jcr.Property)properties.get(propertyName);
	}

	public javax.jcr.PropertyIterator getProperties() {
		return new ResultIterator(new ArrayList(properties.values()));
	}

	public javax.jcr.NodeIterator getNodes() {
		return new ResultIterator(new ArrayList(children));
	}

	public javax.jcr.Node addNode(String childName, String nodeTypeName) throws RepositoryException {
		if (getChild(childName) != null)
			throw new RepositoryException(getPath() + " already has a child " + childName);
		return new Node(workspace, this, childName, nodeTypeName, UUID.randomUUID().toString());
	}

	public void setProperty(String propertyName, Value value) {
		if (value == null)
			properties.remove(propertyName);
		else
			properties.put(propertyName, new PropertyImpl(propertyName, new Value[] { value }, false));
	}

	public void setProperty(String propertyName, Value[] values) {
		Value[] held = Arrays.stream(values).filter(Objects::nonNull).toArray(Value[]::new);
		properties.put(propertyName, new PropertyImpl(propertyName, held, true));
	}

	public void remove(String propertyName) throws RepositoryException {
		if (properties.remove(propertyName) == null)
			throw new PathNotFoundException("no property " + propertyName + " on " + getPath());
	}

	public String toString() {
		return getPath() + " (" + type + ")";
	}
}
