package com.bellano.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * <code>ResourceCache</code> probes a resource once and keeps what it
 * learned: an HTTP resource is asked with HEAD, any other (a
 * <code>file:</code> URL) is opened.
 */
public class ResourceCache {
	private static ResourceCache instance;

	/** Probe results by the URL's external form. */
	private final Hashtable infos = new Hashtable();

	private ResourceCache() {
	}

	/**
	 * Gets the one cache.
	 */
	public static synchronized ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	/**
	 * Gets the information on a resource, probing it on the first call.
	 * 
	 * @param url
	 *            the resource
	 * @return the information; a resource that cannot be reached is not found
	 */
	public synchronized ResourceInfo getInfo(URL url) {
		String key = url.toExternalForm();
		ResourceInfo info = (ResourceInfo) infos.get(key);

		if (info == null) {
			info = probe(url);
			infos.put(key, info);
		}
		return info;
	}

	private static ResourceInfo probe(URL url) {
		try {
			URLConnection connection = url.openConnection();

			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;

				http.setRequestMethod("HEAD");
				try {
					if (http.getResponseCode() / 100 != 2) {
						return new ResourceInfo(false, -1);
					}
					return new ResourceInfo(true, http.getContentLength());
				} finally {
					http.disconnect();
				}
			}
			connection.getInputStream().close();
			return new ResourceInfo(true, connection.getContentLength());
		} catch (IOException e) {
			return new ResourceInfo(false, -1);
		}
	}
}
