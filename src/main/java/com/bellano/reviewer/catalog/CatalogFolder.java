/*
 * Folder node of a project tree that owns an ordered list of child folders, content items and
 * movie items. Each add method constructs the child with this folder's tree and this folder as
 * parent, appends it and returns it, so iteration order is insertion order.
 */
package com.bellano.reviewer.catalog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class CatalogFolder extends TreeElement implements
		CatalogContainer {
	protected int openedImageIndex;
	protected ArrayList children;

	CatalogFolder(ProjectTree tree, CatalogFolder parent, String identifier,
			String title, int iconIndex, int openedIconIndex) {
		super(tree, parent, identifier, title, iconIndex);
		children = new ArrayList();
		// Checked after the superclass constructor, so the superclass's own checks run first; zero
		// is accepted.
		if (openedIconIndex < 0) {
			throw new IllegalArgumentException("Invalid opened image index.");
		} else {
			openedImageIndex = openedIconIndex;
			return;
		}
	}

	public Iterator childIterator() {
		return children.iterator();
	}

	CatalogFolder addFolder(String identifier, String title, int iIcon,
			int iOpenedIcon) {
		CatalogFolder folder = new CatalogFolder(tree, this, identifier,
				title, iIcon, iOpenedIcon);
		children.add(folder);
		return folder;
	}

	ContentItem addItem(String identifier, String title, int iIcon,
			String href, String mime, Date created, Date lastModified) {
		ContentItem item = new ContentItem(tree, this, identifier, title,
				iIcon, href, mime, created, lastModified);
		children.add(item);
		return item;
	}

	/**
	 * Builds a MovieItem but returns it typed as ContentItem, so callers need a cast to reach
	 * width and height.
	 */
	ContentItem addMovie(String identifier, String title, int iIcon,
			String href, String mime, Date created, Date lastModified,
			int width, int height) {
		MovieItem item = new MovieItem(tree, this, identifier, title, iIcon,
				href, mime, created, lastModified, width, height);
		children.add(item);
		return item;
	}
}
