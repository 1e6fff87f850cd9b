package javax.jcr.query;

import javax.jcr.RepositoryException;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class UnsupportedQueryLanguageException extends RepositoryException {
	public UnsupportedQueryLanguageException(String message) {
		super(message);
	}
}
