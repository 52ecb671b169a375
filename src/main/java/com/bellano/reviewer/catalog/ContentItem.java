package com.bellano.reviewer.catalog;

import java.util.Date;

/**
 * This class represents an ordinary content item in a project tree.
 */
public class ContentItem extends TreeElement implements LinkElement {

	/**
	 * Taken from the catalog's href attribute and never empty once constructed.
	 */
	protected String href;
	/** The MIME type of the data in the associated file. */
	protected String mimeType;
	/** The time and date of the creation of the associated file. */
	protected Date created;
	/** The time and date of the last modification in the associated file. */
	protected Date lastModified;
	/** A flag indicating whether this item is an initial tree element. */
	protected boolean initial;

	/**
	 * Delegates with initial set to false; the parser sets the flag afterwards through setInitial.
	 */
	ContentItem(ProjectTree tree, CatalogFolder parent, String id, String title, int iconIndex, String href, String mimeType, Date created, Date lastModified) {
		this(tree, parent, id, title, iconIndex, href, mimeType, created, lastModified, false);
	}

	/**
	 * Beyond the TreeElement checks, href and the MIME type must be non-empty and both dates
	 * non-null, or IllegalArgumentException is thrown.
	 */
	ContentItem(ProjectTree tree, CatalogFolder parent, String id, String title, int iconIndex, String href, String mimeType, Date created, Date lastModified, boolean initial) {
		super(tree, parent, id, title, iconIndex);
		if (href == null || href.length() == 0) {
			throw new IllegalArgumentException("Invalid href.");
		}
		if (mimeType == null || mimeType.length() == 0) {
			throw new IllegalArgumentException("Invalid MIME type.");
		}
		if (created == null) {
			throw new IllegalArgumentException("Invalid creation date.");
		}
		if (lastModified == null) {
			throw new IllegalArgumentException("Invalid last modification date.");
		}
		this.href = href;
		this.mimeType = mimeType;
		this.created = created;
		this.lastModified = lastModified;
		this.initial = initial;
	}

	public String getHref() {
		return href;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Date getCreated() {
		return created;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public boolean isInitial() {
		return initial;
	}

	void setInitial(boolean initial) {
		this.initial = initial;
	}
}
