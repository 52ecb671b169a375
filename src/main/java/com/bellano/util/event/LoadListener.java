package com.bellano.util.event;

import java.net.URL;

/**
 * Receives the progress of a document load.
 */
public interface LoadListener {
	/**
	 * Loading of the given URL has reached the given percent.
	 */
	public void loadProgress(URL url, int percent);

	/**
	 * Loading has ended.
	 */
	public void loadCompleted();

	/**
	 * The given number of further bytes has been read.
	 */
	public void bytesLoaded(int deltaBytes);
}
