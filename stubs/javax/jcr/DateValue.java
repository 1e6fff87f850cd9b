package javax.jcr;

import java.util.Calendar;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class DateValue extends BaseValue {
	public DateValue(Calendar value) {
		super(5, DATE_FORMAT.format(value.toInstant()));
	}
}
