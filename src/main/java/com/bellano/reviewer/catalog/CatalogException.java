/*
 * Checked exception for catalog failures that can carry a separate, required underlying exception,
 * which is shown in its string form.
 */
package com.bellano.reviewer.catalog;

public class CatalogException extends Exception {
	/**
	 * Set only by the two-argument constructor; the superclass is built from the message alone.
	 */
	protected Exception cause;

	public CatalogException(String message) {
		super(message);
	}

	public CatalogException(String message, Exception cause) {
		super(message);
		if (cause == null) {
			throw new IllegalArgumentException("Invalid exception.");
		}
		this.cause = cause;
	}

	public boolean equals(Object that) {
		if (!(that instanceof CatalogException)) {
			return false;
		}
		if (!super.equals(that)) {
			return false;
		}
		CatalogException ce = (CatalogException) that;
		// Two null causes count as equal.
		if (cause != null) {
			return cause.equals(ce.cause);
		} else if (ce.cause != null) {
			return ce.cause.equals(cause);
		}
		return true;
	}

	public String toString() {
		String s = getClass().getName();
		String message = getLocalizedMessage();
		// With message "bad" and no cause, the result is the class name followed by ": bad: ",
		// ending in an empty cause.
		String cause = this.cause != null ? this.cause.toString() : "";
		return (message != null ? (new StringBuffer(s)).append(": ").append(
				message).toString() : s)
				+ ": " + cause;
	}

}
