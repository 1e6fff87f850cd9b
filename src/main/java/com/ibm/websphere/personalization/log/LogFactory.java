package com.ibm.websphere.personalization.log;

/**
 * Hands out the loggers of the personalization runtime.
 */
public class LogFactory {
	public static Logger getLog(Class forClass) {
		return new Logger(java.util.logging.Logger.getLogger(forClass.getName()));
	}

	/** The log that traces what rules read and execute. */
	public static Logger getProfilingLog() {
		return new Logger(java.util.logging.Logger.getLogger("com.ibm.websphere.personalization.profiling"));
	}
}
