package com.bellano.redline;

import com.bellano.dwf.SetFillModeOpCode;
import com.bellano.dwf.DrawLineOpCode;
import com.bellano.dwf.DrawPolylineOpCode;
import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Implementation of an arrow shape.
 * @see com.bellano.redline.RedLineShape for detailed description
 */
public class RedlineArrow extends RedLineShape {

    /**
     * The starting point of the arrow.
     */
    protected Point startPoint = new Point(0,0);

    /**
     * The end point of the arrow.
     */
    protected Point endPoint = new Point(0,0);

    /**
     * The length of the arrow head in world coordinates. The default value is 12.
     */
    protected int arrowHeadLength = 12;
    // Arrow opening in degrees
    protected int arrowHeadAngle = 15;

    /**
     * Creates a new arrow shape.
     * @param parent The containing layer.
     */
    public RedlineArrow(RedlineLayer parent) {
        super(parent);
    }

    /**
     * Initialize the start point for the arrow shape.
     * @param at The logical coordinates of the starting point.
     */
    public void setStartPoint(Point at) {
        if (at == null) throw new IllegalArgumentException("startPoint == null");
        // Coordinates are copied into the existing Point, so later changes to at do not move the
        // arrow.
        this.startPoint.setLocation(at);
    }

    /**
     * @return The logical coordinates of the end point.
     */
    public Point getEndPoint() {
        // Returns the field itself, so changing the result moves the end of the arrow.
        return this.endPoint;
    }

    /**
     * Initialize the end point for the arrow shape.
     * @param to The logical coordinates of the end point.
     */
    public void setEndPoint(Point to) {
        if (to == null) throw new IllegalArgumentException("endPoint == null");
        this.endPoint.setLocation(to);
    }

    /**
     * Sets the length of the arrowhead triangle.
     * @param length The new length in world coordinates.
     */
    public void setArrowHeadLength(int length) {
        this.arrowHeadLength = length;
    }

    /**
     * @return Always true because arrow shape is resizable.
     */
    public boolean isResizable() {
        return true;
    }

    /**
     * @return The bounding rectangle of this shape in world coordinates.
     */
    public DwfRectangle getBounds() {
        return DwfRectangle.ofPoints(this.startPoint, this.endPoint);
    }

    /**
     * Test if this shape can be selected with the mouse cursor.
     * @param p The current position of the cursor in world coordinates.
     * @return true if the arrow is close to the current mouse point.
     */
    public boolean containsPoint(Point p) {
        // Compute tolerance in world coordinates
        int tolerance = (int)(this.layer.getTolerance() / this.layer.getZoom());

        // Distance between mouse pointer and arrow
        double x1 = this.startPoint.x, y1 = this.startPoint.y;
        double x2 = this.endPoint.x, y2 = this.endPoint.y;

        double l2 = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
        // r is the projection of p onto the segment, with 0 at the start point and 1 at the end
        // point. For start (0,0), end (10,0) and p (4,3), r=0.4, the foot is (4,0) and the
        // distance is 3. An arrow of no length projects every point onto its start point.
        double r = (l2 == 0) ? 0 : ((y1-p.y) * (y1-y2) - (x1-p.x) * (x2-x1)) / (l2*l2);

        // Points beyond either end are rejected even when within tolerance of the extended line.
        if ((r < 0) || (r > 1))
            return false;

        double px = x1 + r * (x2 - x1);
        double py = y1 + r * (y2 - y1);

        // The distance is truncated to int before it is compared, so a gap of 2.9 counts as 2.
        int distance = (int)Math.sqrt(
                (p.x - px)*(p.x - px) + (p.y - py)*(p.y - py));
        return (distance <= tolerance);
    }

    /**
     * Search for handle marker to be resized.
     * If the shape is selected, then calls the base class implementation.
     * If it is highlighted, then search for the start point and the end point of the arrow.
     * @param at The current position of the mouse cursor in world coordinates.
     * @return The handle under the cursor,
     *         or null if no handle found under cursor.
     */
    public Handle hitTestHandle(final Point at) {

        if (this.selected)
            return super.hitTestHandle(at);

        if (this.highlighted) {
            int hs = (int)(RedLineShape.HANDLE_SIZE / this.layer.getZoom());
            // The start point is tested first, so it wins when both handles overlap.
            if (handleRect(this.startPoint,hs).contains(at))
                // Start point handle
                return new Handle(0);
            else if (handleRect(this.endPoint,hs).contains(at))
                // End point handle
                return new Handle(1);
        }
        return null;
    }

