/*
 * Wraps one java.util.logging logger and maps the runtime's calls onto its levels and onto its
 * logp, entering, exiting and throwing methods; the constructor is package-private, so only code
 * in this package, such as LogFactory, makes instances.
 */
package com.ibm.websphere.personalization.log;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * A logger of the personalization runtime over java.util.logging: debug messages go out at
 * FINE, entry and exit at FINER, errors at SEVERE.
 */
public class Logger {
	private final java.util.logging.Logger logger;

	Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isEntryExitEnabled() {
		return logger.isLoggable(Level.FINER);
	}

	/**
	 * logp names the wrapped logger as the source class, so debug records carry the logger's name.
	 */
	public void debug(String method, String message) {
		logger.logp(Level.FINE, logger.getName(), method, message);
	}

	/**
	 * The level is checked first, so the message text is built only when FINE is on; an Object[]
	 * parameter prints as a list, e.g. "found" with {"a", 1} gives "found [a, 1]".
	 */
	public void debug(String method, String message, Object parameter) {
		if (isDebugEnabled())
			debug(method, message + " " + (parameter instanceof Object[] ? Arrays.asList((Object[])parameter) : parameter));
	}

	public void error(String className, String method, String message, Throwable thrown) {
		logger.logp(Level.SEVERE, className, method, message, thrown);
	}

	public void entering(String className, String method) {
		logger.entering(className, method);
	}

	public void entering(String className, String method, Object[] parameters) {
		logger.entering(className, method, parameters);
	}

	public void exiting(String className, String method) {
		logger.exiting(className, method);
	}

	public void exiting(String className, String method, Object result) {
		logger.exiting(className, method, result);
	}

	/**
	 * java.util.logging logs throwing at FINER, so these records appear only when entry and exit
	 * tracing is enabled.
	 */
	public void throwing(String className, String method, Throwable thrown) {
		logger.throwing(className, method, thrown);
	}
}
