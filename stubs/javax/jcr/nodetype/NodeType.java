package javax.jcr.nodetype;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface NodeType {
	public String getName();
}