    /**
     * Moves the shape by the given offset in world coordinates.
     * @param offset The offset to move by.
     */
    public void moveBy(Point offset) {
        this.startPoint.translate(offset.x, offset.y);
        this.endPoint.translate(offset.x, offset.y);
    }

    /**
     * Resize shape by mouse.
     * If the shape is selected, then uses the base class implementation.
     * If it is highlighted, then uses the start and end points of the arrow as handles.
     * @param handleIndex The index of the handle returned by hitTestHandles() method.
     * @param to The position of the mouse pointer in world coordinates.
     */
    public void resizeHandle(int handleIndex, Point to) {
        // If the shape is selected use default resize mechanism
        if (this.selected)
            super.resizeHandle(handleIndex, to);
        else if (this.highlighted) {
            // Indices other than 0 and 1 are ignored.
            if (handleIndex==0)
                this.startPoint.setLocation(to);
            else if (handleIndex==1)
                this.endPoint.setLocation(to);
        }
    }

    /**
     * Moves the arrow shape to the given positon and scale it to the given dimensions.
     * @param newBounds The new position and size of the arrow.
     */
    public void setBounds(DwfRectangle newBounds) {
        // Keep the direction of the arrow
        if (this.startPoint.x < this.endPoint.x) {
            // Direction is preserved: the point that was further left takes x1. With equal x
            // values the start point takes x2. The same rule applies to y below.
            this.startPoint.x = newBounds.x1;
            this.endPoint.x = newBounds.x2;
        }
        else {
            this.startPoint.x = newBounds.x2;
            this.endPoint.x = newBounds.x1;
        }

        if (this.startPoint.y < this.endPoint.y) {
            this.startPoint.y = newBounds.y1;
            this.endPoint.y = newBounds.y2;
        }
        else {
            this.startPoint.y = newBounds.y2;
            this.endPoint.y = newBounds.y1;
        }
    }

