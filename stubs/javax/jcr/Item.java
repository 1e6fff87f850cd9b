package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface Item {
	public String getPath();
	public String getName();
	/** The root is at depth 0. */
	public int getDepth();
	/** Throws ItemNotFoundException for the root. */
	public Node getParent() throws RepositoryException;
	/** The ancestor at the given depth; the item itself at its own depth. */
	public Item getAncestor(int depth) throws RepositoryException;
}
