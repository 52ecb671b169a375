package com.bellano.redline;

import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * GroupShape is a collection of any type of shapes. It does not have any
 * drawable representation of its own but consists of individual shape
 * components already known by the Redline application.<br>
 *
 * @see RedLineShape
 */
public class GroupShape extends RedLineShape {
    /**
     * This list contains the shapes.<br>
     */
    private ArrayList shapes = new ArrayList();

    /**
     * Creates a group in the given layer.<br>
     *
     * @param layer - the containing layer.
     */
    public GroupShape(RedlineLayer layer) {
        super(layer);
    }

    /**
     * Count of individual shape components.<br>
     *
     * @return number of shape components.
     */
    public int count() {
        return shapes.size();
    }

    /**
     * Extracts one shape from the collection.<br>
     *
     * @param index - position (zero based) of the request shape.
     * @return a shape with the specified index.
     * @throws ArrayIndexOutOfBoundsException if the component is no valid index.
     */
    public RedLineShape getShape(int index) throws ArrayIndexOutOfBoundsException {
        return (RedLineShape) shapes.get(index);
    }

    /**
     * Adds a shape component to the collection.<br>
     *
     * @param shape - a shape to be inserted. Must be not null.
     * @throws IllegalArgumentException if shape is null.
     */
    public void addShape(RedLineShape shape) {
        if (shape == null)
            throw new IllegalArgumentException("Invalid shape.");

        // Members lose their own selection and highlight, so when painted they draw no handles of
        // their own.
        shape.setSelected(false);
        shape.setHighlighted(false);
        // Duplicates are not checked; a shape added twice is painted, moved and written twice.
        shapes.add(shape);
    }

    /**
     * Set the stroke color of the group and of all contained shapes.<br>
     *
     * @param c the new stroke color
     */
    public void setStrokeColor(Color c) {
        // Members added later keep their own color, since addShape does not apply the group's.
        super.setStrokeColor(c);
        Iterator iterator = shapes.iterator();
        while (iterator.hasNext()) {
            ((RedLineShape) iterator.next()).setStrokeColor(c);
        }
    }

    /**
     * @return a rectangle2 object that encloses the shape.<br>
     */
    public DwfRectangle getBounds() {
        // Seeded inverted so the first expandTo takes a member's bounds as they are. A group with
        // no members never expands the seed.
        DwfRectangle bounds = new DwfRectangle(
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE);

        RedLineShape shape;
        DwfRectangle memberBounds;
        Iterator iterator = shapes.iterator();
        while (iterator.hasNext()) {
            shape = (RedLineShape) iterator.next();
            // Members that return null bounds are skipped.
            if ((memberBounds = shape.getBounds()) != null)
                bounds.expandTo(memberBounds);
        }

        return bounds.isEmpty() ? null : bounds;
    }

    /**
     * Checks whether the shape contains a point.
     *
     * @param p a point to be examined. The coordinates are world's.
     * @return true if any of the contained shape contains the point.
     */
    public boolean containsPoint(Point p) {
        // if the point is within any of the components
        // then it is within the group
        Iterator iterator = shapes.iterator();
        while (iterator.hasNext()) {
            // Members are tested in insertion order and the first hit returns. An empty group
            // contains no point.
            if (((RedLineShape) iterator.next()).containsPoint(p))
                return true;
        }
        return false;
    }

    /**
     * Examines whether a resize handle contains a point.
     *
     * @param p is the point to be examined.
     * @return a RedLineShape.Handle object representing a HT_HANDLE if the
     * point is inside of a handle and null if the point is not
     * contained by any handle.
     */
    public Handle hitTestHandle(Point p) {
        // Only a selected group has handles; members are never tested.
        if (selected)
            return super.hitTestHandle(p);

        return null;
    }

    /**
     * Moves the group's components by the given offset.
     *
     * @param p an offset in world coordinates.
     */
    public void moveBy(Point p) {
        Iterator iterator = shapes.iterator();
        // The group has no position of its own, so moving it means moving every member by the same
        // offset.
        while (iterator.hasNext())
            ((RedLineShape) iterator.next()).moveBy(p);
    }

    /**
     * A change in shape's size resulting from the resizing of one point.
     *
     * @param index index of the point to be moved.
     * @param p     a new position for the current point in world coordinates.
     */
    public void resizeHandle(int index, Point p) {
        if (selected)
            super.resizeHandle(index, p);
    }

