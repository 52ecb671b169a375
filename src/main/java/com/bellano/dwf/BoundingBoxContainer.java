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
    protected Rectangle2 boundingBox;
    
    /**
     * Whether the bounding box is valid.
     */
    protected boolean valid = true;
    
    public void addBoundingBox(Rectangle2 boundingBox) throws IllegalArgumentException {
    	if (boundingBox == null) throw new IllegalArgumentException("boundingBox == null");
    	boundingBoxes.addElement(boundingBox);
    	expandBoundingBox(boundingBox);
    }
    
    protected void expandBoundingBox(Rectangle2 boundingBox) {
    	if (this.boundingBox == null) this.boundingBox = new Rectangle2(boundingBox); // clone
    	else this.boundingBox.expandTo(boundingBox);
    }
}
