package com.bellano.redline;

import com.bellano.dwf.DrawEllipseOpCode;
import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Implementation of an ellipse shape.
 * @see com.bellano.redline.RedLineShape for detailed description
 */
public class RedlineEllipse extends RedLineShape {

    /**
     * The bounding rectangle of the ellipse.
     */
    protected DwfRectangle bounds = new DwfRectangle(0,0,0,0);

    /**
     * Creates a new RedlineEllipse object associated with the given RedlineLayer.
     * @param parent The containing RedlineLayer object.
     */
    public RedlineEllipse(RedlineLayer parent) {
        super(parent);
    }

    /**
     * @return Always true because ellipse shape is resizable.
     */
    public boolean isResizable() {
        return true;
    }

    /**
     * @return The bounding rectangle of this shape in world coordinates.
     */
    public DwfRectangle getBounds() {
        // Returns a new DwfRectangle rather than the field, so changing the result does not move or
        // resize the ellipse.
        return new DwfRectangle(bounds);
    }

    /**
     * Sets the bounding rectangle of this shape.
     * @param bounds The new boundaries.
     */
    public void setEllipseBounds(DwfRectangle bounds) {
        if (bounds == null) throw new IllegalArgumentException("bounds == null");
        // Stores the caller's rectangle itself, unlike setBounds. A later moveBy translates that
        // same object in place.
        this.bounds = bounds;
    }

    /**
     * Test if this shape can be selected with the mouse cursor.
     * @param p The current position of the cursor in world coordinates.
     * @return true if the ellipse is close to the current mouse point.
     */
    public boolean containsPoint(Point p) {
        // The first operand is cast to double so the sum cannot overflow int and the half unit is
        // kept. For example, x1=0 and x2=5 give cx=2.5.
        double px = p.x,
               py = p.y,
               cx = ((double)this.bounds.x1 + this.bounds.x2) / 2,
               cy = ((double)this.bounds.y1 + this.bounds.y2) / 2;

        int asize;
	    // Stretches the coordinate along the shorter axis so the ellipse becomes a circle whose
	    // radius is half the longer side. With width 200 and height 100, py is scaled by 2 about
	    // cy, and the top point (cx, cy+50) maps to distance 100, which equals asize.
	    if (this.bounds.getWidth() > this.bounds.getHeight()) {
            py = cy + (double)this.bounds.getWidth()/this.bounds.getHeight() * (py - cy);
            asize = (int)(this.bounds.getWidth()/2);
        }
        else {
            px = cx + (double)this.bounds.getHeight()/this.bounds.getWidth() * (px - cx);
            asize = (int)(this.bounds.getHeight()/2);
        }

        // Distance from center
        int distance = (int)Math.sqrt(((px - cx)*(px - cx) + (py - cy)*(py - cy)));

        // Allowable tolerance
        int tolerance = (int)(this.layer.getTolerance() / this.layer.getZoom());

        // Only a ring around the outline selects the shape; the interior does not. The lower bound
        // is inclusive and the upper bound exclusive.
        return (asize - tolerance <= distance &&
                distance < asize + tolerance);
    }

    /**
     * Search for handle marker to be resized.
     * If the shape is selected, then uses the base class implementation.
     * If it is highlighted, then search for the middle points of bounding rectangle edges.
     * @param at The current position of the mouse cursor in world coordinates.
     * @return The handle under the cursor,
     *         or null if no handle selected.
     */
    public Handle hitTestHandle(final Point at) {
        // Selection takes precedence over highlighting, and the base class handles are used
        // instead of the four edge midpoints.
        if (this.selected) {
            return super.hitTestHandle(at);
        }

	    if (this.highlighted) {
            // Handle size is given in screen pixels, so it is divided by the zoom to hit-test in
            // world units. The on-screen handle and the hit area then have the same size.
            int hs = (int)(RedLineShape.HANDLE_SIZE / this.layer.getZoom());
            int xc = (this.bounds.x1 + this.bounds.x2)/2;
            int yc = (this.bounds.y1 + this.bounds.y2)/2;
            // Handles are tested in the order left 0, upper 1 (y2), right 2, lower 3, and the
            // first match wins when handles overlap. These indices must match the switch in
            // resizeHandle.
            if (handleRect(new Point(this.bounds.x1, yc),hs).contains(at)) {
                // Left handle snap point
                return new Handle(0);
            }
            else if (handleRect(new Point(xc, this.bounds.y2),hs).contains(at)) {
                // Upper handle
                return new Handle(1);
            }
            else if (handleRect(new Point(this.bounds.x2, yc),hs).contains(at)) {
                // Right handle
                return new Handle(2);
            }
            else if (handleRect(new Point(xc, this.bounds.y1),hs).contains(at)) {
                // Lower handle
                return new Handle(3);
            }
	    }

        return null;
    }

    /**
     * Moves the shape by the given offset in world coordinates.
     * @param offset The offset to move by.
     */
    public void moveBy(Point offset) {
        this.bounds.translate(offset.x, offset.y);
    }

