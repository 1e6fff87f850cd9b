package javax.jcr.query;

import javax.jcr.RepositoryException;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class InvalidQueryException extends RepositoryException {
	public InvalidQueryException(String message) {
		super(message);
	}
}
