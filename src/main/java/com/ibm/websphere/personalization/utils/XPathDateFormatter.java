package com.ibm.websphere.personalization.utils;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Formats dates for XPath comparisons: ISO 8601 in UTC with milliseconds, as in
 * 2004-05-01T00:00:00.000Z.
 */
public class XPathDateFormatter {
	private static final XPathDateFormatter INSTANCE = new XPathDateFormatter();
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	public static XPathDateFormatter getInstance() {
		return INSTANCE;
	}

	public String format(Date date) {
		return FORMAT.format(date.toInstant());
	}
}
