package com.bellano.reviewer.catalog;

/**
 * Base class for redline data.
 */
public class RedlineEntry implements CatalogElement {

	protected RedlineTree   redlineTree;
	/** The object representing the parent catalog folder of this entry. */
	protected RedlineFolder parent;
	/** The identifier of this entry. */
	protected String        identifier;
	/** The title of this entry. */
	protected String        title;
	/** The index of the associated icon in an image list. */
	protected int           imageIndex;

	/**
	 * redlineTree must be non-null, id and title non-empty and iconIndex at least zero. parent may
	 * be null for top-level entries.
	 */
	protected RedlineEntry(RedlineTree redlineTree, RedlineFolder parent, String id, String title, int iconIndex) {
		if (redlineTree == null) {
			throw new IllegalArgumentException("Invalid redline tree.");
		}
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException("Invalid identifier.");
		}
		if (title == null || title.length() == 0) {
			throw new IllegalArgumentException("Invalid title.");
		}
		if (iconIndex < 0) {
			throw new IllegalArgumentException("Invalid image index.");
		}
		this.redlineTree = redlineTree;
		this.parent      = parent;
		this.identifier  = id;
		this.title       = title;
		this.imageIndex  = iconIndex;
	}

	public CatalogTree getTree() {
		return redlineTree;
	}

	public CatalogContainer getContainer() {
		return parent;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getTitle() {
		return title;
	}

	public int getIconIndex() {
		return imageIndex;
	}

	/**
	 * CatalogSource holds the owner, keyed by this entry.
	 */
	public CatalogSource getOwner() {
		return CatalogSource.getSource(this);
	}

	public void setOwner(CatalogSource source) {
		CatalogSource.setSource(this, source);
	}

	/**
	 * Clears that association once the entry is collected.
	 */
	protected void finalize() {
		CatalogSource.setSource(this, null);
	}

}