    /**
     * Set the component's bounding rectangle to the destination.
     * Nothing changes unless the new rectangle is wider and higher than
     * 10 units at the current zoom factor.
     *
     * @param rect a rectangle2 object that encloses the shape in world
     *             coordinates.
     */
    public void setBounds(DwfRectangle rect) {
        double zoomFactor = layer.getZoom();
        // The size limit is in screen pixels. For example, at zoom 0.5 both sides must exceed 20
        // world units.
        if (!((rect.getWidth() * zoomFactor) > 10 &&
                (rect.getHeight() * zoomFactor) > 10))
            return;
        DwfRectangle groupBounds = getBounds();
        DwfRectangle memberBounds;
        RedLineShape component;
        double scaleX = (double) rect.getWidth() / groupBounds.getWidth();
        double scaleY = (double) rect.getHeight() / groupBounds.getHeight();

        Iterator iterator = shapes.iterator();
        while (iterator.hasNext()) {
            component = (RedLineShape) iterator.next();
            memberBounds = component.getBounds();

            // Each member keeps its relative offset and is scaled per axis. For example, with a
            // group 0..100 wide mapped into 0..200, a member at 50 with width 20 becomes 100..140.
            double ratioX = (double) (memberBounds.x1 - groupBounds.x1) / groupBounds.getWidth();
            double ratioY = (double) (memberBounds.y1 - groupBounds.y1) / groupBounds.getHeight();

            DwfRectangle rc = new DwfRectangle(
                    rect.x1 + (int) (ratioX * rect.getWidth()),
                    rect.y1 + (int) (ratioY * rect.getHeight()),
                    rect.x1 + (int) (ratioX * rect.getWidth()) +
                            (int) (scaleX * memberBounds.getWidth()),
                    rect.y1 + (int) (ratioY * rect.getHeight()) +
                            (int) (scaleY * memberBounds.getHeight()));
            // Each member applies the rectangle by its own rules; a cloud, for instance, fits the
            // shorter side, so non-uniform scaling does not stretch every member.
            component.setBounds(rc);
        }
    }

    /**
     * Paint the shape into the Graphics
     * Context by painting each contained shape.
     *
     * @param g            a graphics context, <code>g</code>, to paint with.
     * @param canvasBounds is the drawing's bounding rectangle.
     * @param viewBounds   is the view's bounding rectangle, that enables
     *                     paint aware of the current view.
     * @param scaleFactor  represents the zoom factor.
     */
    public void paint(Graphics g, DwfRectangle canvasBounds, Rectangle viewBounds,
                      double scaleFactor) {
        RedLineShape shape;
        Iterator iterator = shapes.iterator();
        while (iterator.hasNext()) {
            shape = (RedLineShape) iterator.next();
            // Later members paint over earlier ones, and the group's handles come last, on top.
            shape.paint(g, canvasBounds, viewBounds, scaleFactor);
        }

        if (selected)
            paintHandles(g, canvasBounds, viewBounds, scaleFactor);
    }

    /**
     * A group of shapes is represented by any of each individual RedLines
     * as well. In the DWF archive it is represented as composition of differents
     * setting shapes. This method writes out
     * this DWF specific data stream representing the group.<br>
     *
     * @return a vector with DWFElement objects that represent the group.
     */
    public Vector toElements() {
        Iterator iterator;
        Vector shapeData, ret = new Vector();

        // start marker
        writeMarkers(ret, "bellano.dwf.RLGroup");

        // begin data
        iterator = shapes.iterator();
        while (iterator.hasNext()) {
            // Each member's full stream, markers included, is inlined between the group markers;
            // nested groups recurse.
            shapeData = ((RedLineShape) iterator.next()).toElements();
            for (int i = 0; i < shapeData.size(); i++)
                ret.addElement(shapeData.elementAt(i));
        }

        // end marker
        ret.addElement(new CommentOpCode("bellano.dwf.RLGroup_END"));

        return ret;
    }

    /**
     * Extracts the group data from a Vector of DWFElement objects.
     * It does some basic checking to ensure that the DWF data stream
     * looks like a group of shapes.
     *
     * @param elements - a vector with DWFElement objects in the DWF specific format.
     * @throws ShapeParseException if the element Vector does not contain a valid representation of this shape.
     */
    public void fromElements(Vector elements)
            throws ShapeParseException {
        Vector data;

        // The member range passed below starts at index 3 and leaves out the last element, the end
        // marker written by toElements.
        validate(elements, 3,
                "bellano.dwf.RLGroup");

        // allocate data from collected markers
        data = RedlineLayer.parseShapes(elements, 3,
                (elements.size() - 1 - 3),
                layer);

        // the contained shapes could not be parsed
        if (data == null)
            throw new ShapeParseException();

        // Parsed members are appended to any already present, and addShape clears their selection
        // and highlight.
        for (int i = 0; i < data.size(); i++)
            addShape((RedLineShape) data.elementAt(i));
    }
}
