package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DrawCircleOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CloudShape is a collection of arcs laid out in a circle around a center point
 * with a given radius.<br>
 *
 * @see      RedLineShape
 */
public class CloudShape extends RedLineShape
{
  /**
   * The center of the cloud.<br>
   */
  protected Point center = new Point(0, 0);

  /**
   * The radius of the cloud in world coordinates.<br>
   */
  protected int radius;

  /**
   * Creates a cloud in the given layer.<br>
   *
   * @param	layer	- the containing layer.
   */
  public CloudShape(RedlineLayer layer)
  {
    super(layer);
  }

  /**
   * @return	the cloud's center point.<br>
   */
  public Point getCenter()
  {
    // Returns the live object, so changing its fields moves the cloud.
    return center;
  }

  /**
   * Sets the cloud's center point.<br>
   *
   * @param	centerPoint	- a cloud shape center point. Must be not null.
   * @throws	IllegalArgumentException	at null parameter.
   */
  public void setCenter(Point centerPoint)
  {
    if (centerPoint == null)
      throw new IllegalArgumentException("centerPoint == null");
    // The given object itself becomes the center, so later moveBy, setBounds or fromElements calls
    // also change the caller's Point.
    center = centerPoint;
  }

  /**
   * Sets the cloud's radius.<br>
   *
   * @param	radius	- the new radius.
   * @throws	IllegalArgumentException	no negative argument is allowed.
   */
  public void setRadius(int radius)
  {
    if (radius < 0)
      throw new IllegalArgumentException("radius < 0");
    this.radius = radius;
  }

  /**
   * @return	a rectangle2 object that encloses the shape.<br>
   */
  public DwfRectangle getBounds()
  {
    // The bounds are the square around the circle. For example, center (50,50) with radius 10
    // gives (40,40)-(60,60).
    return new DwfRectangle(center.x - radius, center.y - radius,
      center.x + radius, center.y + radius);
  }

  /**
   * Test whether this point is within the cloud's circle.<br>
   *
   * @param	p	- a point in world coordinates.
   * @return	<b>false</b> - the point is outside the component's shape, <b>true</b> - the point is inside the component's shape.
   */
  public boolean containsPoint(Point p)
  {
    // The first factor is cast to double so the squares cannot overflow int. The test is strict,
    // so points on the circle lie outside, and so does every point of a zero-radius cloud.
    return (Math.sqrt((double)(center.x - p.x) * (center.x - p.x) +
              (double)(center.y - p.y) * (center.y - p.y)) < radius);
  }

 /**
  * Moves the component's center point by the given offset.<br>
  *
  * @param	p	- an offset in world coordinates.
  */
  public void moveBy(Point p)
  {
    // The center is shifted in place.
    center.x += p.x;
    center.y += p.y;
  }

 /**
  * A change in shape's size resulting from the dragging of one handle.<br>
  * Only a selected cloud is changed.
  * <li>handle index 0..3 sets the radius from the distance to the center scaled by cos(45 degrees).
  * <li>any other handle index sets the radius to the distance to the center.
  *
  * @param	index	- index of the dragged handle.
  * @param	p	- a new position for the current point in world coordinates.
  */
  public void resizeHandle(int index, Point p)
  {
    if (!selected)
      return;

    // A point at distance r·√2, such as a corner of the square around the circle, gives radius r.
    // For example, (100,100) from the center is 141.4 away and gives 100. The cast truncates.
    if (0 <= index && index <= 3)
      // we have the modification in radius
      radius = (int)(Math.cos(Math.PI / 4) *
                     Math.sqrt((double)(p.x - center.x) * (p.x - center.x) +
                               (double)(p.y - center.y) * (p.y - center.y)));
    else
      // distance of the point from the center
      radius = (int)Math.sqrt((double)(p.x - center.x) * (p.x - center.x) +
                    (double)(p.y - center.y) * (p.y - center.y));

  }

  /**
  * Set the cloud's bounding rectangle to the destination.<br>
  *
  * @param	rect	- a rectangle2 object that encloses the shape in world coordinates.
  */
  public void setBounds(DwfRectangle rect)
  {
    center.x = (rect.x1 + rect.x2)/2;
    center.y = (rect.y1 + rect.y2)/2;
    // A non-square rectangle gets a circle that fits its shorter side, e.g. 101 by 80 gives radius
    // 40, so getBounds may differ from rect afterwards.
    radius = (int)(Math.min(rect.getWidth(), rect.getHeight())/2L);
  }

