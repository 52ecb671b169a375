package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DwfColor;
import com.bellano.dwf.DwfRectangle;
import com.bellano.dwf.SetColorOpCode;
import com.bellano.dwf.SetVisibilityOpCode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * RedLineShape is the base of every markup shape of a redline layer. A shape
 * keeps its geometry in world (drawing) coordinates, paints itself into a
 * display rectangle and writes itself as DWF opcodes framed by its
 * <code>bellano.dwf.RL...</code> comment and the matching <code>_END</code>
 * comment.
 * <p>
 * A selected shape offers eight generic handles on its bounding box: 0..3 are
 * the corners lower-left, lower-right, upper-right and upper-left, 4..7 the
 * midpoints of the lower, right, upper and left edges.<br>
 */
public abstract class RedLineShape
{
  /**
   * Size of a handle in screen pixels.<br>
   */
  public static final int HANDLE_SIZE = 8;

  /**
   * A handle found by hitTestHandle: its index is what resizeHandle takes.<br>
   */
  public static class Handle
  {
    public int index = -1;
    /** 2 marks a resize handle. */
    public int kind = 2;

    public Handle()
    {
    }

    public Handle(int index)
    {
      this.index = index;
    }
  }

  /**
   * The containing layer.<br>
   */
  protected RedlineLayer layer;

  protected boolean selected;
  protected boolean highlighted;

  protected Color strokeColor = Color.red;
  /** Fill of the handles. */
  protected Color selectedColor = Color.yellow;

  protected RedLineShape(RedlineLayer layer)
  {
    this.layer = layer;
  }

  public abstract DwfRectangle getBounds();

  public abstract boolean containsPoint(Point p);

  /**
   * @param offset  - an offset in world coordinates.
   */
  public abstract void moveBy(Point offset);

  public abstract void setBounds(DwfRectangle bounds);

  /**
   * @param g       - the graphics context.
   * @param viewport  - the part of the world shown.
   * @param display - the screen rectangle the viewport is shown in.
   * @param zoom    - screen pixels per world unit.
   */
  public abstract void paint(Graphics g, DwfRectangle viewport, Rectangle display, double zoom);

  public abstract Vector toElements();

  public abstract void fromElements(Vector elements) throws ShapeParseException;

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public boolean isHighlighted()
  {
    return highlighted;
  }

  public void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }

  public Color getStrokeColor()
  {
    return strokeColor;
  }

  public void setStrokeColor(Color strokeColor)
  {
    this.strokeColor = strokeColor;
  }

  /**
   * Finds the generic bounding-box handle of a selected shape under a point.<br>
   *
   * @param p - a point in world coordinates.
   * @return  the handle, or null.
   */
  public Handle hitTestHandle(Point p)
  {
    DwfRectangle bounds = getBounds();
    if (!selected || bounds == null)
      return null;

    int size = (int)(HANDLE_SIZE / layer.getZoom());
    Point[] points = handlePoints(bounds);
    for (int i = 0; i < points.length; i++)
    {
      if (handleRect(points[i], size).contains(p))
        return new Handle(i);
    }
    return null;
  }

  /**
   * Moves one generic handle of a selected shape to a point and resizes the
   * shape to the bounding box that results. A box that would turn inside out
   * is ignored.<br>
   *
   * @param index - the handle index, 0..7.
   * @param p - the new handle position in world coordinates.
   */
  public void resizeHandle(int index, Point p)
  {
    DwfRectangle bounds = getBounds();
    if (!selected || bounds == null)
      return;

    DwfRectangle r = new DwfRectangle(bounds);
    if (index == 0 || index == 3 || index == 7)
      r.x1 = p.x;
    if (index == 1 || index == 2 || index == 5)
      r.x2 = p.x;
    if (index == 0 || index == 1 || index == 4)
      r.y1 = p.y;
    if (index == 2 || index == 3 || index == 6)
      r.y2 = p.y;

    if (!r.isEmpty())
      setBounds(r);
  }

  /**
   * Paints the eight generic handles of the bounding box.<br>
   */
  protected void paintHandles(Graphics g, DwfRectangle viewport, Rectangle display, double zoom)
  {
    DwfRectangle bounds = getBounds();
    if (bounds == null)
      return;

    Point[] points = handlePoints(bounds);
    for (int i = 0; i < points.length; i++)
    {
      Point s = new Point(display.x + (int)(zoom * (points[i].x - viewport.x1)),
                          display.y + display.height - (int)(zoom * (points[i].y - viewport.y1)));
      drawHandle(g, s, HANDLE_SIZE, selectedColor, Color.black);
    }
  }

  /**
   * Draws a square handle centred on a screen point.<br>
   */
  public static void drawHandle(Graphics g, Point p, int size, Color fill, Color border)
  {
    g.setColor(fill);
    g.fillRect(p.x - size / 2, p.y - size / 2, size, size);
    g.setColor(border);
    g.drawRect(p.x - size / 2, p.y - size / 2, size, size);
  }

  /**
   * @return  a square of the given size centred on a world point.
   */
  protected DwfRectangle handleRect(Point p, int size)
  {
    return new DwfRectangle(p.x - size / 2, p.y - size / 2, p.x + size / 2, p.y + size / 2);
  }

  /**
   * Starts a shape's opcodes: its id comment, its colour, and visibility on so
   * the markup shows in any DWF viewer.<br>
   */
  protected void writeMarkers(Vector elements, String id)
  {
    elements.addElement(new CommentOpCode(id));
    elements.addElement(new SetColorOpCode(new DwfColor(strokeColor)));
    elements.addElement(new SetVisibilityOpCode(true));
  }

  /**
   * Checks that the opcodes are framed by the id comment and its
   * <code>_END</code> comment and hold at least minSize elements, and takes
   * the colour written by writeMarkers.<br>
   *
   * @throws ShapeParseException  if they are not.
   */
  protected void validate(Vector elements, int minSize, String id) throws ShapeParseException
  {
    if (elements == null || elements.size() < minSize)
      throw new ShapeParseException();
    if (!isComment(elements.firstElement(), id) || !isComment(elements.lastElement(), id + "_END"))
      throw new ShapeParseException();

    if (elements.elementAt(1) instanceof SetColorOpCode)
    {
      DwfColor color = ((SetColorOpCode)elements.elementAt(1)).getColor();
      if (color != null && !color.isIndexed())
        strokeColor = color.toColor();
    }
  }

  static boolean isComment(Object element, String text)
  {
    return element instanceof CommentOpCode && text.equals(((CommentOpCode)element).getComment());
  }

  private static Point[] handlePoints(DwfRectangle b)
  {
    int xc = (b.x1 + b.x2) / 2;
    int yc = (b.y1 + b.y2) / 2;
    return new Point[] {
      new Point(b.x1, b.y1), new Point(b.x2, b.y1), new Point(b.x2, b.y2), new Point(b.x1, b.y2),
      new Point(xc, b.y1), new Point(b.x2, yc), new Point(xc, b.y2), new Point(b.x1, yc)
    };
  }
}
