package javax.jcr;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class DoubleValue extends BaseValue {
	public DoubleValue(double value) {
		super(4, Double.toString(value));
	}
}
