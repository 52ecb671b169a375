package com.bellano.net;

/**
 * <code>ResourceInfo</code> tells what a probe learned about a resource.
 */
public class ResourceInfo {
	private final boolean found;

	private final int contentLength;

	ResourceInfo(boolean found, int contentLength) {
		this.found = found;
		this.contentLength = contentLength;
	}

	/**
	 * Tells whether the resource exists.
	 */
	public boolean isFound() {
		return found;
	}

	/**
	 * Gets the size in bytes, or -1 if it is unknown.
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * Tells whether the resource can be fetched for saving or attaching, which
	 * holds for every resource the probe found.
	 */
	public boolean isDownloaded() {
		return found;
	}
}
