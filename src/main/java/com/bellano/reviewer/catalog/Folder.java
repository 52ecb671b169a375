/*
 * Holds an ordered list of catalog entries under one folder. Each add method builds a child bound
 * to this folder's tree with this folder as parent, appends it to the list, and returns it.
 */
package com.bellano.reviewer.catalog;

import java.util.ArrayList;
import java.util.Iterator;

public class Folder extends CatalogEntry implements CatalogContainer {

	/**
	 * Checked non-negative here; the base constructor checks the closed-state image index.
	 */
	private int    openedImageIndex;
	private ArrayList children = new ArrayList();

	Folder(ImageCatalogTree parent, Folder container,
           String id, String title, int imageIndex, int openedImageIndex) {
		super(parent, container, id, title, imageIndex);
		if (openedImageIndex < 0) {
			throw new IllegalArgumentException("Invalid opened image index.");
		}
		else {
			this.openedImageIndex = openedImageIndex;
		}
	}

	public Iterator childIterator() {
		return children.iterator();
	}

	/**
	 * Children appear in childIterator in insertion order, and identifiers are not checked for
	 * duplicates.
	 */
	Folder addFolder(String id, String title, int imageIndex, int openedImageIndex) {
		Folder f = new Folder(favoritesTree, this, id, title, imageIndex, openedImageIndex);
		children.add(f);
		return f;
	}

	LinkItem addLink(String id, String title, int imageIndex, String href) {
		// Uses LinkItem's default target "_blank".
		LinkItem l = new LinkItem(favoritesTree, this, id, title, imageIndex, href);
		children.add(l);
		return l;
	}

	LinkItem addLinkWithTarget(String id, String title, int imageIndex, String href, String target) {
		LinkItem l = new LinkItem(favoritesTree, this, id, title, imageIndex, href, target);
		children.add(l);
		return l;
	}

}
