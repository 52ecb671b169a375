package com.bellano.redline;

import com.bellano.dwf.BoundedOpCode;
import com.bellano.dwf.DrawPolylineOpCode;
import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Implementation of a rectangle shape.
 * @see com.bellano.redline.RedLineShape for detailed description
 */
public class RedlineRectangle extends RedLineShape {

    /**
     * The bounding rectangle of this shape.
     */
    protected DwfRectangle bounds = new DwfRectangle(0,0,0,0);

    /**
     * Creates a new RedlineRectangle.
     * @param parent The containing layer.
     */
    public RedlineRectangle(RedlineLayer parent) {
        super(parent);
    }

    /**
     * Set the boudning rectangle for this shape.
     * @param rect The new bounding rectangle.
     * @exception IllegalArgumentException Parameter rect shall not be null.
     */
    public void setRectangleBounds(DwfRectangle rect) {
        if (rect == null)
            throw new IllegalArgumentException("rectangle == null");
        // Stores the caller's rectangle itself. moveBy and resizing by the selected path may
        // change that object in place.
        this.bounds = rect;
    }

    /**
     * @return Always true because rectangle shape is resizable.
     */
    public boolean isResizable()
	{
        return true;
    }

    /**
     * @return The boundaries of this shape.
     */
    public DwfRectangle getBounds()
	{
        // Returns a new DwfRectangle so callers cannot change the shape through it.
        return new DwfRectangle(this.bounds);
    }

    /**
     * Test if this shape can be selected with the mouse cursor.
     * @param p The current position of the cursor in world coordinates.
     * @return true if the rectangle is close to the current mouse point.
     */
    public boolean containsPoint(Point p)
	{
        // Compute tolerance in world coordinates
        int tolerance = (int)(this.layer.getTolerance() / this.layer.getZoom());
        // A point selects the rectangle only in a band around the edges, inside ext_area but
        // outside int_area. Tolerance 6 gives 3 units either side of each edge, and an odd
        // tolerance loses its remainder.
        DwfRectangle ext_area = new DwfRectangle(this.bounds);
        DwfRectangle int_area = new DwfRectangle(this.bounds);
        ext_area.inflate(tolerance/2, tolerance/2);
        int_area.inflate(-tolerance/2, -tolerance/2);
        return (ext_area.contains(p) && !int_area.contains(p));
    }

    /**
     * Search for handle marker to be resized.
     * If the shape is selected, then uses the base class implementation.
     * If it is highlighted, then search for the corners of the bounding rectangle.
     * @param at The current position of the mouse cursor in world coordinates.
     * @return The handle under the cursor,
     *         or null if no handle selected.
     */
    public Handle hitTestHandle(final Point at) {

        // Selection takes precedence, and the corner handles are used only when the shape is
        // highlighted but not selected.
        if (this.selected)
            return super.hitTestHandle(at);

        if (this.highlighted) {

            // Handle size in screen pixels is converted to world units so the hit area matches the
            // drawn handle.
            int hs = (int)(RedLineShape.HANDLE_SIZE / this.layer.getZoom());
            // Corners are indexed 0 lower-left, 1 lower-right, 2 upper-right, 3 upper-left, and
            // the first match wins. resizeHandle relies on this numbering to pick which edges
            // move.
            if (handleRect(new Point(this.bounds.x1, this.bounds.y1),hs).contains(at))
                // Lower-left corner
                return new Handle(0);
            else if (handleRect(new Point(this.bounds.x2, this.bounds.y1),hs).contains(at))
                // Lower-right corner
                return new Handle(1);
            else if (handleRect(new Point(this.bounds.x2, this.bounds.y2),hs).contains(at))
                // Upper-right corner
                return new Handle(2);
            else if (handleRect(new Point(this.bounds.x1, this.bounds.y2),hs).contains(at))
                // Upper-left corner
                return new Handle(3);
        }
        return null;
    }

    /**
     * Moves the shape by the given offset in world coordinates.
     * @param offset The offset to move by.
     */
    public void moveBy(Point offset)
	{
        this.bounds.translate(offset.x, offset.y);
    }

