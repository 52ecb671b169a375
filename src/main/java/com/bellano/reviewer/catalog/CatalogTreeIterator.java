/*
 * Walks a whole catalog tree in the same order as CatalogSubTreeIterator, delegating to one for
 * each top-level container, but never yields the tree itself.
 */
package com.bellano.reviewer.catalog;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CatalogTreeIterator implements Iterator {

	private CatalogTree tree;
	private Iterator children;
	private Iterator current;

	CatalogTreeIterator(CatalogTree tree) {
		super();
		if (tree == null) {
			throw new IllegalArgumentException("Invalid catalog tree.");
		}
		this.tree = tree;
		children = tree.childIterator();
	}

	public boolean hasNext() {
		// True while the current subtree still has elements or top-level children remain.
		return current != null && current.hasNext() || children.hasNext();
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
				// Replaces the finished subtree iterator; a container child is yielded after its
				// descendants.
				current = new CatalogSubTreeIterator(
						(CatalogContainer) child);
				return current.next();
			}
		} else {
			throw new NoSuchElementException();
		}
	}

	public void remove() {
		throw new UnsupportedOperationException(
				"The remove operation is not supported on CatalogTreeIterators.");
	}

}
