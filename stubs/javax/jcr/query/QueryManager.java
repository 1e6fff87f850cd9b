package javax.jcr.query;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface QueryManager {
	/** Language 1 is XPath. */
	public Query createQuery(String statement, int language) throws InvalidQueryException, UnsupportedQueryLanguageException;
}