    /**
     * Renders the shape on the screen.
     * The drawing is specified by two rectangles.The first rectangle is the current viewport
     * in world coordinates. The second one is the drawing area in screen coordinates.
     * @param g The graphics context to be used for drawing.
     * @param viewport The current viewport of the world coordinates.
     * @param display The drawing area of the component.
     * @param zoom The current zooming factor.
     */
    public void paint(Graphics g, DwfRectangle viewport, Rectangle display, double zoom) {

        // Screen positions
        Point s = new Point(display.x + (int)((this.startPoint.x-viewport.x1)*zoom),
                            display.y  + display.height - (int)((this.startPoint.y-viewport.y1)*zoom));
        Point e = new Point(display.x + (int)((this.endPoint.x-viewport.x1)*zoom),
                            display.y + display.height - (int)((this.endPoint.y-viewport.y1)*zoom));

        // The head is built in world units and then transformed, so it scales with the zoom. Its
        // length is 12 world units, not 12 pixels.
        Point[] arrow_pts = getArrowHeadPoints();

        Point[] arrow_polygon = new Point[3];
        for (int i = 0; i < 3; ++i) {
            arrow_polygon[i] = new Point(display.x + (int)((arrow_pts[i].x-viewport.x1)*zoom),
                                         display.y + display.height - (int)((arrow_pts[i].y-viewport.y1)*zoom));
        }

        // Draw the arrow
        g.setColor(this.strokeColor);
        g.drawLine(s.x, s.y, e.x, e.y);
        g.fillPolygon(new int[] {arrow_polygon[0].x, arrow_polygon[1].x, arrow_polygon[2].x},
                      new int[] {arrow_polygon[0].y, arrow_polygon[1].y, arrow_polygon[2].y}, 3);

        if (this.highlighted && !this.selected) {
            drawHandle(g, s, RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, e, RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
        }
        else if (this.selected)
            paintHandles(g, viewport, display, zoom);
    }

    /**
     * Converts the shape into a vector of DWF op-codes.
     * @return The list of DWF opcodes describing the shape.
     */
    public Vector toElements() {
        Vector result = new Vector();
        String a_id = "bellano.dwf.RLArrow";

        writeMarkers(result, a_id);
        Point[] arrow_points = getArrowHeadPoints();

        // The head length travels as a comment at index 3, which fromElements parses back.
        result.addElement(new CommentOpCode("ArrowHeadLength = " + this.arrowHeadLength));
        result.addElement(new DrawLineOpCode(new Point[] {this.startPoint, this.endPoint}));
        // Fill is enabled only for the head triangle and switched off after it.
        result.addElement(new SetFillModeOpCode(true));
        // Repeating the first vertex closes the triangle.
        result.addElement(new DrawPolylineOpCode(new Point[] {
                            arrow_points[0],
                            arrow_points[1],
                            arrow_points[2],
                            arrow_points[0]
                        }));
        result.addElement(new SetFillModeOpCode(false));
        result.addElement(new CommentOpCode(a_id + "_END"));
        return result;
    }

    /**
     * Reconstructs shape from a DWF opcode commands.
     * @param data A vector containing the DWF opcodes to be parsed.
     * @exception com.bellano.redline.ShapeParseException Thrown ifDWF opcodes cannot be parsed.
     */
    public void fromElements(Vector data) throws ShapeParseException {
        String a_id = "bellano.dwf.RLArrow";
        validate(data, 9, a_id);
        String headLengthPrefix = "ArrowHeadLength = ";

        // If element 3 is not a comment, the current head length is kept. A comment without the
        // prefix, or with anything but an integer after it, fails the parse.
        if (data.elementAt(3) instanceof CommentOpCode) {
            String triangle_prop = ((CommentOpCode)data.elementAt(3)).getComment();
            int j = triangle_prop.indexOf(headLengthPrefix);
            if (j == -1)
                throw new ShapeParseException();
            // Read length value
            try {
                this.arrowHeadLength = Integer.parseInt(triangle_prop.substring(j + headLengthPrefix.length()));
            }
            catch (NumberFormatException ex) {
                throw new ShapeParseException();
            }
        }

        DrawLineOpCode shaft = null;
        // The shaft line may be at index 4 or 5.
        if (data.elementAt(4) instanceof DrawLineOpCode)
            shaft = (DrawLineOpCode)data.elementAt(4);

        else if (data.elementAt(5) instanceof DrawLineOpCode)
            shaft = (DrawLineOpCode)data.elementAt(5);

        if (shaft != null) {
            // Reading arrow line
            if (shaft.getPointCount() != 2)
                throw new ShapeParseException();
            Point[] points = shaft.getPoints();
            // The fields are replaced with the op-code's Point objects. The angle is not stored
            // and keeps its current value.
            startPoint = points[0];
            endPoint = points[1];
        }
        else
            throw new ShapeParseException();
    }

    /**
     * Worker routine to compute the vertex points of the arrowhead triangle.
     * @return An array of points that specifies the triangle in world coordinates.
     */
    protected Point[] getArrowHeadPoints() {

        // Length of actual arrow line
        double l = Math.sqrt(((double)this.startPoint.x - this.endPoint.x)*
                            ((double)this.startPoint.x - this.endPoint.x) +
                            ((double)this.startPoint.y - this.endPoint.y)*
                            ((double)this.startPoint.y - this.endPoint.y));
        // (sn, cs) is the unit direction from the end to the start, which is the tip. For a
        // zero-length arrow both are NaN, (int)NaN is 0, and all three head points collapse onto
        // the start.
        double sn = (this.startPoint.y - this.endPoint.y)/l; // sine angle of line
        double cs = (this.startPoint.x - this.endPoint.x)/l; // cosine angle of line

        // Converts degrees to radians.
        double tangent = Math.tan(Math.PI / 180 * this.arrowHeadAngle);

        // The head extends from startPoint back toward endPoint. For start (100,0), end (0,0),
        // length 12 and angle 15, the base points are (88,3) and (88,-3).
        return new Point[] {
            this.startPoint, // Tip of the arrow
            new Point(this.startPoint.x-(int)(arrowHeadLength*(cs + sn * tangent)),
                this.startPoint.y-(int)(arrowHeadLength*(sn - cs * tangent))),
            new Point(this.startPoint.x-(int)(arrowHeadLength*(cs-sn * tangent)),
                this.startPoint.y-(int)(arrowHeadLength*(sn + cs * tangent)))
        };
    }
}