  /**
   * Paint the shape into the Graphics Context.<br>
   *
   * @param	g	- a graphics context, <code>g</code>, to paint with.
   * @param	drawingBounds	- the drawing's bounding rectangle.
   * @param	viewBounds	- the view's bounding rectangle, that enables paint aware of the current view.
   * @param	zoomFactor	- the zoom factor.
   */
  public void paint(Graphics g, DwfRectangle drawingBounds, Rectangle viewBounds,
            double zoomFactor)
  {
    // get the drawing's origin transferred to the screen coordinate system
    Point centerPoint = new Point(
      viewBounds.x +
        (int)(zoomFactor * (center.x - drawingBounds.x1)),
      viewBounds.y + viewBounds.height -
        (int)(zoomFactor * (center.y - drawingBounds.y1)));

    // determine the radius in screen unit
    int r = (int)(zoomFactor * radius);

    // paint the component into the screen coordinate system
    g.setColor(strokeColor);

    // Each of the 12 bumps takes 30 degrees. The ring radius is r/(1+sin 15°) and the bump radius
    // is ring·sin 15°. For r = 100 that gives 79 and 20, so bumps reach about 99 and neighbours
    // about 41 apart just touch.
    int circles = 12;
    int ringRadius = (int)(r / (Math.sin(Math.toRadians(360./circles/2.))+1) );
    int bumpRadius = (int)(ringRadius * Math.sin(Math.toRadians(360./circles/2.)));

    for (int i=0; i < 360; i += 360/circles)
    {
      int circleCenterX = centerPoint.x + (int)(ringRadius*Math.cos(Math.toRadians(i)));
      int circleCenterY = centerPoint.y + (int)(ringRadius*Math.sin(Math.toRadians(i)));

      // a half circle arc for each curve
      int arcStart = (270-i);
      // In AWT angles, which run counterclockwise with y pointing down, the bump at i lies at -i.
      // The 180 degree arc from 270-i is centered on -i, so it bulges away from the center.
      int arcAngle = 180;

      g.drawArc(circleCenterX - bumpRadius,
                circleCenterY - bumpRadius,
                (2*bumpRadius)-1, (2*bumpRadius)-1,
                arcStart, arcAngle);
    }

    if (selected)
      paintHandles(g, drawingBounds, viewBounds, zoomFactor);
  }

  /**
   * A cloud is represented by 12 half circle arcs laid out around the center point.
   * In the DWF archive it is written as a comment with center, radius and curve count
   * followed by one circle arc element for each curve.
   * This method writes out this DWF specific data stream representing the shape.<br>
   *
   * @return a vector with DWFElement objects that represent the cloud.
   */
  public Vector toElements()
  {
    Vector ret = new Vector();

    int circles = 12;

    // Same layout as paint, but in world units, so the stored arcs do not depend on the zoom.
    int ringRadius = (int)(radius / (Math.sin(Math.toRadians(360./circles/2.))+1) );
    int bumpRadius = (int)(ringRadius * Math.sin(Math.toRadians(360./circles/2.)));


    // start marker
    writeMarkers(ret, "bellano.dwf.RLCloud");

    // BEGIN data
    ret.addElement(new CommentOpCode("Center = (" +
                                     center.x + "," + center.y +") " +
                                     "Radius = " + radius + " " +
                                     "CurveCount = " + circles));

    for (int i=0; i < 360; i += 360/circles)
    {
      int circleCenterX = center.x + (int)(ringRadius*Math.cos(Math.toRadians(i)));
      int circleCenterY = center.y + (int)(ringRadius*Math.sin(Math.toRadians(i)));

      // a half circle arc for each curve
      int arcStart = (270+i);
      int arcEnd = arcStart + 180;

      // Angles above 360 are folded back; exactly 360 is kept. For example, i = 90 gives start 360
      // and end 180.
      if ( arcStart > 360)
        arcStart = arcStart % 360;

      if ( arcEnd > 360)
        arcEnd = arcEnd % 360;

      Point circleCenter = new Point( circleCenterX, circleCenterY);

      // angles are stored as fractions of a full circle in 65536 units
      int a1 = (int)((arcStart/360.)*65536.0);
      // For example, start 270 becomes 49152, and end 450, folded to 90, becomes 16384.
      int a2 = (int)((arcEnd/360.)*65536.0);

      ret.addElement(new DrawCircleOpCode(circleCenter, bumpRadius, a1, a2));
    }

    // end marker
    ret.addElement(new CommentOpCode("bellano.dwf.RLCloud_END"));

    return ret;
  }

  /**
   *  Extracts the shape data from a Vector of DWFElement objects.
   *  It does some basic checking to ensure that the DWF data stream
   *  looks like a cloud shape.
   *
   *  @param elements - a vector with DWFElement objects in the DWF specific format.
   *  @throws ShapeParseException if the element Vector does not contain a valid representation of this shape.
   */
  public void fromElements(Vector elements)
      throws ShapeParseException
  {
    int centerIndex;

    validate(elements, 5,
             "bellano.dwf.RLCloud");

    if (!(elements.elementAt(3) instanceof CommentOpCode))
    {
      throw new ShapeParseException();
    }

    // Only this comment is read back. CurveCount and the arc elements are not parsed; the arcs are
    // rebuilt from the center and radius.
    String comment = ((CommentOpCode)elements.elementAt(3)).getComment();

    centerIndex = comment.indexOf("Center = ");
    int radiusIndex = comment.indexOf("Radius = ");
    int curveCountIndex = comment.indexOf("CurveCount = ");

    if (centerIndex == -1 || radiusIndex == -1 || curveCountIndex == -1)
    {
      throw new ShapeParseException();
    }

    // For "Center = (10,-20) " the delimiters leave exactly the tokens 10 and -20.
    StringTokenizer tok = new StringTokenizer(
      comment.substring(centerIndex + "Center = ".length(), radiusIndex), "(), ");
    if (tok.countTokens() != 2)
    {
      throw new ShapeParseException();
    }

    try
    {
      // The center is updated in place before the radius is parsed, so a bad radius leaves the new
      // center behind when the exception is thrown.
      center.x = Integer.parseInt(tok.nextToken());
      center.y = Integer.parseInt(tok.nextToken());

      radius = Integer.parseInt(
        comment.substring(radiusIndex + "Radius = ".length(), curveCountIndex).trim());
    }
    catch (NumberFormatException e)
    {
      throw new ShapeParseException();
    }
  }
}
