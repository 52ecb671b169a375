package com.bellano.image;

import com.bellano.swing.InsetLayeredPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * The <code>ImageViewPanel</code> displays an image with an overlay marking
 * the current view bounds.
 * 
 */
public class ImageViewPanel extends JPanel implements PropertyChangeListener {
   private JLayeredPane layers;
   private ImageView imageView;
   private Overlay overlay;
   
   /**
    * Creates a new {@link ImageViewPanel} instance.
    */
   public ImageViewPanel() {
      buildUi();
   }
   
   /**
    * Returns the minimum component size.
    * 
    * @return the minimum component size
    */
   public Dimension getMinimumSize() {
      // Minimum equals preferred, so a 160×120 minimum is requested.
      return getPreferredSize();
   }
   
   /**
    * Returns the preferred component size.
    * 
    * @return the preferred component size
    */
   public Dimension getPreferredSize() {
      return new Dimension(160, 120);
   }   
   
   /**
    *  Handles property value changes.
    *  
    *  @param e property value changed event
    */
   public void propertyChange(PropertyChangeEvent e) {
      // Detect properties of interest
      if (e.getPropertyName().equals("document")) {
         // A new document clears the overlay. The selection returns with the next view-bounds
         // event.
         imageView.setDocument((LoadableImage)e.getNewValue());
         overlay.setSelection(null);
      }
      else if (e.getPropertyName() == "view-bounds"){
         // The rectangle is copied, so later changes to the event's value do not move the overlay.
         overlay.setSelection(new Rectangle((Rectangle)e.getNewValue()));
      }
   }

   /**
    * Creates user interface components.
    */
   private void buildUi() {
      layers = new InsetLayeredPane();
      // The image is on layer 0 and the overlay on layer 1, so the overlay paints on top.
      layers.add(imageView = new ImageView(), new Integer(0));
      layers.add(overlay = new Overlay(this), new Integer(1));

      // Lay out the layers
      this.setLayout(new BorderLayout());
      this.add(layers, BorderLayout.CENTER);
   }
   
   /**
    * Lets Overlay reach the view to map selections into component pixels.
    */
   ImageView getImageView() {
      return imageView;
   }   
}
