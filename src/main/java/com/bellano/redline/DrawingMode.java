package com.bellano.redline;

import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * DrawingMode is the markup editor of a RedlineViewer. While it is the active
 * tool of the viewer's redline view it draws shapes of the chosen kind into
 * the redline layer of the document shown, in the current colour and font:
 * <ul>
 * <li>line, cloud, ellipse, rectangle and arrow by pressing, dragging and
 *     releasing (the cloud's centre is where it is pressed, the arrow's tip
 *     where it is released);
 * <li>the freehand polyline click by click, ended by a double click or a
 *     right click;
 * <li>the text with the note, placed by a click or fitted into a dragged box;
 * <li>the labeled arrow click by click: its tip, its bend and the point the
 *     label with the note is put beside;
 * <li>the group by dragging a frame around the shapes to be grouped.
 * </ul>
 * In select mode the shape under the pointer is highlighted, so its own
 * handles can be dragged; a click selects it, dragging moves it and dragging
 * one of the handles of the selected shape resizes it. Colour, font and note
 * apply to new shapes and to the selected one; they come from the redline
 * settings ("redline-color", "redline-font", "redline-note").<br>
 *
 * @see RedLineShape
 */
public class DrawingMode extends RedlineView.Module
  implements PropertyChangeListener
{
  public static final int SELECT = 0;
  public static final int LINE = 1;
  public static final int CLOUD = 2;
  public static final int ELLIPSE = 3;
  public static final int RECTANGLE = 4;
  public static final int ARROW = 5;
  public static final int POLYLINE = 6;
  public static final int TEXT = 7;
  public static final int LABELED_ARROW = 8;
  public static final int GROUP = 9;

  /**
   * Length of a new arrow head in screen pixels.<br>
   */
  private static final int ARROW_HEAD_LENGTH = 12;

  private final RedlineViewer viewer;

  private int kind = SELECT;
  private Color color = Color.red;
  private Font font = new Font("SansSerif", Font.PLAIN, 11);
  private String note = "";

  private RedLineShape selection;
  private RedLineShape highlight;

  /** The shape being drawn, moved or resized. */
  private RedLineShape shape;
  /** The handle being dragged, or null while the shape is moved. */
  private RedLineShape.Handle handle;
  /** Where the pointer was pressed and where it was last, in world coordinates. */
  private Point anchor;
  private Point last;
  /** Points the labeled arrow being drawn has: 1 its tip, 2 its bend too. */
  private int placedPoints;

  /**
   * @param viewer  - the viewer whose document's redline layer is edited.
   */
  public DrawingMode(RedlineViewer viewer)
  {
    if (viewer == null)
      throw new IllegalArgumentException("Invalid redline viewer.");
    this.viewer = viewer;
  }

  /**
   * Chooses what a press on the drawing does: SELECT or the kind of shape to
   * draw. The shape being drawn is finished and the highlight dropped;
   * choosing a kind to draw drops the selection too.<br>
   */
  public void setKind(int kind)
  {
    finish();
    highlight(null);
    if (kind != SELECT)
      select(null);
    this.kind = kind;
    if (viewer.getToolState().getActive() == this)
      show();
  }

  /**
   * Sets the colour of new shapes and of the selected one.<br>
   */
  public void setColor(Color color)
  {
    if (color == null)
      throw new IllegalArgumentException("Invalid redline color.");
    this.color = color;
    if (selection != null)
    {
      selection.setStrokeColor(color);
      refresh();
    }
  }

  /**
   * Sets the font of new shapes and of the selected one.<br>
   */
  public void setFont(Font font)
  {
    if (font == null)
      throw new IllegalArgumentException("Invalid redline font.");
    this.font = font;
    if (selection != null)
    {
      ShapeFonts.apply(selection, font);
      refresh();
    }
  }

  /**
   * Sets the note of new texts and labeled arrows and of the selected one.<br>
   */
  public void setNote(String note)
  {
    this.note = (note == null) ? "" : note;
    if (selection instanceof Text)
    {
      ((Text)selection).setText(this.note);
      ((Text)selection).fitBoundsToText();
      refresh();
    }
    else if (selection instanceof LabeledArrow)
    {
      ((LabeledArrow)selection).getLabel().setText(this.note);
      ((LabeledArrow)selection).updateBounds();
      refresh();
    }
  }

  /**
   * Follows the redline settings: "redline-color", "redline-font" and
   * "redline-note". A null font is left out.<br>
   */
  public void propertyChange(PropertyChangeEvent event)
  {
    if ("redline-color".equals(event.getPropertyName()))
      setColor((Color)event.getNewValue());
    else if ("redline-font".equals(event.getPropertyName()) && event.getNewValue() != null)
      setFont((Font)event.getNewValue());
    else if ("redline-note".equals(event.getPropertyName()))
      setNote((String)event.getNewValue());
  }

  public void show()
  {
    setCursor(Cursor.getPredefinedCursor(kind == SELECT ? Cursor.DEFAULT_CURSOR : Cursor.CROSSHAIR_CURSOR));
  }

  /**
   * Finishes the shape being drawn and drops selection and highlight, so no
   * handles stay on the drawing while another tool works.<br>
   */
  public void hide()
  {
    finish();
    highlight(null);
    select(null);
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Forgets the work on the document shown before.<br>
   */
  public void reset()
  {
    shape = null;
    handle = null;
    selection = null;
    highlight = null;
    placedPoints = 0;
  }

  public void mousePressed(MouseEvent event)
  {
    Point p = toWorld(event);
    RedlineLayer layer = getLayer();
    if (p == null || layer == null)
      return;

    if (kind == POLYLINE && shape instanceof Polyline)
    {
      // A click fixes the point following the pointer and adds the next one;
      // a double or right click ends the line instead.
      if (event.getClickCount() > 1 || !SwingUtilities.isLeftMouseButton(event))
        finish();
      else
      {
        follow(p);
        ((Polyline)shape).addPoint(new Point(p));
      }
      refresh();
      return;
    }
    if (kind == LABELED_ARROW && shape instanceof LabeledArrow)
    {
      follow(p);
      if (++placedPoints == 3)
        finish();
      refresh();
      return;
    }
    if (!SwingUtilities.isLeftMouseButton(event))
      return;

    anchor = p;
    last = p;
    if (kind == SELECT)
      pick(p);
    else
      start(layer, p);
    refresh();
  }

  public void mouseDragged(MouseEvent event)
  {
    Point p = toWorld(event);
    if (p == null || shape == null)
      return;

    if (kind == SELECT)
    {
      if (handle != null)
        shape.resizeHandle(handle.index, p);
      else
        shape.moveBy(new Point(p.x - last.x, p.y - last.y));
    }
    else
      follow(p);
    last = p;
    refresh();
  }

  public void mouseReleased(MouseEvent event)
  {
    if (shape == null || kind == POLYLINE || kind == LABELED_ARROW)
      return;

    Point p = toWorld(event);
    if (p != null && kind != SELECT)
    {
      follow(p);
      last = p;
    }
    if (kind == GROUP)
      group();
    else if (kind != SELECT && kind != TEXT && last.equals(anchor))
      // a click without a drag draws nothing
      getLayer().getShapes().removeElement(shape);
    shape = null;
    handle = null;
    refresh();
  }

  public void mouseMoved(MouseEvent event)
  {
    Point p = toWorld(event);
    if (p == null || getLayer() == null)
      return;

    if (kind == SELECT)
    {
      RedLineShape target = (highlight != null && highlight.hitTestHandle(p) != null) ? highlight : shapeAt(p);
      if (target == selection)
        target = null;
      if (target != highlight)
      {
        highlight(target);
        refresh();
      }
      setCursor(Cursor.getPredefinedCursor(target != null
        || (selection != null && selection.hitTestHandle(p) != null) ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    }
    else if (shape != null)
    {
      follow(p);
      refresh();
    }
  }

  /**
   * Starts a shape of the current kind at a point and puts it into the
   * layer, so it is painted while it is drawn.<br>
   */
  private void start(RedlineLayer layer, Point p)
  {
    switch (kind)
    {
      case LINE:
        LineShape line = new LineShape(layer);
        line.setStart(p);
        line.setEnd(p);
        shape = line;
        break;
      case CLOUD:
        CloudShape cloud = new CloudShape(layer);
        cloud.setCenter(new Point(p));
        shape = cloud;
        break;
      case ELLIPSE:
        RedlineEllipse ellipse = new RedlineEllipse(layer);
        ellipse.setEllipseBounds(DwfRectangle.ofPoints(p, p));
        shape = ellipse;
        break;
      case RECTANGLE:
        RedlineRectangle rectangle = new RedlineRectangle(layer);
        rectangle.setRectangleBounds(DwfRectangle.ofPoints(p, p));
        shape = rectangle;
        break;
      case ARROW:
        RedlineArrow arrow = new RedlineArrow(layer);
        arrow.setArrowHeadLength(headLength(layer));
        arrow.setStartPoint(p);
        arrow.setEndPoint(p);
        shape = arrow;
        break;
      case POLYLINE:
        Polyline polyline = new Polyline(layer);
        polyline.addPoint(p);
        // this point follows the pointer to the next click
        polyline.addPoint(new Point(p));
        shape = polyline;
        break;
      case TEXT:
        if (note.length() == 0)
          return;
        Text text = new Text(layer, note);
        text.setBoundsUnchecked(DwfRectangle.ofPoints(p, p));
        ShapeFonts.apply(text, font);
        shape = text;
        break;
      case LABELED_ARROW:
        LabeledArrow labeledArrow = new LabeledArrow(layer);
        labeledArrow.getTail().setArrowHeadLength(headLength(layer));
        labeledArrow.getTail().setStartPoint(p);
        labeledArrow.getLabel().setText(note);
        ShapeFonts.apply(labeledArrow, font);
        // Highlighted, the arrow moves its bend and the label's place by its
        // own handles 1 and 101 while the pointer moves.
        labeledArrow.setHighlighted(true);
        labeledArrow.resizeHandle(1, p);
        labeledArrow.resizeHandle(101, p);
        placedPoints = 1;
        shape = labeledArrow;
        break;
      case GROUP:
        // the frame shows while it is dragged; the group replaces it
        RedlineRectangle frame = new RedlineRectangle(layer);
        frame.setRectangleBounds(DwfRectangle.ofPoints(p, p));
        shape = frame;
        break;
      default:
        return;
    }
    shape.setStrokeColor(color);
    layer.addShape(shape);
  }

  /**
   * Takes the shape being drawn to the pointer.<br>
   */
  private void follow(Point p)
  {
    switch (kind)
    {
      case LINE:
        ((LineShape)shape).setEnd(p);
        break;
      case CLOUD:
        CloudShape cloud = (CloudShape)shape;
        cloud.setRadius((int)cloud.getCenter().distance(p));
        break;
      case ELLIPSE:
        ((RedlineEllipse)shape).setEllipseBounds(DwfRectangle.ofPoints(anchor, p));
        break;
      case RECTANGLE:
      case GROUP:
        ((RedlineRectangle)shape).setRectangleBounds(DwfRectangle.ofPoints(anchor, p));
        break;
      case ARROW:
        ((RedlineArrow)shape).setStartPoint(p);
        break;
      case POLYLINE:
        Polyline polyline = (Polyline)shape;
        polyline.removeLastPoint();
        polyline.addPoint(p);
        break;
      case TEXT:
        // taken only where the wrapped note fits
        shape.setBounds(DwfRectangle.ofPoints(anchor, p));
        break;
      case LABELED_ARROW:
        if (placedPoints == 1)
          shape.resizeHandle(1, p);
        shape.resizeHandle(101, p);
        break;
    }
  }

  /**
   * Ends the polyline or labeled arrow being drawn. A polyline of less than
   * two points is dropped.<br>
   */
  private void finish()
  {
    if (shape instanceof Polyline)
    {
      ((Polyline)shape).removeLastPoint();
      if (((Polyline)shape).getPointCount() < 2 && getLayer() != null)
        getLayer().getShapes().removeElement(shape);
      refresh();
    }
    else if (shape instanceof LabeledArrow)
    {
      shape.setHighlighted(false);
      refresh();
    }
    shape = null;
    placedPoints = 0;
  }

  /**
   * Puts the shapes inside the dragged frame into one group, which takes the
   * frame's place; the shapes keep their colours. Fewer than two shapes make
   * no group.<br>
   */
  private void group()
  {
    RedlineLayer layer = getLayer();
    Vector shapes = layer.getShapes();
    DwfRectangle frame = shape.getBounds();
    shapes.removeElement(shape);

    Vector members = new Vector();
    for (int i = 0; i < shapes.size(); i++)
    {
      DwfRectangle bounds = ((RedLineShape)shapes.elementAt(i)).getBounds();
      if (bounds != null && frame.contains(bounds.x1, bounds.y1) && frame.contains(bounds.x2, bounds.y2))
        members.addElement(shapes.elementAt(i));
    }
    if (members.size() < 2)
      return;

    GroupShape group = new GroupShape(layer);
    for (int i = 0; i < members.size(); i++)
    {
      shapes.removeElement(members.elementAt(i));
      group.addShape((RedLineShape)members.elementAt(i));
    }
    layer.addShape(group);
  }

  /**
   * Starts a move or resize at a point: a handle of the selected shape
   * resizes it, a handle of the highlighted shape moves that point of it, and
   * anywhere on a shape selects it to be moved.<br>
   */
  private void pick(Point p)
  {
    if (selection != null && (handle = selection.hitTestHandle(p)) != null)
      shape = selection;
    else if (highlight != null && (handle = highlight.hitTestHandle(p)) != null)
      shape = highlight;
    else
    {
      shape = shapeAt(p);
      select(shape);
    }
  }

  /**
   * @return  the topmost shape containing the point, or null.
   */
  private RedLineShape shapeAt(Point p)
  {
    Vector shapes = getLayer().getShapes();
    for (int i = shapes.size() - 1; i >= 0; i--)
    {
      if (((RedLineShape)shapes.elementAt(i)).containsPoint(p))
        return (RedLineShape)shapes.elementAt(i);
    }
    return null;
  }

  private void select(RedLineShape target)
  {
    if (selection != null)
      selection.setSelected(false);
    selection = target;
    if (selection != null)
    {
      if (selection == highlight)
        highlight(null);
      selection.setSelected(true);
    }
    refresh();
  }

  private void highlight(RedLineShape target)
  {
    if (highlight != null)
      highlight.setHighlighted(false);
    highlight = target;
    if (highlight != null)
      highlight.setHighlighted(true);
  }

  /**
   * @return  the arrow head length in world units that shows ARROW_HEAD_LENGTH
   *          pixels at the layer's zoom.
   */
  private static int headLength(RedlineLayer layer)
  {
    return Math.max(1, (int)Math.round(ARROW_HEAD_LENGTH / layer.getZoom()));
  }

  private RedlineLayer getLayer()
  {
    return (viewer.getDocument() != null) ? viewer.getDocument().getRedLineLayer() : null;
  }

  /**
   * @return  the world point under the pointer, or null outside the drawing.
   */
  private Point toWorld(MouseEvent event)
  {
    return viewer.getView().toModelPoint(event.getPoint());
  }

  private void refresh()
  {
    viewer.getRedlinePanel().refresh();
  }
}
