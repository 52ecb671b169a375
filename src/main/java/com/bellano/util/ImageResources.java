package com.bellano.util;

import java.awt.Image;
import java.net.URL;

import com.bellano.awt.image.ImageLoader;

/**
 * <code>ImageResources</code> loads images from the class path.
 */
public class ImageResources {
	private ImageResources() {
	}

	/**
	 * Loads an image resource completely.
	 * 
	 * @param packageName
	 *            package the path is relative to
	 * @param path
	 *            path within the package
	 * @return the image, or <code>null</code> if it is missing or unreadable
	 */
	public static Image load(String packageName, String path) {
		URL url = ResourceLoader.getResource(packageName, path);

		return url != null ? ImageLoader.loadImage(url) : null;
	}
}
