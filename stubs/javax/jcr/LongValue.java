package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class LongValue extends BaseValue {
	public LongValue(long value) {
		super(3, Long.toString(value));
	}
}
