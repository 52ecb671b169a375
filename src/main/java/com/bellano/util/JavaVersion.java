package com.bellano.util;

import java.util.StringTokenizer;

/**
 * <code>JavaVersion</code> compares the running Java version with a given
 * one. Both the old form (<code>1.4</code>, <code>1.8</code>) and the new
 * form (<code>9</code>, <code>17.0.2</code>) are understood.
 */
public class JavaVersion {
	private JavaVersion() {
	}

	/**
	 * Tells whether the running Java is at least the given version.
	 * 
	 * @param version
	 *            a version such as <code>1.4</code> or <code>11</code>
	 */
	public static boolean isAtLeast(String version) {
		int[] running = parse(System.getProperty("java.specification.version"));
		int[] wanted = parse(version);

		for (int i = 0; i < Math.max(running.length, wanted.length); i++) {
			int r = i < running.length ? running[i] : 0;
			int w = i < wanted.length ? wanted[i] : 0;

			if (r != w) {
				return r > w;
			}
		}
		return true;
	}

	/**
	 * Splits a version into its numbers, dropping the leading <code>1.</code>
	 * of the old form so that <code>1.8</code> becomes 8 and compares below 9.
	 */
	private static int[] parse(String version) {
		StringTokenizer tokens = new StringTokenizer(version, "._-+");
		int[] numbers = new int[tokens.countTokens()];
		int n = 0;

		while (tokens.hasMoreTokens()) {
			try {
				numbers[n++] = Integer.parseInt(tokens.nextToken());
			} catch (NumberFormatException e) {
				n--;
				break;
			}
		}
		int skip = (n > 1 && numbers[0] == 1) ? 1 : 0;
		int[] result = new int[n - skip];

		System.arraycopy(numbers, skip, result, 0, result.length);
		return result;
	}
}
