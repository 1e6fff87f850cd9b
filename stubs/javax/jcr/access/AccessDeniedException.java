package javax.jcr.access;

import javax.jcr.RepositoryException;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class AccessDeniedException extends RepositoryException {
	public AccessDeniedException(String message) {
		super(message);
	}
}
