package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DrawLineOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * LineShape is a line shape with two endpoints. If the component is highlighted,
 * then there are two resize handles corresponding to the two endpoints for
 * resizing.
 * <p>
 * At hit-testing both endpoints are separately enumerated.<br>
 *
 * @see RedLineShape
 */
public class LineShape extends RedLineShape {
    /**
     * One endpoint of a line shape.<br>
     */
    protected Point start = new Point(0, 0);

    /**
     * Other endpoint of a line shape.<br>
     */
    protected Point end = new Point(0, 0);

    /**
     * Creates a line in the given layer.<br>
     *
     * @param layer - the containing layer.
     */
    public LineShape(RedlineLayer layer) {
        super(layer);
    }

    /**
     * @return a line end point.<br>
     */
    public Point getStart() {
        // Returns the live endpoint, so changing it moves the line.
        return start;
    }

    /**
     * Sets the line end point.<br>
     *
     * @param p a line end point object. Must be not null.
     * @throws IllegalArgumentException at null parameter.
     */
    public void setStart(Point p) {
        if (p == null)
            throw new IllegalArgumentException("p1 == null");
        // Coordinates are copied into the existing Point, so the caller's object is not kept.
        start.setLocation(p);
    }

    /**
     * @return a line end point.<br>
     */
    public Point getEnd() {
        return end;
    }

    /**
     * Sets the line end point.<br>
     *
     * @param p a line end point object. Must be not null.
     * @throws IllegalArgumentException at null parameter.
     */
    public void setEnd(Point p) {
        if (p == null)
            throw new IllegalArgumentException("p2 == null");
        end.setLocation(p);
    }

    /**
     * Returns whether the shape is resizable or not. Resizable means having
     * resize handles used in resizing functionality, etc.
     *
     * @return a boolean value defining whether the shape can be resized or not.
     */
    public boolean isResizable() {
        return true;
    }

    /**
     * @return a rectangle2 object that encloses the shape.<br>
     */
    public DwfRectangle getBounds() {
        return DwfRectangle.ofPoints(start, end);
    }

    /**
     * Checks whether the shape contains a point.
     *
     * @param p a point to be examined. The coordinates are world's.
     * @return true if the point lies within the pick tolerance of the line;
     * otherwise false.
     */
    public boolean containsPoint(Point p) {
        // The pick tolerance is divided by the zoom to get world units. For example, 4 at zoom 2
        // gives 2 units.
        int tolerance = (int) (layer.getTolerance() / layer.getZoom());
        double x1 = start.x, y1 = start.y;
        double x2 = end.x, y2 = end.y;
        double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
                * (y2 - y1));

        // u is the projection of p onto the line as a fraction of its length: 0 at start, 1 at
        // end. The expression equals ((p-start)·(end-start))/length². A line of no length
        // projects every point onto its start.
        double u = (length == 0) ? 0 : ((y1 - p.y) * (y1 - y2) - (x1 - p.x) * (x2 - x1))
                / (length * length);
        // Points beyond either end miss even when within tolerance, so the hit area has no round
        // caps.
        if (u < 0.0 || u > 1.0) {
            // the closest point lies outside the start-end.
            return false;
        }

