package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class BooleanValue extends BaseValue {
	public BooleanValue(boolean value) {
		super(6, Boolean.toString(value));
	}
}
