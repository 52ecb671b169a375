package com.bellano.io.event;

/**
 * Receives the progress of reading a stream.
 */
public interface StreamProgressListener {
	/**
	 * The share of the stream read so far has changed to the given percent.
	 */
	public void progressChanged(int percent);

	/**
	 * The given number of further bytes has been read.
	 */
	public void bytesRead(int deltaBytes);

	/**
	 * The end of the stream has been reached.
	 */
	public void readCompleted();
}
