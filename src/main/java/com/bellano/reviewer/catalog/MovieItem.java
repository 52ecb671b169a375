/*
 * Content item that also records a movie's pixel width and height, each of which must be zero or
 * more.
 */
package com.bellano.reviewer.catalog;

import java.util.Date;

public class MovieItem extends ContentItem {
	protected int width;
	protected int height;

	/**
	 * Shorthand for the full constructor with initial set to false.
	 */
	MovieItem(ProjectTree projectTree, CatalogFolder parent,
			String identifier, String title, int iconIndex, String href,
			String mimeType, Date created, Date lastModified, int width,
			int height) {
		this(projectTree, parent, identifier, title, iconIndex, href, mimeType,
				created, lastModified, false, width, height);
	}

	/**
	 * The superclass constructor runs and validates first, so its checks fire before the size
	 * checks. Width is tested before height, so a call with both values negative reports the
	 * width.
	 */
	MovieItem(ProjectTree projectTree, CatalogFolder parent,
			String identifier, String title, int iconIndex, String href,
			String mimeType, Date created, Date lastModified, boolean initial,
			int width, int height) {
		super(projectTree, parent, identifier, title, iconIndex, href, mimeType,
				created, lastModified, initial);
		if (width < 0) {
			throw new IllegalArgumentException("Invalid movie width.");
		}
		if (height < 0) {
			throw new IllegalArgumentException("Invalid movie height.");
		} else {
			this.width = width;
			this.height = height;
			return;
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
