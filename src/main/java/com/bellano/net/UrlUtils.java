package com.bellano.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * <code>UrlUtils</code> holds static helpers for URLs.
 */
public class UrlUtils {
	private UrlUtils() {
	}

	/**
	 * Gets the MD5 digest of a URL's external form as lower-case hex, which
	 * identifies the URL in files kept across sessions.
	 */
	public static String md5Of(URL url) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(
					url.toExternalForm().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Gets the file name of a reference: its last path segment, without query
	 * or fragment.
	 * 
	 * @param href
	 *            an absolute or relative URL
	 */
	public static String fileNameOf(String href) {
		int end = href.length();
		int query = href.indexOf('?');
		int fragment = href.indexOf('#');

		if (query >= 0) {
			end = query;
		}
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return href.substring(href.lastIndexOf('/', end - 1) + 1, end);
	}

	/**
	 * Gets the file name of a URL: the last segment of its path.
	 */
	public static String fileNameOf(URL url) {
		return fileNameOf(url.getPath());
	}

	/**
	 * Copies the content of a URL into a file.
	 * 
	 * @return <code>true</code> if the whole content was copied,
	 *         <code>false</code> on any I/O error
	 */
	public static boolean copyToFile(URL url, File file) {
		try (InputStream in = url.openStream();
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Replaces each space with <code>%20</code>.
	 */
	public static String encodeSpaces(String url) {
		return url.replace(" ", "%20");
	}
}
