package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface NodeIterator {
	public long getSize();
	public boolean hasNext();
	public Node nextNode();
}
