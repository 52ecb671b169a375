/*
 * Redline folder that owns ordered child folders and items and names the element it annotates by
 * owner id. Once that id is resolved it can hold a link to the element, and it hands out
 * increasing serial numbers.
 */
package com.bellano.reviewer.catalog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class RedlineFolder extends RedlineEntry implements CatalogContainer {
	protected int openedImageIndex;
	protected ArrayList children;
	protected String ownerId;
	/**
	 * Null until RedlineTree.linkImages finds the owner.
	 */
	protected LinkElement attachedItem;
	/**
	 * Overwritten by the constructor, which accepts only values of 1 or more.
	 */
	protected int nextSerialNumber = 1;
	
	RedlineFolder(RedlineTree redlineTree, RedlineFolder parent,
			String identifier, String title, int iconIndex,
			int openedImageIndex, String ownerId, int nextSerialNumber) {
		super(redlineTree, parent, identifier, title, iconIndex);
		children = new ArrayList();
		if (openedImageIndex < 0)
			throw new IllegalArgumentException("Invalid opened image index.");
		if (ownerId == null || ownerId.length() == 0)
			throw new IllegalArgumentException("Invalid owner id.");
		if (nextSerialNumber < 1)
		{
			throw new IllegalArgumentException("Invalid next serial number.");
		}
		else
		{
			this.openedImageIndex = openedImageIndex;
			this.ownerId = ownerId;
			this.nextSerialNumber = nextSerialNumber;
			return;
		}
	}
	
	public int getOpenedImageIndex()
	{
		return openedImageIndex;
	}

	public int childCount() {
		return children.size();
	}

	public Iterator childIterator() {
		return children.iterator();
	}

	public String getOwnerId() {
		return ownerId;
	}

	public LinkElement getAttachedItem() {
		return attachedItem;
	}

	public int getNextSerialNumber() {
		return nextSerialNumber;
	}
	
	/**
	 * Returns the current number and then advances it: with 1 stored, it returns 1 and leaves 2.
	 * The writer saves the advanced value as nextSN.
	 */
	public int takeSerialNumber() {
		int sr = nextSerialNumber;
		nextSerialNumber++;
		return sr;
	}

	/**
	 * The child shares this folder's redline tree and has this folder as parent; it is appended
	 * after the existing children.
	 */
	RedlineFolder addFolder(String identifier, String title, int iIcon,
			int iOpenedIcon, String ownerId, int nextSN) {
		RedlineFolder folder = new RedlineFolder(redlineTree, this,
				identifier, title, iIcon, iOpenedIcon, ownerId, nextSN);
		children.add(folder);
		return folder;
	}

	RedlineItem addItem(String identifier, String title, int iIcon,
			String href, String mime, Date created, Date lastModified) {
		RedlineItem item = new RedlineItem(redlineTree, this, identifier,
				title, iIcon, href, mime, created, lastModified);
		children.add(item);
		return item;
	}

	void setAttachedItem(LinkElement attachedItem) {
		this.attachedItem = attachedItem;
	}
}