    /**
     * Resize shape by mouse.
     * If the shape is selected, then uses the base class implementation.
     * If it is highlighted, then search for the corresponding middle points of bounding rectangle edges.
     * @param handleIndex The index of the handle returned by hitTestHandles() method.
     * @param to The position of the mouse pointer in world coordinates.
     */
    public void resizeHandle(int handleIndex, Point to) {
        // If the shape is selected use default resize mechanism
        if (this.selected)
            super.resizeHandle(handleIndex, to);
        else if (this.highlighted) {

            // Resizing is symmetric about the integer centre, so dragging one side moves the
            // opposite side as well.
            int x1 = this.bounds.x1;
            int x2 = this.bounds.x2;
            int y1 = this.bounds.y1;
            int y2 = this.bounds.y2;
            int xc = (x1+x2)/2;
            int yc = (y1+y2)/2;

            // Handle the resize
            switch (handleIndex) {
                case 0:
                    // Dragging right of the centre clamps hwd to 0, and the check below then
                    // rejects the result. With x1=0, x2=100 and to.x=20, hwd=30 gives x1=20 and
                    // x2=80.
                    int hwd = xc - Math.min(xc, to.x);
                    x1 = xc - hwd;
                    x2 = xc + hwd;
                    break;
                case 1:
                    int vrd = Math.max(yc, to.y)-yc;
                    y1 = yc - vrd;
                    y2 = yc + vrd;
                    break;
                case 2:
                    hwd = Math.max(xc, to.x)-xc;
                    x1 = xc - hwd;
                    x2 = xc + hwd;
                    break;
                case 3:
                    vrd = yc - Math.min(yc, to.y);
                    y1 = yc - vrd;
                    y2 = yc + vrd;
                    break;
            }
            // Zero-size results are discarded. An index outside 0..3 rebuilds the same rectangle.
            if (x1 < x2 && y1 < y2)
                this.bounds = new DwfRectangle(x1, y1, x2, y2);
        }
    }

    /**
     * Sets the bounding rectangle to a copy of the given one.
     * @param newBounds The new boundaries.
     */
    public void setBounds(DwfRectangle newBounds) {
        // Copies the argument, so later changes to newBounds do not affect the shape.
        bounds = new DwfRectangle(newBounds);
    }

    /**
     * Renders the shape on the screen.
     * @param g The graphics context to be used for drawing.
     * @param viewport The current viewport of the world coordinates.
     * @param display The drawing area of the component.
     * @param zoom The current zooming factor.
     */
    public void paint(Graphics g, DwfRectangle viewport, Rectangle display, double zoom) {

        Rectangle a_rect = new Rectangle();

        a_rect.x = display.x + (int)Math.round(zoom*(this.bounds.x1 - viewport.x1));
        // World y grows upward and screen y grows downward, so y is measured up from the bottom
        // edge of the display.
        a_rect.y = display.y + display.height - (int)Math.round(zoom*(this.bounds.y1 - viewport.y1));
        a_rect.width = (int)Math.round(this.bounds.getWidth()*zoom);
        a_rect.height = (int)Math.round(this.bounds.getHeight()*zoom);
        // a_rect.y was the screen position of world y1, the bottom edge. Moving up by the height
        // gives the top-left corner that drawOval expects. With display height 300, zoom 2, y1=10
        // and height 20, y goes 280 → 240.
        a_rect.y -= a_rect.height;

        g.setColor(this.strokeColor);
        g.drawOval(a_rect.x, a_rect.y, a_rect.width, a_rect.height);

        if (this.highlighted && !this.selected) {
            // Draw handles at the middle points of the edges
            drawHandle(g, new Point(a_rect.x, a_rect.y + (a_rect.height + 1) / 2),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, new Point(a_rect.x + (a_rect.width + 1) / 2, a_rect.y + a_rect.height),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, new Point(a_rect.x + a_rect.width, a_rect.y + (a_rect.height + 1) / 2),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, new Point(a_rect.x + (a_rect.width + 1) / 2, a_rect.y),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
        }
        else if (this.selected) {
            paintHandles(g, viewport, display, zoom);
        }

    }

    /**
     * Converts the shape into a vector of DWF op-codes.
     * @return The list of DWF opcodes describing the shape.
     */
    public Vector toElements() {
        Vector result = new Vector();
        // This id must match the one in fromElements and the "_END" comment.
        String a_id = "bellano.dwf.RLEllipse";
        writeMarkers(result, a_id);
        // Centre and radii use integer division, so an odd width or height loses one unit on a
        // save and load. A width of 101 becomes a radius of 50.
        result.addElement(new DrawEllipseOpCode(new Point((this.bounds.x1 + this.bounds.x2)/2, (this.bounds.y1 + this.bounds.y2)/2),
                                                (int)(this.bounds.getWidth()/2), (int)(this.bounds.getHeight()/2)));
        result.addElement(new CommentOpCode(a_id + "_END"));
        return result;
    }

    /**
     * Reconstructs shape from a DWF opcode commands.
     * @param data A vector containing the DWF opcodes to be parsed.
     */
    public void fromElements(Vector data) throws ShapeParseException {
        String a_id = "bellano.dwf.RLEllipse";
        validate(data, 5, a_id);
        // The ellipse op-code must sit at index 3, after the elements written by writeMarkers.
        if (!(data.elementAt(3) instanceof DrawEllipseOpCode))
            throw new ShapeParseException();
         // Read parameters
        DrawEllipseOpCode op = (DrawEllipseOpCode)data.elementAt(3);
        Point center = op.getCenter();
        int vradius = op.getVRadius(),
            hradius = op.getHRadius();

        this.bounds = new DwfRectangle(center.x - hradius, center.y - vradius,
                                       center.x + hradius, center.y + vradius);
    }

}
