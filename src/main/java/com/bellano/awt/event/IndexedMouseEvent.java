package com.bellano.awt.event;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * <b>Mouse event with layer, contour and point index.</b>
 *
 */

public class IndexedMouseEvent extends MouseEvent {

    /** Layer index */
    protected int layerIndex;

    /** Point index */
    protected int pointIndex;

    /** Contour index */
    protected int contourIndex;

    /**
     * <b>Constructor</b>
     *
     */

    public IndexedMouseEvent(Component source, int id, long when, int modifiers,
                             int x, int y, int clickCount, boolean popupTrigger,
                             int layerIndex, int pointIndex, int contourIndex) {

        // The indices are stored unchecked. Only the contour index has a getter here.
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
        this.layerIndex = layerIndex;
        this.pointIndex = pointIndex;
        this.contourIndex = contourIndex;

    }


    /**
     * <b>Get the value of contour index</b>
     *
     */

    public int getContourIndex() { return contourIndex; }

}
