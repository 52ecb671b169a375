package com.bellano.reviewer.catalog;

/**
 * This class represents a URI item (link) in the Favorite's list.
 */
public class LinkItem extends CatalogEntry implements LinkElement {

	/** The project relative URI of the link item. */
	protected String href;
	/** The name of the frame to be used as the target frame. */
	protected String target;

	/**
	 * Links without an explicit target open in "_blank".
	 */
	LinkItem(ImageCatalogTree parent, Folder container, String id, String title, int iconIndex, String href) {
		this(parent, container, id, title, iconIndex, href, "_blank");
	}

	/**
	 * Beyond the CatalogEntry checks, href and target must be non-empty, or
	 * IllegalArgumentException is thrown.
	 */
	LinkItem(ImageCatalogTree parent, Folder container, String id, String title, int iconIndex, String href, String target) {
		super(parent, container, id, title, iconIndex);
		if (href == null || href.length() == 0) {
			throw new IllegalArgumentException("Invalid href.");
		}
		if (target == null || target.length() == 0) {
			throw new IllegalArgumentException("Invalid target frame.");
		} else {
			this.href = href;
			this.target = target;
			return;
		}
	}

	public String getHref() {
		return href;
	}

	public String getTarget() {
		return target;
	}

}
