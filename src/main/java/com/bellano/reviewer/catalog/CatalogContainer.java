/*
 * Marks a catalog element that can list its own children through an iterator.
 */
package com.bellano.reviewer.catalog;

import java.util.Iterator;

public interface CatalogContainer extends CatalogElement {

	public Iterator childIterator();
}
