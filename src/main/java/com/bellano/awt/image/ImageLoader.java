package com.bellano.awt.image;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * <code>ImageLoader</code> loads images completely, so that their size is
 * known at once.
 */
public class ImageLoader {
	private ImageLoader() {
	}

	/**
	 * Loads an image, blocking until it is read.
	 * 
	 * @param url
	 *            the image (GIF, JPEG, PNG or BMP)
	 * @return the image, or <code>null</code> if it is missing or unreadable
	 */
	public static Image loadImage(URL url) {
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			return null;
		}
	}
}
