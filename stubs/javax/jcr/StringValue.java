package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class StringValue extends BaseValue {
	public StringValue(String value) {
		super(1, value);
	}
}
