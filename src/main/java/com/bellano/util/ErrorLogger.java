package com.bellano.util;

/**
 * <code>ErrorLogger</code> records errors that are handled without telling
 * the user.
 */
public class ErrorLogger {
	private ErrorLogger() {
	}

	/**
	 * Writes the error with its stack trace to the standard error stream (the
	 * applet host's console).
	 */
	public static void log(Throwable t) {
		t.printStackTrace();
	}
}
