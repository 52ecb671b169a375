/*
 * Holds an integer axis-aligned rectangle as two corners, (x1,y1) and (x2,y2), in public mutable
 * fields. The constructors put point pairs in order or round a Rectangle2D. The mutators grow or
 * move the rectangle in place, while intersection and union return new instances. Width and height
 * are computed in long so that spans near the int limits don't overflow, and inflate clamps its
 * results back into int through setClamped.
 */
package com.bellano.dwf;

import java.awt.Point;

public class DwfRectangle {
    /**
     * x1,y1 is treated as the lower corner and x2,y2 as the upper one, but only the Point
     * constructor and ofPoints put them in order; the other constructors store values as given.
     */
    public int x1, y1, x2, y2;

    public DwfRectangle() {
    }

    public DwfRectangle(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Creates a new rectangle that is the smallest rectangle that can contain
     * both of the given points.
     */
    public DwfRectangle(Point p1, Point p2) {
        x1 = Math.min(p1.x, p2.x);
        x2 = Math.max(p1.x, p2.x);
        y1 = Math.min(p1.y, p2.y);
        y2 = Math.max(p1.y, p2.y);
    }

    public DwfRectangle(java.awt.geom.Rectangle2D rect) {
        // Each edge is rounded separately, so x=0.4 with width 0.4 gives x1=0 and x2=1.
        x1 = (int)Math.round(rect.getX());
        y1 = (int)Math.round(rect.getY());
        x2 = (int)Math.round(rect.getX() + rect.getWidth());
        y2 = (int)Math.round(rect.getY() + rect.getHeight());
    }

    public DwfRectangle(DwfRectangle rect) {
        x1 = rect.x1;
        y1 = rect.y1;
        x2 = rect.x2;
        y2 = rect.y2;
    }

    public void includePoint(Point p) {
        includeXY(p.x, p.y);
    }

    /**
     * Moves an edge only when the point lies beyond it, so a point already inside leaves the
     * rectangle unchanged.
     */
    public void includeXY(int x,int y) {
        x1 = Math.min(x1, x);
        y1 = Math.min(y1, y);
        x2 = Math.max(x2, x);
        y2 = Math.max(y2, y);
    }

    public void expandTo(DwfRectangle r) {
        x1 = Math.min(x1, r.x1);
        y1 = Math.min(y1, r.y1);
        x2 = Math.max(x2, r.x2);
        y2 = Math.max(y2, r.y2);
    }

    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    public boolean contains(int x,int y) {
        // Edges are inclusive: for 0,0,10,10 the point (10,10) is contained.
        return x1 <= x && y1 <= y && x <= x2 && y <= y2;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DwfRectangle))
            return false;

        DwfRectangle r = (DwfRectangle)o;
        return (x1 == r.x1 && y1 == r.y1 && x2 == r.x2 && y2 == r.y2);
    }

    public long getWidth() {
        // The subtraction is done in long, so x1=-2^31 and x2=2^31-1 give 4294967295 instead of
        // wrapping; an inverted rectangle reports 0.
        return Math.max((long)x2 - (long)x1, 0L);
    }

    public long getHeight() {
        return Math.max((long)y2 - (long)y1, 0L);
    }

    /**
     * Enlarges the boundings of the rectangle while the center of the rectangle
     * remains constant.
     */
    public void inflate(int dx, int dy) {
        // Coordinates are widened to long before adding, then setClamped pins any result outside
        // the int range; a negative dx or dy shrinks the rectangle instead.
        setClamped((long)x1 - dx, (long)y1 - dy, (long)x2 + dx, (long)y2 + dy);
    }

    public DwfRectangle intersection(DwfRectangle r) {
        // Disjoint inputs give x1 > x2 or y1 > y2, which isEmpty reports as empty.
        return new DwfRectangle(Math.max(x1, r.x1), Math.max(y1, r.y1),
                                Math.min(x2, r.x2), Math.min(y2, r.y2));
    }

    public boolean intersects(DwfRectangle r) {
        // The comparisons are strict, so rectangles that only share an edge, such as 0..10 and
        // 10..20, don't intersect, although contains treats edges as inside.
        return x1 < r.x2 && y1 < r.y2 && x2 > r.x1 && y2 > r.y1;
    }

    public boolean isEmpty() {
        // Zero width or height also counts as empty.
        return x1 >= x2 || y1 >= y2;
    }

    public void translate(int x,int y) {
        x1 += x;
        y1 += y;
        x2 += x;
        y2 += y;
    }

    public void moveTo(int x1, int y1) {
        // x2 and y2 are shifted by the offset before x1 and y1 are overwritten, which keeps the
        // size; overwriting first would lose the old origin.
        x2 = x2 + (x1 - this.x1);
        y2 = y2 + (y1 - this.y1);
        this.x1 = x1;
        this.y1 = y1;
    }

    public String toString() {
        return "DWFRectangle : [x1 = " + x1 + " y1 = " + y1 + " x2 = " + x2
               + " y2 = " + y2 + "]";
    }

    public DwfRectangle union(DwfRectangle r) {
        return new DwfRectangle(Math.min(x1, r.x1), Math.min(y1, r.y1),
                                Math.max(x2, r.x2), Math.max(y2, r.y2));
    }

    // Stores the coordinates, clamped to the int range
    protected void setClamped(long x1, long y1, long x2, long y2) {
        // A value below Integer.MIN_VALUE becomes MIN_VALUE and one above MAX_VALUE becomes
        // MAX_VALUE before the cast, instead of wrapping.
        this.x1 = (int)((x1 < 0) ? Math.max(x1, Integer.MIN_VALUE)
                        : Math.min(x1, Integer.MAX_VALUE));
        this.y1 = (int)((y1 < 0) ? Math.max(y1, Integer.MIN_VALUE)
                        : Math.min(y1, Integer.MAX_VALUE));
        this.x2 = (int)((x2 < 0) ? Math.max(x2, Integer.MIN_VALUE)
                        : Math.min(x2, Integer.MAX_VALUE));
        this.y2 = (int)((y2 < 0) ? Math.max(y2, Integer.MIN_VALUE)
                        : Math.min(y2, Integer.MAX_VALUE));
    }

    /**
     * Gives the same corners as the two-Point constructor.
     */
    public static final DwfRectangle ofPoints(Point a, Point b) {
        return new DwfRectangle(Math.min(a.x, b.x), Math.min(a.y, b.y),
                                Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

}
