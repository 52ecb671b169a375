package com.bellano.util;

import java.net.URL;

/**
 * <code>ResourceLoader</code> finds resources on the class path by package
 * and relative path.
 */
public class ResourceLoader {
	private ResourceLoader() {
	}

	/**
	 * Gets the URL of a resource.
	 * 
	 * @param packageName
	 *            package the path is relative to, e.g.
	 *            <code>com.bellano.reviewer</code>
	 * @param path
	 *            path within the package, e.g. <code>images/Login.gif</code>
	 * @return the URL, or <code>null</code> if there is no such resource
	 */
	public static URL getResource(String packageName, String path) {
		return ResourceLoader.class.getClassLoader().getResource(
				packageName.replace('.', '/') + "/" + path);
	}
}
