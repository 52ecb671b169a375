/*
 * Walks one container's subtree depth-first. Link elements are yielded as they are met, each
 * nested container comes after all of its descendants, and the starting container itself comes
 * last.
 */
package com.bellano.reviewer.catalog;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CatalogSubTreeIterator implements Iterator {

	private CatalogContainer root;
	private Iterator children;
	private Iterator current;

	CatalogSubTreeIterator(CatalogContainer root) {
		this.root = root;
		children = root.childIterator();
	}

	/**
	 * Stays true until the root has been returned, because the root is the final element.
	 */
	public boolean hasNext() {
		return root != null;
	}

	public Object next() {
		if (current != null && current.hasNext()) {
			return current.next();
		}
		if (children.hasNext()) {
			Object child = children.next();
			if (child instanceof LinkElement) {
				return child;
			} else {
				// Any child that is not a LinkElement must be a CatalogContainer, or the cast
				// throws.
				current = new CatalogSubTreeIterator(
						(CatalogContainer) child);
				return current.next();
			}
		} else if (root != null) {
			CatalogContainer result = root;
			root = null;
			return result;
		} else {
			throw new NoSuchElementException();
		}
	}

	public void remove() {
		throw new UnsupportedOperationException(
				"The remove operation is not supported on CatalogSubTreeIterators.");
	}
}
