/*
 * Collects bounding rectangles and keeps one summary rectangle that covers all of them. Each
 * addBoundingBox call stores the rectangle and then grows the summary, which starts as a copy of
 * the first rectangle added.
 */
package com.bellano.dwf;

import java.util.Vector;

public class BoundingBoxContainer {
    /**
     * Nested bounding boxes.
     */
    protected Vector boundingBoxes = new Vector();
    
    /**
     * Nested BoundingBoxContainer.
     */
    protected Vector children = new Vector();
    
    /**
     * Summarized bounding box.
     */
    protected DwfRectangle boundingBox;
    
    /**
     * Whether the bounding box is valid.
     */
    protected boolean valid = true;
    
    public void addBoundingBox(DwfRectangle boundingBox) throws IllegalArgumentException {
    	// A null rectangle is rejected before anything is stored, so the stored list and the
    	// summary stay in step.
    	if (boundingBox == null) throw new IllegalArgumentException("boundingBox == null");
    	boundingBoxes.addElement(boundingBox);
    	expandBoundingBox(boundingBox);
    }
    
    protected void expandBoundingBox(DwfRectangle boundingBox) {
    	if (this.boundingBox == null) this.boundingBox = new DwfRectangle(boundingBox); // clone
    	else this.boundingBox.expandTo(boundingBox);
    }
}
