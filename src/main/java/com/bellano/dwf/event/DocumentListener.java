package com.bellano.dwf.event;

/**
 * Used to listen to drawing content changes in progressive loading.
 */
public interface DocumentListener {
   /**
    * Called each time progressive loading changes the drawing; e carries the factory as its
    * source.
    */
   public void changed(DocumentEvent e);
}
