package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class StaleValueException extends RepositoryException {
	public StaleValueException(String message) {
		super(message);
	}
}
