package com.bellano.redline;

import com.bellano.dwf.BoundedOpCode;
import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DrawPolylineOpCode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/** A sequence of line segments. */
public class Polyline extends RedLineShape {

    /**
     * Points in layer coordinates.
     */
    protected Vector points = new Vector();
    
    public Polyline(final RedlineLayer layer) {
        super(layer);
    }
    
    public int getPointCount() {
        return this.points.size();
    }

    /**
     * Stores the given Point object itself. moveBy and resizeHandle change it in place, so the
     * caller's object moves too.
     */
    public void addPoint(Point point) {
        if (point == null) {
            throw new IllegalArgumentException("point == null");
        }
        this.points.addElement(point);
    }
    
    public void removeLastPoint() {
        // Does nothing on an empty polyline.
        if (this.points.size() > 0) {
            this.points.removeElementAt(this.points.size() - 1);
        }
    } 

    /**
     * @return true
     */
    public boolean isResizable() {
        return true;
    }
    
    /**
     * @return bounds of polyline or null if there are no points
     */
    public com.bellano.dwf.DwfRectangle getBounds() {
        // Returns null for an empty polyline, and callers must allow for it.
        if (this.points.isEmpty()) {
            return null;
        }
        else {
            Point[] points = new Point[this.points.size()];
            this.points.copyInto(points);
            return BoundedOpCode.computeBounds(points);
        }
    }
    
    /**
     * @return true if point is inside bounding rectangle; a polyline without points contains none
     */
    public boolean containsPoint(Point point) {
        return !this.points.isEmpty() && getBounds().contains(point);
    }
    
    /**
     * @param pointInLayer in layer coordinates
     * @return the handle of the vertex that is hit, or null
     */
    public Handle hitTestHandle(Point pointInLayer) {
        // Selection takes precedence over highlighting here. A selected polyline offers its
        // overall handles, a highlighted one its vertices.
        if (selected) {
            return super.hitTestHandle(pointInLayer);
        }
        else if (this.highlighted) {
            // Convert the handle size from pixels to layer units.
            final int handleSize =
                (int)(RedLineShape.HANDLE_SIZE / this.layer.getZoom());
            // Example: a size of 8 px at scale 2 gives 4 layer units.
            for (int j = 0; j < this.points.size(); j++) {
                if (handleRect((Point)this.points.elementAt(j),
                               handleSize).contains(pointInLayer)) {
                    Handle handle = new Handle();
                    // The index is the vertex position, which resizeHandle uses to move that
                    // vertex.
                    handle.index = j;
                    handle.kind = 2;
                    return handle;
                }
            }
            return null;
        }
        else {
            return null;
        }
    }
    
    /**
     * Moves every point by the offset.
     * @param offsetInLayer change in x and y position
     */
    public void moveBy(Point offsetInLayer) {
        for (int i = 0; i < this.points.size(); i++) {
            Point point = (Point)this.points.elementAt(i);
            point.translate(offsetInLayer.x, offsetInLayer.y);
        }
    }

    /**
     * @param indexRank index of the point to move
     * @param pointInLayer new vertex location in layer coordinates
     */
    public void resizeHandle(int indexRank, Point pointInLayer) {
        if (selected) {
            super.resizeHandle(indexRank, pointInLayer);
        }
        else if (this.highlighted) {
            // Indices out of range are ignored.
            if (indexRank >= 0 && indexRank < this.points.size()) {
                ((Point)this.points.elementAt(indexRank)).setLocation(pointInLayer);
            }
        }
    }
    
