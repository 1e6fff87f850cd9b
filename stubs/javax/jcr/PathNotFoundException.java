package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class PathNotFoundException extends RepositoryException {
	public PathNotFoundException(String message) {
		super(message);
	}
}
