package javax.jcr;

import javax.jcr.nodetype.NodeType;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface Node extends Item {
	public NodeType getNodeType();
	public Workspace getWorkspace();
	public String getUUID() throws RepositoryException;
	public boolean isNodeType(String nodeTypeName) throws RepositoryException;
	public boolean hasProperty(String name) throws RepositoryException;
	/** Throws ItemNotFoundException when the node lacks the property. */
	public Property getProperty(String name) throws RepositoryException;
	public PropertyIterator getProperties() throws RepositoryException;
	public NodeIterator getNodes() throws RepositoryException;
	public Node addNode(String name, String nodeTypeName) throws RepositoryException;
	/** A null value removes the property. */
	public void setProperty(String name, Value value) throws RepositoryException;
	public void setProperty(String name, Value[] values) throws RepositoryException;
	/** Throws PathNotFoundException when the node lacks the property. */
	public void remove(String name) throws RepositoryException;
}
