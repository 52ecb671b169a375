package com.bellano.util;

/**
 * <code>Stopwatch</code> measures elapsed wall-clock time in milliseconds.
 */
public class Stopwatch {
	private long startTime = System.currentTimeMillis();

	/**
	 * Starts, or restarts, the measurement.
	 */
	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Gets the milliseconds since the last start.
	 */
	public long elapsed() {
		return System.currentTimeMillis() - startTime;
	}
}
