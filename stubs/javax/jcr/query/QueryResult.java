package javax.jcr.query;

import javax.jcr.Node;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface QueryResult {
	public Node getNode();
}
