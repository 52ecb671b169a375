package com.bellano.redline;

import com.bellano.dwf.DwfRectangle;

import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Scrolls the view vertically when the vertical scroll bar changes.
 * The scroll bar runs top-down while the drawing's y axis runs bottom-up.<br>
 */
class VerticalScrollListener
  implements AdjustmentListener
{
  VerticalScrollListener(RedlineViewer viewer)
  {
    this.owner = viewer;
  }

  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    if (!owner.updatingScrollBars)
    {
      DwfRectangle viewSize = owner.viewer.getViewBounds();
      Point viewPosition = owner.viewer.getViewPosition();
      // The bar is mirrored because y grows upward. With range 0..1000, value 0 and a view 200
      // high, the view starts at y 800, so its top reaches 1000.
      Point newPosition = new Point(viewPosition.x,
        owner.verticalScrollBar.getMaximum() + owner.verticalScrollBar.getMinimum() - owner.verticalScrollBar.getValue() -
        (int)viewSize.getHeight());
      RedlineViewer.scrollTo(owner, newPosition);
    }
  }

  private final RedlineViewer owner;
}