    /**
     * Resize shape by mouse.
     * If the shape is selected, then uses the base class implementation.
     * If it is highlighted, then search for the corners of the bounding rectangle.
     * @param handleIndex The index of the handle returned by hitTestHandles() method.
     * @param to The position of the mouse pointer in world coordinates.
     */
    public void resizeHandle(int handleIndex, Point to)
	{
        // If the shape is selected use default resize mechanism
        if (this.selected)
            super.resizeHandle(handleIndex, to);

        else if (this.highlighted)
		{
            // The copy leaves bounds untouched if the result is rejected below.
            DwfRectangle area = new DwfRectangle(this.bounds);

            // Clamping stops an edge from crossing its opposite edge. With x1=0 and x2=100,
            // dragging the left handle to 150 gives x1=100, a zero width.
            if (handleIndex == 0 || handleIndex == 3)
                // left edge
                area.x1 = Math.min(this.bounds.x2, to.x);

            if (handleIndex == 1 || handleIndex == 2)
                // right edge
                area.x2 = Math.max(this.bounds.x1, to.x);

            if (handleIndex == 0 || handleIndex == 1)
                // lower edge
                area.y1 = Math.min(this.bounds.y2, to.y);

            if (handleIndex == 2 || handleIndex == 3)
                // upper edge
                area.y2 = Math.max(this.bounds.y1, to.y);

            // The new bounds are kept only when isEmpty() reports false, so a drag that collapses
            // the rectangle is ignored.
            if (!area.isEmpty())
                this.bounds = area;
        }
    }

    /**
     * Sets the bounding rectangle to a copy of the given one.
     * @param newBounds The new boundaries.
     */
    public void setBounds(DwfRectangle newBounds)
	{
        // Copies the argument, unlike setRectangleBounds.
        this.bounds = new DwfRectangle(newBounds);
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
    public void paint(Graphics g, DwfRectangle viewport, Rectangle display, double zoom)
	{
        Rectangle a_rect =
            new Rectangle(
                display.x + (int)Math.round(zoom*(this.bounds.x1 - viewport.x1)),
                display.y + display.height -
                            (int)Math.round(zoom*(this.bounds.y1 - viewport.y1)),
                (int)Math.round(zoom*this.bounds.getWidth()),
                (int)Math.round(zoom*this.bounds.getHeight()));

        // The y above is the screen position of world y1, the bottom edge. Subtracting the height
        // gives the top-left corner.
        a_rect.y -= a_rect.height;

        g.setColor(this.strokeColor);

        // A rectangle that rounds to zero pixels in one direction is drawn as a single line.
        if (a_rect.width == 0)
            // Draw a vertical line
            g.drawLine(a_rect.x, a_rect.y, a_rect.x, a_rect.y + a_rect.height);
        else if (a_rect.height == 0)
            // Draw a horizontal line
            g.drawLine(a_rect.x, a_rect.y, a_rect.x + a_rect.width, a_rect.y);
        else
            g.drawRect(a_rect.x, a_rect.y, a_rect.width, a_rect.height);

        if (this.highlighted && !this.selected) {
            // Handles go at the four screen corners at a fixed pixel size.
            drawHandle(g, new Point(a_rect.x, a_rect.y),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, new Point(a_rect.x + a_rect.width, a_rect.y),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, new Point(a_rect.x + a_rect.width, a_rect.y + a_rect.height),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
            drawHandle(g, new Point(a_rect.x, a_rect.y + a_rect.height),
                          RedLineShape.HANDLE_SIZE, this.selectedColor, Color.black);
        }
        else if (this.selected)
            paintHandles(g, viewport, display, zoom);
    }

    /**
     * Converts the shape into a vector of DWF op-codes.
     * @return The list of DWF opcodes describing the shape.
     */
	public Vector toElements()
	{
        Vector result = new Vector();
        // This id must match the one in fromElements and the "_END" comment.
        String a_id = "bellano.dwf.RLRectangle";
        writeMarkers(result, a_id);

        // The first and the last points are same cuz this is the closed path
        result.addElement(new DrawPolylineOpCode(new Point[] {
                        new Point(this.bounds.x1, this.bounds.y1),
                        new Point(this.bounds.x2, this.bounds.y1),
                        new Point(this.bounds.x2, this.bounds.y2),
                        new Point(this.bounds.x1, this.bounds.y2),
                        new Point(this.bounds.x1, this.bounds.y1)
                    }));

        result.addElement(new CommentOpCode(a_id + "_END"));
        return result;
    }

    /**
     * Reconstructs shape from a DWF opcode commands.
     * @param data A vector containing the DWF opcodes to be parsed.
     * @exception com.bellano.redline.ShapeParseException Thrown if DWF opcodes cannot be parsed.
     */
    public void fromElements(Vector data) throws ShapeParseException
	{
        String a_id = "bellano.dwf.RLRectangle";
        // The polyline may be at index 3 or 4.
        validate(data, 5, a_id);
        DrawPolylineOpCode plop = null;

        if (data.elementAt(3) instanceof DrawPolylineOpCode)
            plop = (DrawPolylineOpCode)data.elementAt(3);

        else if (data.elementAt(4) instanceof DrawPolylineOpCode)
            plop = (DrawPolylineOpCode)data.elementAt(4);

        // Any 5-point polyline is accepted, and only its bounding box is kept, so a shape that is
        // not a rectangle is squared off.
        if (plop != null && plop.getPointCount() == 5)
            // Reading up to bounding rectangle
            this.bounds = BoundedOpCode.computeBounds(plop.getPoints());
        else
            throw new ShapeParseException();
    }
}
