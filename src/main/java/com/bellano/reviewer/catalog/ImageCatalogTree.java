/*
 * Top-level catalog tree whose roots are folders and links, with an optional image strip and a
 * walk over all entries through CatalogTreeIterator. Each add method builds the entry with this
 * tree as owner and no parent, then appends it in order.
 */
package com.bellano.reviewer.catalog;

import com.bellano.awt.ImageStrip;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageCatalogTree implements CatalogTree {
	private ImageStrip imageList;
	private ArrayList children;

	/**
	 * Leaves the image strip null; the other constructor requires one.
	 */
	ImageCatalogTree() {
		children = new ArrayList();
	}

	ImageCatalogTree(ImageStrip imageList) {
		children = new ArrayList();
		if (imageList == null) {
			throw new IllegalArgumentException("Invalid image list.");
		} else {
			this.imageList = imageList;
			return;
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
	 * Passing null as the parent makes the folder a root entry of this tree.
	 */
	Folder addFolder(String identifier, String title, int imageIndex, int openedImageIndex) {
	    Folder folder = new Folder(this, null, identifier, title, imageIndex, openedImageIndex);
	    children.add(folder);
	    return folder;
	}
	
	LinkItem addLink(String identifier, String title, int imageIndex, String href) {
		LinkItem item = new LinkItem(this, null, identifier, title, imageIndex, href);
		children.add(item);
		return item;
	}

	/**
	 * Same as addLink but also passes the target frame to LinkItem.
	 */
	LinkItem addLinkWithTarget(String identifier, String title, int imageIndex, String href, String target) {
		LinkItem item = new LinkItem(this, null, identifier, title, imageIndex, href, target);
		children.add(item);
		return item;
	}
}
