package com.ibm.websphere.personalization;

import java.text.MessageFormat;

/**
 * A failure of the personalization runtime. A message with arguments has its {0}, {1}, ...
 * filled in from them.
 */
public class PersonalizationException extends Exception {
	public PersonalizationException(String message) {
		super(message);
	}

	public PersonalizationException(String message, String[] arguments) {
		super(MessageFormat.format(message, (Object[])arguments));
	}

	public PersonalizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public PersonalizationException(Throwable cause) {
		super(cause);
	}
}
