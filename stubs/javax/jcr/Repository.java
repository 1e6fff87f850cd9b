package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface Repository {
	/** Opens the named workspace, or the repository's default one for null. */
	public Workspace login(String workspaceName) throws RepositoryException;
}
