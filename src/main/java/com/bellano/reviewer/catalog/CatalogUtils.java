package com.bellano.reviewer.catalog;

import java.util.Iterator;

/**
 * This utility class provides service methods for performing common operations on the
 * <code>com.bellano.reviewer.catalog</code> package's classes.
 */
public class CatalogUtils {

	/**
	 * Cannot be instantiated.
	 */
	private CatalogUtils() {
	}

	/**
	 * Determines whether an element is a descendant of another.
	 * 
	 * @param element The element to test for relationship.
	 * @param ancestor The element to test as ancestor.
	 * 
	 * @return <code>true</code> if <code>ancestor</code> is <code>element</code> itself, its parent,
	 *         or its ancestor in the tree, <code>false</code> otherwise.
	 */
	public static boolean isAncestor(CatalogElement element, CatalogElement ancestor) {
		// An element counts as its own ancestor.
		if (element == ancestor) {
			return true;
		} else {
			CatalogElement a = element;
			// Climbs one level per pass until getParentElement returns null. A RedlineFolder
			// without a parent folder continues through its attached item.
			while ((a = getParentElement(a)) != null) {
				if (a == ancestor) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Retrieves the MIME type property of a redline or content item.
	 * 
	 * @param element The <code>RedlineItem</code> or <code>ContentItem</code> object.
	 * 
	 * @return the MIME type property of the element, or <code>null</code> if it is not a redline or
	 *         content item.
	 * 
	 * @throws IllegalArgumentException if <code>element</code> is <code>null</code>
	 */
	public static String getMimeType(CatalogElement element) {
		// A null element throws; any type other than ContentItem or RedlineItem yields null.
		if (element == null) {
			throw new IllegalArgumentException("Invalid catalog element");
		} else if (element instanceof ContentItem) {
			return ((ContentItem) element).getMimeType();
		} else if (element instanceof RedlineItem) {
			return ((RedlineItem) element).getMimeType();
		} else {
			return null;
		}
	}

	/**
	* Retrieves the href attribute of a redline, content or link item.
	 * 
	 * @param element The element instance to query.
	 * 
	 * @return the href attribute of the element, or <code>null</code> if <code>element</code> is
	 *         not a link item.
	 * 
	 * @throws IllegalArgumentException if <code>element</code> is <code>null</code>
	 */
	public static String getHref(CatalogElement element) {
		// Each type exposes its href through its own getter, and any other type yields null.
		if (element == null) {
			throw new IllegalArgumentException("Invalid catalog element");
		} else if (element instanceof ContentItem) {
			return ((ContentItem) element).getHref();
		} else if (element instanceof RedlineItem) {
			return ((RedlineItem) element).getHref();
		} else if (element instanceof LinkItem) {
			return ((LinkItem) element).getHref();
		} else {
			return null;
		}
	}

	/**
	 * Finds a catalog element with the specified <code>identifier</code> in the specified catalog
	 * <code>tree</code>.
	 * 
	 * @param tree The <code>CatalogTree</code> object to search in.
	 * @param identifier The identifier of the element to be found.
	 * 
	 * @return the object representing the element found, or <code>null</code> if it has not been
	 *         found.
	 */
	public static CatalogElement findByIdentifier(CatalogTree tree, String identifier) {
		if (tree == null) {
			throw new IllegalArgumentException("Invalid catalog tree.");
		} else if (identifier == null || identifier.length() == 0) {
			throw new IllegalArgumentException("Invalid identifier.");
		} else {
			// Walks the whole tree and returns the first match in iteration order.
			Iterator it = tree.treeIterator();
			while (it.hasNext()) {
				CatalogElement current = (CatalogElement) it.next();
				if (current.getIdentifier().equals(identifier)) {
					return current;
				}
			}
			return null;
		}
	}

	/**
	 * Retrieves the parent element of a catalog element.
	 * 
	 * @param element The element instance to analyse.
	 * 
	 * @return the parent of the element instance or <code>null</code> if it is a top-level element.
	 */
	private static CatalogElement getParentElement(CatalogElement element) {
		CatalogContainer parent = null;
		// The container, when present, is itself an entry. A RedlineFolder without one is reached
		// through the item it is attached to.
		if ((parent = element.getContainer()) != null) {
			return parent;
		} else if (element instanceof RedlineFolder) {
			return ((RedlineFolder) element).getAttachedItem();
		} else {
			return null;
		}
	}

}
