/*
 * Leaf redline entry that holds a link address, a MIME type, and creation and modification dates.
 */
package com.bellano.reviewer.catalog;

import java.util.Date;

public class RedlineItem extends RedlineEntry implements LinkElement {
	protected String mimeType;
	protected String href;
	protected Date created;
	protected Date lastModified;

	RedlineItem(RedlineTree redlineTree, RedlineFolder parent,
			String identifier, String title, int iconIndex, String href,
			String mimeType, Date created, Date lastModified) {
		// After the superclass checks, href and MIME type must be non-empty and both dates
		// non-null. The checks run in that order, so the first bad argument decides which message
		// is thrown.
		super(redlineTree, parent, identifier, title, iconIndex);
		if (href == null || href.length() == 0)
			throw new IllegalArgumentException("Invalid href.");
		if (mimeType == null || mimeType.length() == 0)
			throw new IllegalArgumentException("Invalid MIME type.");
		if (created == null)
			throw new IllegalArgumentException("Invalid creation date.");
		if (lastModified == null) {
			throw new IllegalArgumentException(
					"Invalid last modification date.");
		} else {
			this.href = href;
			this.mimeType = mimeType;
			this.created = created;
			this.lastModified = lastModified;
			return;
		}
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
}
