package com.bellano.reviewer.redline;

/**
 * Ends a redline upload or removal; the message is already localized and is shown to the user
 * as it is.
 */
public class RedLineException extends Exception {

	public RedLineException(String message) {
		super(message);
	}
}
