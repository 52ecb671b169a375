/*
 * Root of a project navigation tree, holding the top-level elements and an optional image strip.
 * The add methods create elements with a null parent, which marks them as top-level. treeIterator
 * walks the whole tree, and findInitialItem uses that walk to choose the item to show first.
 */
package com.bellano.reviewer.catalog;

import com.bellano.awt.ImageStrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * This class represents the navigation tree of a project.
 */
public class ProjectTree implements CatalogTree {

	/**
	 * Stays null when the no-argument constructor is used, so getImageList may return null.
	 */
	private ImageStrip imageList;
	protected ArrayList children = new ArrayList();

	ProjectTree() {
	}

	ProjectTree(ImageStrip imageList) {
		if (imageList == null) {
			throw new IllegalArgumentException("Invalid image list.");
		} else {
			this.imageList = imageList;
		}
	}

	public ImageStrip getImageList() {
		return imageList;
	}

	public Iterator childIterator() {
		return children.iterator();
	}

	public Iterator treeIterator() {
		return new CatalogTreeIterator(this);
	}

	/**
	 * Returns the first ContentItem flagged initial, in treeIterator order. If none is flagged, it
	 * returns the first ContentItem seen, and null if there is none. For example, A (not initial)
	 * then B (initial) gives B, while A then C with neither flagged gives A. Every element the
	 * iterator yields is cast to TreeElement.
	 */
	public TreeElement findInitialItem() {
		TreeElement result = null;
		Iterator it = treeIterator();
		while (it.hasNext()) {
			TreeElement current = (TreeElement) it.next();
			if (current instanceof ContentItem) {
				if (((ContentItem) current).isInitial()) {
					result = current;
					break;
				} else if (result == null) {
					result = current;
				}
			}
		}
		return result;
	}

	CatalogFolder addFolder(String id, String title, int imageIndex, int openedImageIndex) {
		// A null parent makes the folder top-level, so CatalogUtils finds no parent for it and
		// stops its ancestor walk there.
		CatalogFolder cf = new CatalogFolder(this, null, id, title, imageIndex, openedImageIndex);
		children.add(cf);
		return cf;
	}

	ContentItem addItem(String id, String title, int imageIndex, String href, String mime, Date created, Date modified) {
		ContentItem ci = new ContentItem(this, null, id, title, imageIndex, href, mime, created, modified);
		children.add(ci);
		return ci;
	}

	MovieItem addMovie(String id, String title, int imageIndex, String href, String mime, Date created, Date modified, int width, int height) {
		MovieItem mi = new MovieItem(this, null, id, title, imageIndex, href, mime, created, modified, width, height);
		children.add(mi);
		return mi;
	}

}
