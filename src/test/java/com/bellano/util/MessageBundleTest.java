/*
 * Checks that the reviewer bundle fills arguments into its messages through either call form, and
 * what it returns for a key it lacks.
 */
package com.bellano.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageBundleTest {
	private final MessageBundle bundle = MessageBundle
			.getBundle("com.bellano.reviewer.resource.Reviewer");

	@Test
	public void formatsArguments() {
		assertEquals("Level 1 - Redline 3",
				bundle.formatWithArgs("ID-CV-12", "Level 1", "3"));
		assertEquals("The recipient address \"a@\" is not valid.",
				bundle.getString("ERR-DV-4", new Object[] { "a@" }));
	}

	@Test
	public void missingKeyGivesTheKey() {
		// An unknown key comes back unchanged rather than as null or an exception.
		assertEquals("ID-NO-SUCH-KEY", bundle.getString("ID-NO-SUCH-KEY"));
	}
}
