/*
 * Top of a catalog: its image strip, its direct children and a walk over the full tree.
 */
package com.bellano.reviewer.catalog;

import com.bellano.awt.ImageStrip;
import java.util.Iterator;

public interface CatalogTree {
	public ImageStrip getImageList();

	public Iterator childIterator();

	public Iterator treeIterator();
}
