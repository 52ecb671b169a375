package com.bellano.util.event;

import java.net.URL;

/**
 * Receives the progress of a download.
 */
public interface ProgressListener {
	/**
	 * A download of the given file and size in bytes begins.
	 */
	public void setDownloadUrl(URL fileUrl, int fileSize);

	/**
	 * The download has reached the given percent.
	 */
	public void setProgress(int percent);

	/**
	 * The download has ended.
	 */
	public void complete();
}
