package com.bellano.reviewer.catalog;

/**
 * Base class for Favorites catalog data.
 */
public class CatalogEntry implements CatalogElement {

	protected ImageCatalogTree favoritesTree;
	/** The object representing the parent catalog folder of this entry. */
	protected Folder           parent;
	/** The identifier of this entry. */
	protected String           identifier;
	/** The title of this entry. */
	protected String           title;
	/** The index of the associated icon in an image list. */
	protected int              imageIndex;

	/**
	 * favoritesTree must be non-null, id and title non-empty and iconIndex at least zero, or
	 * IllegalArgumentException is thrown. container may be null for top-level entries.
	 */
	protected CatalogEntry(ImageCatalogTree favoritesTree,
	                       Folder container,
                           String id,
	                       String title,
	                       int iconIndex) {
		if (favoritesTree == null) {
			throw new IllegalArgumentException("Invalid favorites tree.");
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
		this.favoritesTree      = favoritesTree;
		this.parent = container;
		this.identifier    = id;
		this.title  = title;
		this.imageIndex    = iconIndex;
	}

	public CatalogTree getTree() {
		return favoritesTree;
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
	 * CatalogSource holds the owner, keyed by this entry, rather than a field here.
	 */
	public CatalogSource getOwner() {
		return CatalogSource.getSource(this);
	}

	public void setOwner(CatalogSource source) {
		CatalogSource.setSource(this, source);
	}

	/**
	 * Drops the CatalogSource association when the entry is collected.
	 */
	protected void finalize() {
		CatalogSource.setSource(this, null);
	}

}
