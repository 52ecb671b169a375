/*
 * Handles property changes for a RedlineViewer. A drawing-bounds change always refreshes its
 * scroll bars, and a view-bounds change refreshes them only while the viewer's scrollingView flag
 * is clear. A document change calls documentChanged. Document and view-bounds events are then
 * passed on through forwardPropertyChange with their old and new values.
 */
package com.bellano.redline;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates the viewer on drawing-bounds, view-bounds and document changes
 * and forwards document and view-bounds changes.<br>
 */
class DrawingViewerListener
  implements PropertyChangeListener
{
  DrawingViewerListener(RedlineViewer viewer)
  {
    this.owner = viewer;
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    if (event.getPropertyName().equals("drawing-bounds"))
    {
      RedlineViewer.updateScrollBars(owner);
    }
    else if (event.getPropertyName().equals("view-bounds"))
    {
      if (!owner.scrollingView)
        RedlineViewer.updateScrollBars(owner);
    }
    else if (event.getPropertyName().equals("document"))
    {
      RedlineViewer.documentChanged(owner);
    }

    // Runs after the updates above, so forwarding follows them.
    if (event.getPropertyName().equals("document") ||
        event.getPropertyName().equals("view-bounds"))
    {
      RedlineViewer.forwardPropertyChange(owner,
                               event.getPropertyName(),
                               event.getOldValue(),
                               event.getNewValue());
    }
  }

  private final RedlineViewer owner;
}
