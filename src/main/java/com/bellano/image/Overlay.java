package com.bellano.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;

/**
 * The <code>Overlay</code> emphasizes a selected region within an image.
 * 
 */
class Overlay extends JComponent {
   private Rectangle selection;
   private final ImageViewPanel panel;
   
   /**
    * Creates a new {@link Overlay} instance.
    * 
    * @param panel the parent panel
    */
   Overlay(ImageViewPanel panel) {
      this.panel = panel;
      // Non-opaque, so the image layer shows through wherever nothing is painted.
      setOpaque(false);
   }

   /**
    * Modifies the currently selected region.
    * 
    * @param bounds the region's new bounds
    */
   public void setSelection(Rectangle bounds) {
      // If there is a change in selection
      Rectangle prev = selection;
      selection = bounds;
      // Repaints when either value is null or the rectangles differ by value. Equal rectangles
      // skip it.
      if (selection == null || prev == null || !selection.equals(prev)) {
         // Repaint with new selection
         repaint();
      }
   }
   
   
   public void paintComponent(Graphics g) {
      // If there is a selection
      if (selection != null) {
         // Convert the selection from image coordinates to component coordinates
         Point startPoint = panel.getImageView().toComponentPoint(new Point(selection.x, selection.y));
         // The selection is in image coordinates. Mapping both corners through the view keeps the
         // box aligned with its scale and position.
         Point endPoint = panel.getImageView().toComponentPoint(new Point(selection.x + selection.width, selection.y + selection.height));

         // If both points are available
         if (startPoint != null && endPoint != null) {
            Graphics2D g2d = (Graphics2D)g;

            // Get region reserved for present component drawing
            Insets insets = getInsets();
            int x = insets.left;
            int y = insets.top;
            int w = getWidth() - (insets.left + insets.right);
            int h = getHeight() - (insets.top + insets.bottom);

            // Create full drawable area
            Area mask = new Area(new Rectangle(x, y, w, h));
            
            // Punch out selection from the full drawable area
            Rectangle selRect = new Rectangle(startPoint.x, startPoint.y, (endPoint.x - startPoint.x), (endPoint.y - startPoint.y));
            // The mask covers the drawable area minus the selection, so only the outside is
            // tinted.
            mask.subtract(new Area(selRect));
            
            // Paint overlay
            g2d.setColor(new Color(20, 20, 150, 45));
            // Translucent fill (alpha 45 of 255) keeps the image visible under the tint.
            g2d.fill(mask);

            // Paint selection
            g2d.setColor(new Color(0, 0, 100));
            // A 3-pixel stroke centred on the edge reaches into both the selection and the tinted
            // area.
            g2d.setStroke(new BasicStroke(3));
            g2d.draw(selRect);
         }
      }
   }
}
