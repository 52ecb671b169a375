package com.bellano.redline;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * A shape a tool of the redline view queues for painting over the drawing,
 * such as a measurement. It keeps its points in model (drawing) coordinates
 * and paints in screen coordinates of the view it is queued in.<br>
 *
 * @see RedlineView#queueCommand(ViewShape)
 */
public abstract class ViewShape
{
  /**
   * The view the shape is queued in; set by queueCommand.<br>
   */
  RedlineView view;

  /**
   * @param screen  - a point of the view.
   * @return  the drawing point under it, or null outside the drawing area.
   */
  protected Point toModelPoint(Point screen)
  {
    return view.toModelPoint(screen);
  }

  /**
   * @param model - a drawing point.
   * @return  the point of the view it is shown at.
   */
  protected Point toScreenPoint(Point model)
  {
    return view.toScreenPoint(model);
  }

  /**
   * Paints the shape into the view.<br>
   */
  protected abstract void draw(Graphics2D g2d);

  /**
   * @param point - a point of the view.
   */
  public boolean containsPoint(Point point)
  {
    return false;
  }

  /**
   * Shows the shape's new geometry.<br>
   */
  public void update()
  {
    refresh();
  }

  /**
   * Repaints the view the shape is queued in.<br>
   */
  public void refresh()
  {
    if (view != null)
      view.repaint();
  }
}
