package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;

import java.util.Observer;
import java.util.Vector;

/**
 * RedlineLayer holds the markup shapes drawn over a drawing, whether they are
 * shown, the zoom they were last painted at and the pick tolerance. It turns
 * the shapes into DWF opcodes and back. Observers are told when the shapes or
 * the visibility change.<br>
 *
 * @see RedLineShape
 */
public class RedlineLayer
{
  /**
   * The start comments of the shape kinds, in the order createShape maps them.<br>
   */
  private static final String[] SHAPE_IDS = {
    "bellano.dwf.RLLine", "bellano.dwf.RLCloud", "bellano.dwf.RLEllipse",
    "bellano.dwf.RLRectangle", "bellano.dwf.RLArrow", "bellano.dwf.RLFreehandPolyline",
    "bellano.dwf.RLText", "bellano.dwf.RLLabeledArrow", "bellano.dwf.RLGroup"
  };

  private Vector shapes = new Vector();
  private boolean visible = true;
  private double zoom = 1.0;
  /** Pick tolerance in screen pixels. */
  private int tolerance = 4;
  private final LayerNotifier notifier = new LayerNotifier(this, null);

  public RedlineLayer()
  {
  }

  /**
   * @return  the shapes, in painting order.
   */
  public Vector getShapes()
  {
    return shapes;
  }

  public void addShape(RedLineShape shape)
  {
    if (shape == null)
      throw new IllegalArgumentException("Invalid shape.");
    shapes.addElement(shape);
    changed();
  }

  /**
   * Removes every shape.<br>
   */
  public void reset()
  {
    shapes.removeAllElements();
    changed();
  }

  public boolean isVisible()
  {
    return visible;
  }

  /**
   * @return  screen pixels per layer unit at the last paint.
   */
  public double getZoom()
  {
    return zoom;
  }

  public void setZoom(double zoom)
  {
    this.zoom = zoom;
  }

  /**
   * @return  the pick tolerance in screen pixels.
   */
  public int getTolerance()
  {
    return tolerance;
  }

  public void addObserver(Observer observer)
  {
    notifier.addObserver(observer);
  }

  public void deleteObserver(Observer observer)
  {
    notifier.deleteObserver(observer);
  }

  /**
   * @return  the opcodes of all shapes, each framed by its markers.
   */
  public Vector toElements()
  {
    Vector elements = new Vector();
    for (int i = 0; i < shapes.size(); i++)
      elements.addAll(((RedLineShape)shapes.elementAt(i)).toElements());
    return elements;
  }

  /**
   * Builds the shapes written in a range of opcodes. Each shape runs from its
   * start comment to the matching <code>_END</code> comment; shapes of the
   * same kind nested in it (groups in groups) are counted so the right end is
   * found. Opcodes between shapes are skipped.<br>
   *
   * @param elements  - the opcodes.
   * @param start - index of the first opcode of the range.
   * @param count - number of opcodes in the range.
   * @param layer - the layer the new shapes belong to.
   * @return  the shapes, or null if a shape has no end, is of no known kind
   *          or cannot be read.
   */
  public static Vector parseShapes(Vector elements, int start, int count, RedlineLayer layer)
  {
    Vector result = new Vector();
    int end = start + count;
    for (int i = start; i < end; i++)
    {
      String id = shapeId(elements.elementAt(i));
      if (id == null)
        continue;

      int last = findEnd(elements, i, end);
      RedLineShape shape = createShape(id, layer);
      if (last == -1 || shape == null)
        return null;
      try
      {
        shape.fromElements(new Vector(elements.subList(i, last + 1)));
      }
      catch (ShapeParseException e)
      {
        return null;
      }
      result.addElement(shape);
      i = last;
    }
    return result;
  }

  /**
   * @return  the id of the shape an opcode starts, or null if it starts none.
   */
  static String shapeId(Object element)
  {
    if (element instanceof CommentOpCode)
    {
      String comment = ((CommentOpCode)element).getComment();
      if (comment != null && comment.startsWith("bellano.dwf.RL") && !comment.endsWith("_END"))
        return comment;
    }
    return null;
  }

  /**
   * @return  the index of the end comment that matches the start comment at
   *          index start, or -1 if there is none before index end.
   */
  static int findEnd(Vector elements, int start, int end)
  {
    String id = shapeId(elements.elementAt(start));
    int depth = 0;
    for (int i = start; i < end; i++)
    {
      if (RedLineShape.isComment(elements.elementAt(i), id))
        depth++;
      else if (RedLineShape.isComment(elements.elementAt(i), id + "_END") && --depth == 0)
        return i;
    }
    return -1;
  }

  private static RedLineShape createShape(String id, RedlineLayer layer)
  {
    switch (java.util.Arrays.asList(SHAPE_IDS).indexOf(id))
    {
      case 0: return new LineShape(layer);
      case 1: return new CloudShape(layer);
      case 2: return new RedlineEllipse(layer);
      case 3: return new RedlineRectangle(layer);
      case 4: return new RedlineArrow(layer);
      case 5: return new Polyline(layer);
      case 6: return new Text(layer);
      case 7: return new LabeledArrow(layer);
      case 8: return new GroupShape(layer);
      default: return null;
    }
  }

  private void changed()
  {
    notifier.setChanged();
    notifier.notifyObservers();
  }
}
