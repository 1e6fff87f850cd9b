package javax.jcr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
abstract class BaseValue implements Value {
	static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private final int type;
	private final String string;

	/** A value of the type, converted to the others from its string form. */
	BaseValue(int type, String string) {
		this.type = type;
		this.string = string;
	}

	public int getType() {
		return type;
	}

	public String getString() throws RepositoryException {
		return string;
	}

	public long getLong() throws RepositoryException {
		try {
			return Long.parseLong(getString().trim());
		} catch (NumberFormatException e) {
			throw new ValueFormatException("not a long: " + getString());
		}
	}

	public double getDouble() throws RepositoryException {
		try {
			return Double.parseDouble(getString().trim());
		} catch (NumberFormatException e) {
			throw new ValueFormatException("not a double: " + getString());
		}
	}

	public Calendar getDate() throws RepositoryException {
		try {
			return GregorianCalendar.from(ZonedDateTime.parse(getString().trim()));
		} catch (DateTimeParseException e) {
			throw new ValueFormatException("not a date: " + getString());
		}
	}

	public boolean getBoolean() throws RepositoryException {
		return Boolean.valueOf(getString().trim()).booleanValue();
	}

	/**
	 * Gives a new stream on each call and leaves the other getters working; a JCR value gives the
	 * same stream again and then throws IllegalStateException from its other getters.
	 */
	public InputStream getStream() throws RepositoryException {
		return new ByteArrayInputStream(getString().getBytes(StandardCharsets.UTF_8));
	}

	public String toString() {
		return string;
	}
}
