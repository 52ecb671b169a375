package com.bellano.redline;

import com.bellano.dwf.DrawingViewer;
import com.bellano.dwf.DwfRectangle;
import com.bellano.swing.InsetLayeredPane;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * This component shows the whole drawing area with the current view area marked on it.
 * The default size of this component is 160x120 pixels.<br>
 *
 */
public class OverviewPanel extends JPanel
  implements PropertyChangeListener
{

  /**
   * Constructs an OverviewPanel with the default definitions.
   * The default size of this component is 160x120 pixels.<br>
   */
  public OverviewPanel()
  {
    buildLayout();
  }


  /**
   * Gets this component's minimum size.<br>
   *
   * @return	the size.
   */
  public Dimension getMinimumSize()
  {
    // Minimum and preferred size are the same fixed 160 by 120.
    return getPreferredSize();
  }

  /**
   * Gets this component's preferred size.
   * The default size of this component is 160x120 pixels.<br>
   *
   * @return	the size.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(160, 120);
  }

  /**
   * Handles a property_change event.
   * It catalogs whether the document or view position changed.
   * If so, then this method updates the overview accordingly.<br>
   *
   * @param	event	- the triggered property change event.
   */
  public void propertyChange(PropertyChangeEvent event)
  {
    if (event.getPropertyName().equals("document"))
    {
      // A new document clears the marker until the next view-bounds event arrives.
      drawingView.setDocument((RedLineLoader)event.getNewValue());
      overlay.setViewBounds(null);
    }
    else if (event.getPropertyName() == "view-bounds")
    {
      // marks a copy of the new view bounds on the overlay
      overlay.setViewBounds(new DwfRectangle((DwfRectangle)event.getNewValue()));
    }
  }

  /**
   * Builds layout. It adds the drawing area and the overlay to the layered panel.
   * Afterwards it sets the main panel as the layered panel at <code>BorderLayout.Center</code> place.
   */
  private void buildLayout()
  {
    // create the layered pane
    layers = new InsetLayeredPane();

    // add the image as a bottom layer
    layers.add(drawingView = new DrawingViewer(), new Integer(0));

    // add an overlay on the top
    layers.add(overlay = new ViewOverlay(), new Integer(1));

    setLayout(new BorderLayout());
    add(layers, BorderLayout.CENTER);
  }

  /**
   * Transparent overlay that darkens the drawing outside the current view area.<br>
   */
  private class ViewOverlay extends JComponent
  {
    {
      // Not opaque, so the drawing below shows through wherever the overlay paints nothing.
      setOpaque(false);
    }


    /**
     * Sets viewing area.<br>
     *
     * @param    bounds    - the new viewing area.
     */
    public void setViewBounds(DwfRectangle bounds)
    {
      DwfRectangle oldBounds = viewBounds;
      viewBounds = bounds;

      // Repaints on any change and whenever either value is null; only two equal rectangles skip
      // the repaint.
      if ((viewBounds == null) ||
          (oldBounds == null) ||
          !viewBounds.equals(oldBounds))
        repaint();
    }

    /**
     * Paint an overlay component on the base component.<br>
     *
     * @param    g    -a graphics context <code>g</code>, to paint with.
     */
    public void paintComponent(Graphics g)
    {
      if (viewBounds != null)
      {
        // The view corners are world points; toDrawingPoint turns them into overview pixels.
        Point upperLeft = drawingView.toDrawingPoint(new Point(viewBounds.x1, viewBounds.y1));
        Point lowerRight = drawingView.toDrawingPoint(new Point(viewBounds.x2, viewBounds.y2));

        // The corner order can change during conversion, so both axes are sorted to give Rectangle
        // a non-negative width and height.
        if (upperLeft.x > lowerRight.x)
        {
          int x = upperLeft.x;
          upperLeft.x = lowerRight.x;
          lowerRight.x = x;
        }
        if (upperLeft.y > lowerRight.y)
        {
          int y = upperLeft.y;
          upperLeft.y = lowerRight.y;
          lowerRight.y = y;
        }

        if (upperLeft != null && lowerRight != null)
        {
          // get a 2d graphics context
          Graphics2D g2d = (Graphics2D)g;

          Insets insets = getInsets();

          int inset_x = insets.left;
          int inset_y = insets.top;
          int inset_width = getWidth() - (insets.left + insets.right);
          int inset_height = getHeight() - (insets.top + insets.bottom);

          // Everything inside the insets except the view rectangle is tinted. An alpha of 45 out
          // of 255 keeps the drawing visible.
          Area darkPart = new Area(new Rectangle(inset_x, inset_y, inset_width, inset_height));
          Rectangle viewRect = new Rectangle(upperLeft.x, upperLeft.y, lowerRight.x - upperLeft.x, lowerRight.y - upperLeft.y);

          darkPart.subtract(new Area(viewRect));
          g2d.setColor(new Color(20, 20, 150, 45));
          g2d.fill(darkPart);

          // paint the border of the view
          g2d.setColor(new Color(0, 0, 100));
          // The 3 pixel stroke is centered on the edge, so it also reaches into the tinted area.
          g2d.setStroke(new BasicStroke(3));
          g2d.draw(viewRect);
        }
      }
    }

    private DwfRectangle viewBounds = null;
  }

  /**
   * Layered pane holding the drawing area and the overlay.<br>
   */
  private JLayeredPane layers;

  /**
   * The drawing area.<br>
   *
   */
  private DrawingViewer drawingView;

  /**
   * The annotation area over the drawing area.<br>
   *
   */
  private ViewOverlay overlay;
}
