/*
 * Common base for project tree elements. The constructor validates and stores the tree, parent,
 * identifier, title and icon index. The owner is not kept in a field; it is read and written
 * through CatalogSource's static methods. finalize clears that owner entry when the element is
 * collected.
 */
package com.bellano.reviewer.catalog;

public class TreeElement implements CatalogElement {

	protected ProjectTree  tree;
	/** The object representing the parent folder of this entry. */
	protected CatalogFolder parent;
	/** The identifier of this entry. */
	protected String        identifier;
	/** The title of this entry. */
	protected String        title;
	/** The index of the associated icon in an image list. */
	protected int           imageIndex;

	/**
	 * parent may be null for a top-level element. The other arguments must satisfy these rules: a
	 * non-null tree, a non-empty id and title, and iconIndex of at least 0. The first rule broken
	 * throws IllegalArgumentException before any field is set.
	 */
	protected TreeElement(ProjectTree tree, CatalogFolder parent, String id, String title, int iconIndex) {
		if (tree == null) {
			throw new IllegalArgumentException("Invalid project tree.");
		}
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException("Invalid element id.");
		}
		if (title == null || title.length() == 0) {
			throw new IllegalArgumentException("Invalid element title.");
		}
		if (iconIndex < 0) {
			throw new IllegalArgumentException("Invalid element image index.");
		}
		this.tree       = tree;
		this.parent     = parent;
		this.identifier = id;
		this.title      = title;
		this.imageIndex = iconIndex;
	}

	public CatalogTree getTree() {
		return tree;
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

	public CatalogSource getOwner() {
		return CatalogSource.getSource(this);
	}

	public void setOwner(CatalogSource source) {
		CatalogSource.setSource(this, source);
	}

	/**
	 * Drops this element's owner entry from CatalogSource when the garbage collector finalizes it.
	 */
	protected void finalize() {
		CatalogSource.setSource(this, null);
	}

}
