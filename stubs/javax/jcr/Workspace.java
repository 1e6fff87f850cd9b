package javax.jcr;

import javax.jcr.query.QueryManager;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface Workspace {
	public String getName();
	public QueryManager getQueryManager();
	/** Throws PathNotFoundException when no node has the path. */
	public Node getNodeByAbsPath(String absPath) throws RepositoryException;
	/** Throws ItemNotFoundException when no node has the uuid. */
	public Node getNodeByUuid(String uuid) throws RepositoryException;
}
