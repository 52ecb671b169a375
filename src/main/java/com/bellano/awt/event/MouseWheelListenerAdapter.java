package com.bellano.awt.event;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * <b>Passes mouse wheel events on to an <code>IndexedMouseListener</code>.</b>
 * The wheel rotation, in notches, travels as the contour index: negative
 * when the wheel is turned away from the user. Layer and point index are -1.
 */

public class MouseWheelListenerAdapter implements MouseWheelListener {

    /** The listener given the events */
    protected IndexedMouseListener listener;

    /**
     * <b>Constructor</b>
     *
     */

    public MouseWheelListenerAdapter(IndexedMouseListener listener) {

        this.listener = listener;

    }

    public void mouseWheelMoved(MouseWheelEvent e) {

        listener.handleMouse(new IndexedMouseEvent(e.getComponent(), e.getID(),
                e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
                e.getClickCount(), e.isPopupTrigger(), -1, -1,
                e.getWheelRotation()));

    }

}
