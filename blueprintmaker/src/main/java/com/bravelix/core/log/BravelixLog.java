/*
 * Static wrappers that send messages to one SLF4J logger at info, debug, error or warning level.
 */
package com.bravelix.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BravelixLog {

	private final static Logger log = LoggerFactory.getLogger(BravelixLog.class);

	public static void log(String aMessage) {
		log.info(aMessage);
	}

	public static void logDebug(String aMessage) {
		log.debug(aMessage);
	}

	public static void logDebug(String aMessage, Exception e) {
		log.debug(aMessage, e);
	}

	public static void logError(String aMessage) {
		log.error(aMessage);
	}

	/**
	 * The message goes to the logger, but the stack trace goes to standard error through
	 * printStackTrace, not to the logger.
	 */
	public static void logError(String aMessage, Exception e) {
		logError(aMessage);
		e.printStackTrace();
	}

	public static void logWarning(String aMessage) {
		log.warn(aMessage);
	}

	/**
	 * As with logError, only the message reaches the logger; the exception's trace is printed to
	 * standard error.
	 */
	public static void logWarning(String aMessage, Exception e) {
		logWarning(aMessage);
		e.printStackTrace();
	}
}