    /**
     * Scales the points into the given bounds, if the bounds are more than
     * 10 pixels wide and high.
     * @param boundsInLayer bounds to change the shape against
     */
    public void setBounds(com.bellano.dwf.DwfRectangle boundsInLayer) {
        double pixelsPerLayerUnit = this.layer.getZoom();
        // If either side is 10 pixels or less at the layer scale, the resize is ignored.
        if (boundsInLayer.getWidth() * pixelsPerLayerUnit > 10 &&
            boundsInLayer.getHeight() * pixelsPerLayerUnit > 10) {
            com.bellano.dwf.DwfRectangle oldBounds = getBounds();
            double sizeRatioX = (double)boundsInLayer.getWidth() / (double)oldBounds.getWidth();
            double sizeRatioY = (double)boundsInLayer.getHeight() / (double)oldBounds.getHeight();
            for (int i = 0; i < this.points.size(); i++) {
                Point point = (Point)this.points.elementAt(i);
                // Points are scaled about the old bounds' corner. Example: old x 0..100, new x
                // 50..250 gives ratio 2, so x 30 becomes 110.
                point.x = boundsInLayer.x1 + (int)(sizeRatioX * (point.x - oldBounds.x1));
                point.y = boundsInLayer.y1 + (int)(sizeRatioY * (point.y - oldBounds.y1));
            }
        }
    }

    /**
     * Paint shape using screen coordinates, then draw the handles if selected.
     */
    public void paint(Graphics offscreen, com.bellano.dwf.DwfRectangle redlineBounds,
                            Rectangle imageBounds, double pixelsPerLayerUnit) {
        Point[] imagePoints = new Point[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            Point point = (Point)this.points.elementAt(i);
            imagePoints[i] = new Point(0, 0);
            imagePoints[i].x = imageBounds.x +
                (int)Math.round(pixelsPerLayerUnit *
                                (point.x - redlineBounds.x1));
            // y is flipped because layer y grows upward and image y grows downward.
            imagePoints[i].y = imageBounds.y + imageBounds.height -
                (int)Math.round(pixelsPerLayerUnit *
                                 (point.y - redlineBounds.y1));
        }
        offscreen.setColor(this.strokeColor);
        // A single point draws no segment.
        for (int i = 0; i < imagePoints.length - 1; i++) {
            offscreen.drawLine(imagePoints[i].x, imagePoints[i].y,
                            imagePoints[i + 1].x, imagePoints[i + 1].y);
        }

        // When highlighted but not selected, as in hitTestHandle, vertex handles are drawn at each
        // point instead of the shape's handles.
        if (this.highlighted && !this.selected) {
            for (int i = 0; i < imagePoints.length; i++) {
                RedLineShape.drawHandle(offscreen, imagePoints[i],
                               RedLineShape.HANDLE_SIZE,
                               this.selectedColor, Color.black);
            }
        }
        else if (this.selected) {
            paintHandles(offscreen, redlineBounds, imageBounds, pixelsPerLayerUnit);
        }
    }

    public Vector toElements() {
        Vector elements = new Vector();
        writeMarkers(elements, "bellano.dwf.RLFreehandPolyline");
        // Convert the vector into an array of at least two points.
        Point[] polyPoints = new Point[(this.points.size() > 1 ? this.points.size() : 2)];
        for (int i = 0; i < this.points.size(); i++) {
            // The stored Point objects themselves are written.
            polyPoints[i] = (Point)this.points.elementAt(i);
        }
        // A single point is written twice.
        if (this.points.size() == 1) {
            // A copy, so the two entries are separate objects.
            polyPoints[1] = new Point(polyPoints[0]);
        }
        elements.addElement(new DrawPolylineOpCode(polyPoints));
        elements.addElement(new CommentOpCode("bellano.dwf.RLFreehandPolyline_END"));
        return elements;
    }

    public void fromElements(Vector elements) throws ShapeParseException {
        validate(elements, 2 + 3, "bellano.dwf.RLFreehandPolyline");
        int acceptedPolylineOp = -1;
        // The polyline opcode is accepted at index 3 or 4.
        if (elements.elementAt(3) instanceof DrawPolylineOpCode) {
            acceptedPolylineOp = 3;
        }
        else if (elements.elementAt(4) instanceof DrawPolylineOpCode) {
            acceptedPolylineOp = 4;
        }
        if (acceptedPolylineOp != -1) {
            Point[] drawnPoints =
                ((DrawPolylineOpCode)elements.elementAt(acceptedPolylineOp)).getPoints();
            // Points are added after any already held, and they are the opcode's own Point
            // objects.
            for (int i = 0; i < drawnPoints.length; i++) {
                this.points.addElement(drawnPoints[i]);
            }
        }
        else {
            throw new ShapeParseException();            
        }
        return;
    }
}
