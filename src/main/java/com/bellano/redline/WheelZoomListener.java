/*
 * Zooms the viewer's view bounds about the mouse position, only while the viewer is enabled and
 * has a document. The contour index sets the direction and number of steps, and the modifier keys
 * set the step size.
 */
package com.bellano.redline;

import com.bellano.awt.event.IndexedMouseEvent;
import com.bellano.awt.event.IndexedMouseListener;
import com.bellano.dwf.DwfRectangle;

import java.awt.Point;

/**
 * Zooms the view around the mouse position. Control gives a finer step,
 * shift a coarser one; at most four steps are applied at once.<br>
 */
class WheelZoomListener
  implements IndexedMouseListener
{
  WheelZoomListener(RedlineViewer viewer)
  {
    this.owner = viewer;
  }

  public void handleMouse(IndexedMouseEvent event)
  {
    if (owner.isEnabled() && owner.viewer.getDocument() != null)
    {
      double zoomFactor = 1.2;

      if (event.isControlDown())
        zoomFactor = 1.1;
      else if (event.isShiftDown())
        zoomFactor = 1.4;

      double factor = 1.0;
      // Negative indexes divide and positive ones multiply, at most four times. For example, index
      // -6 with the 1.2 step gives 1/1.2^4, about 0.48, and index 0 leaves the factor at 1.
      if (event.getContourIndex() < 0)
      {
        // zoom in
        for (int i = 0; i > event.getContourIndex() && i >= -3; --i)
          factor /= zoomFactor;
      }
      else
      {
        // zoom out
        for (int i = 0; i < event.getContourIndex() && i <= 3; ++i)
          factor *= zoomFactor;
      }

      DwfRectangle canvasSize = owner.viewer.getDrawingBounds();
      DwfRectangle viewSize = owner.viewer.getViewBounds();
      Point mousePosition = owner.viewer.toComponentPoint(event.getPoint());

      // Keeping these ratios fixes the point under the mouse. For example, a 100-wide view
      // starting at 0, with the mouse at 25 and factor 2, becomes -25 to 175.
      double xratio = (double)(mousePosition.x - viewSize.x1) / viewSize.getWidth();
      double yratio = (double)(mousePosition.y - viewSize.y1) / viewSize.getHeight();

      int width = (int)(viewSize.getWidth() * factor);
      int height = (int)(viewSize.getHeight() * factor);

      DwfRectangle newSize = new DwfRectangle(
        mousePosition.x - (int)(width * xratio),
        mousePosition.y - (int)(height * yratio),
        mousePosition.x + (int)(width * (1.0 - xratio)),
        mousePosition.y + (int)(height * (1.0 - yratio)));

      // If either corner falls outside the drawing bounds, the view stays unchanged.
      if (canvasSize.contains(newSize.x1, newSize.y1) &&
          canvasSize.contains(newSize.x2, newSize.y2))
        owner.viewer.setViewBounds(newSize);
    }
  }

  private final RedlineViewer owner;
}
