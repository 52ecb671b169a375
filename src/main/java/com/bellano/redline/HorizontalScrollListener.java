/*
 * Scrolls the viewer when the horizontal scroll bar moves, unless its updatingScrollBars flag is
 * set. The bar's value becomes the new x, the current y is kept, and scrollTo applies the
 * position.
 */
package com.bellano.redline;

import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Scrolls the view horizontally when the horizontal scroll bar changes.<br>
 */
class HorizontalScrollListener
  implements AdjustmentListener
{
  HorizontalScrollListener(RedlineViewer viewer)
  {
    this.owner = viewer;
  }

  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    if (!owner.updatingScrollBars)
    {
      Point viewPosition = owner.viewer.getViewPosition();
      Point newPosition = new Point(owner.horizontalScrollBar.getValue(), viewPosition.y);
      RedlineViewer.scrollTo(owner, newPosition);
    }
  }

  private final RedlineViewer owner;
}
