package com.bellano.awt.event;

/**
 * <b>Event listener for <code>IndexedMouseEvents</code></b>
 *
 */

public interface IndexedMouseListener {

    /**
     * Called once per indexed mouse event; it cannot veto the event.
     */
    public void handleMouse(IndexedMouseEvent e);

}