        double x = x1 + u * (x2 - x1);
        double y = y1 + u * (y2 - y1);
        length = Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));
        // The distance is truncated before the test, so 2.9 still hits with a tolerance of 2.
        if ((int) length <= tolerance)
            return true;

        return false;
    }

    /**
     * Examines whether a resize handle contains a point.
     *
     * @param p is the point to be examined.
     * @return a RedLineShape.Handle object representing a HT_HANDLE if the
     * point is inside of a handle and null if the point is not contained by any
     * handle.
     */
    public Handle hitTestHandle(Point p) {
        // A selected line uses the generic handles. The endpoint handles apply only when the line
        // is highlighted but not selected.
        if (selected)
            return super.hitTestHandle(p);

        if (highlighted) {
            int tolerance = (int) (layer.getTolerance() / layer.getZoom());

            // Start is tested first, so where both handle areas overlap the start handle wins.
            // Indices 0 and 1 match those used by resizeHandle.
            if (handleRect(start, tolerance).contains(p))
                return new Handle(0);
            if (handleRect(end, tolerance).contains(p))
                return new Handle(1);
        }
        return null;
    }

    /**
     * Moves the line's endpoints by the given offset. The endpoints are shifted
     * at keeping their relative position.
     *
     * @param p an offset in world coordinates.
     */
    public void moveBy(Point p) {
        start.translate(p.x, p.y);
        end.translate(p.x, p.y);
    }

    /**
     * A change in shape's size resulting from the resizing of one point.
     *
     * @param index index of the point to be moved.
     * @param p     a new position for the current point in world coordinates.
     */
    public void resizeHandle(int index, Point p) {
        // Selection takes precedence, as in hitTestHandle. A highlighted line moves only endpoint
        // 0 or 1 and ignores other indices.
        if (selected)
            super.resizeHandle(index, p);
        else if (highlighted)
            if (index == 0)
                start.setLocation(p);
            else if (index == 1)
                end.setLocation(p);
    }

    /**
     * Set the line's bounding rectangle to the destination.
     *
     * @param rect a rectangle2 object that encloses the shape in world
     *             coordinates.
     */
    public void setBounds(DwfRectangle rect) {
        // keep the line's direction as it was before the change
        boolean startLeft = start.x < end.x;
        // For example, start (10,50) and end (30,20) give start (x1,y2) and end (x2,y1). Equal
        // coordinates count as not left or not below, so a vertical or horizontal line spreads
        // across the whole rect.
        boolean startBelow = start.y < end.y;
        start.x = (startLeft ? rect.x1 : rect.x2);
        start.y = (startBelow ? rect.y1 : rect.y2);
        end.x = (startLeft ? rect.x2 : rect.x1);
        end.y = (startBelow ? rect.y2 : rect.y1);
    }

    /**
     * Paint the shape into the Graphics Context.
     *
     * @param g            a graphics context, <code>g</code>, to paint with.
     * @param canvasBounds is the drawing's bounding rectangle.
     * @param viewBounds   is the view's bounding rectangle, that enables
     *                     paint aware of the current view.
     * @param scaleFactor  represents the zoom factor.
     */
    public void paint(Graphics g, DwfRectangle canvasBounds, Rectangle viewBounds,
                      double scaleFactor) {
        Point s = new Point(viewBounds.x + (int) (scaleFactor * (start.x - canvasBounds.x1)),
                viewBounds.y + viewBounds.height
                        - (int) (scaleFactor * (start.y - canvasBounds.y1)));
        Point e = new Point(viewBounds.x + (int) (scaleFactor * (end.x - canvasBounds.x1)),
                viewBounds.y + viewBounds.height
                        - (int) (scaleFactor * (end.y - canvasBounds.y1)));

        g.setColor(strokeColor);

        g.drawLine(s.x, s.y, e.x, e.y);

        // Selection takes precedence, as in hitTestHandle.
        if (highlighted && !selected) {
            drawHandle(g, s, HANDLE_SIZE, selectedColor, Color.black);
            drawHandle(g, e, HANDLE_SIZE, selectedColor, Color.black);
        } else if (selected) {
            paintHandles(g, canvasBounds, viewBounds, scaleFactor);
        }
    }

    /**
     * A line is represented by 2 coordinate pairs. In the DWF archive it
     * is represented as line with two specific points. This method writes out
     * this DWF specific data stream representing the shape.
     *
     * @return a vector with DWFElement objects that represent the shape.
     */
    public Vector toElements() {
        Vector ret = new Vector();

        // start marker
        writeMarkers(ret, "bellano.dwf.RLLine");

        // begin data
        ret.addElement(new DrawLineOpCode(
                new Point[]{start, end}));

        // end marker
        ret.addElement(new CommentOpCode("bellano.dwf.RLLine_END"));

        return ret;
    }

    /**
     * Extracts the shape data from a Vector of DWFElement objects.
     * It does some basic checking to ensure that the DWF data stream
     * looks like a line shape.
     *
     * @param elements - a vector with DWFElement objects in the DWF specific format.
     * @throws ShapeParseException if the element Vector does not contain a valid representation of this shape.
     */
    public void fromElements(Vector elements) throws ShapeParseException {
        int index = -1;

        // simple checking
        validate(elements, 5, "bellano.dwf.RLLine");

        // check optional markers
        if (elements.elementAt(3) instanceof DrawLineOpCode)
            index = 3;
        else if (elements.elementAt(4) instanceof DrawLineOpCode)
            index = 4;

        // The line data may sit at index 3 or 4; anything else there is rejected.
        if (index == -1)
            throw new ShapeParseException();

        // get the DrawLineOpCode
        DrawLineOpCode oc = (DrawLineOpCode) elements.elementAt(index);

        // check correctness
        if (oc.getPointCount() != 2)
            throw new ShapeParseException();

        Point[] points = oc.getPoints();
        // The parsed Point objects replace the fields instead of being copied into them, unlike in
        // setStart and setEnd.
        start = points[0];
        end = points[1];
    }
}
