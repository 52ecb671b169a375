/*
 * Holds a polyline as two parallel coordinate arrays and moves it between three encodings: ASCII
 * 'P', binary 'p' with full points, and binary 0x10 with short points. parse picks the encoding
 * from the first byte. write picks ASCII or one of the binary forms from the format and from
 * whether the deltas fit. computeBounds fills the inherited bounds, and render culls against those
 * bounds, then draws or fills through the context's Graphics. Binary writing depends on the
 * writer's current point, which a SetCurrentPointOpCode may move first.
 */
package com.bellano.dwf;

import java.awt.Point;

/**
 * <p>
 * This opcode describes a list of coordinate pairs that are drawn as a polyline, or filled as a polygon
 * while filling is enabled.
 * </p>
 */
public class DrawPolylineOpCode
        extends BoundedOpCode {
    /**
     * xs[i] and ys[i] form point i; both arrays are replaced together and share a length, and both
     * stay null until points are set or parsed.
     */
    private int[] xs;
    private int[] ys;

    /**
     * <p>
     * Creates an empty opcode.
     * </p>
     */
    public DrawPolylineOpCode() {
    }

    /**
     * <p>
     * Creates an opcode that describes a polyline with the specified <code>points</code>.
     * </p>
     *
     * @param points the polyline coordinates
     */
    public DrawPolylineOpCode(Point[] points) {
        setPoints(points);
    }

    /**
     * <p>
     * Returns the number of points describing the polyline.
     * </p>
     *
     * @return the number of points describing the polyline.
     * @see #getPoints()
     */
    public final int getPointCount() {
        return xs == null ? 0 : xs.length;
    }

    /**
     * <p>
     * Returns the coordinates describing the polyline.
     * </p>
     *
     * @return the polyline coordinates
     * @see #setPoints(Point[])
     * @see #getPointCount()
     */
    public final Point[] getPoints() {
        // Returns null rather than an empty array when no points are held; each call builds new
        // Point objects, so changing them does not alter the opcode.
        if (xs == null) {
            return null;
        }

        Point[] points = new Point[xs.length];

        for (int c = 0; c < points.length; c++) {
            points[c] = new Point(xs[c], ys[c]);
        }

        return points;
    }

    /**
     * <p>
     * Sets the coordinates describing the polyline.
     * </p>
     *
     * @param points the polyline coordinates
     * @see #getPoints()
     * @see #getPointCount()
     */
    public final void setPoints(Point[] points) {
        // A null or empty array is ignored and any points already held are kept, so an empty
        // polyline cannot be set this way.
        if (points == null || points.length == 0) {
            return;
        }

        xs = new int[points.length];
        ys = new int[points.length];

        for (int c = 0; c < points.length; c++) {
            xs[c] = points[c].x;
            ys[c] = points[c].y;
        }
    }

    public void parse(DwfInputStream in)
            throws DwfException {
        int next;

        // The opcode byte is read here, so the stream must sit on it; each case reads a count,
        // rejects a negative one, then fills freshly sized arrays.
        switch (next = in.readByte()) {
            case 0x50: // 'P'
                int skip = in.skipWhitespace();

                if (skip == 0) {
                    throw new DwfException("DrawPolylineOpCode : expected white space(s)");
                }

                // In the ASCII form the count is decimal text that follows the required
                // whitespace, and that many points come after it.
                int npts = in.readInt();
                checkPointCount(npts);
                xs = new int[npts];
                ys = new int[npts];
                in.readPointListAscii(npts, xs, ys);
                break;

            case 0x70: // 'p'
                npts = in.readOpCode();
                checkPointCount(npts);
                xs = new int[npts];
                ys = new int[npts];
                in.readLongPointList(npts, xs, ys);
                break;

            case 0x10: // binary opcode
                npts = in.readOpCode();
                checkPointCount(npts);
                xs = new int[npts];
                ys = new int[npts];
                in.readShortPointList(npts, xs, ys);
                break;

            default:
                throw new DwfException("DrawPolylineOpCode : unexpected token '" + (char) next + "'");
        }
    }

    public void write(DwfWriter out, int format)
            throws DwfException {
        if (xs == null) {
            return;
        }

        switch (format) {
            case 1: // binary
                // The 0x10 form is chosen only when fitsDeltaRange accepts the whole list;
                // otherwise the long 'p' form is used.
                boolean fitsShort = out.fitsDeltaRange(null, xs.length, xs, ys);
                Point curPoint = out.getCurrentPoint();

                // The short form also needs the first vertex within short range of the writer's
                // current point; when it is not, a SetCurrentPointOpCode is emitted first to move
                // the current point onto that vertex.
                if (fitsShort && (!DwfWriter.isShortRange(curPoint.x - xs[0]) || !DwfWriter.isShortRange(curPoint.y - ys[0]))) {
                    new SetCurrentPointOpCode(xs[0], ys[0]).write(out, format);
                }

                out.writeByte(fitsShort ? 0x10 : 0x70);
                out.writeOpCode(xs.length);

                if (fitsShort) {
                    out.writeDeltaPointShortList(xs.length, xs, ys);
                } else {
                    out.writeDeltaPointList(xs.length, xs, ys);
                }
                break;

            case 0: // ASCII
                // ASCII output is a tab, 'P', a space, the point count and then the point list;
                // formats other than 0 and 1 write nothing.
                out.writeTab();
                out.writeByte(0x50);
                out.writeByte(0x20);
                out.writeIntegerText(xs.length);
                out.writePointList(xs.length, xs, ys);
                break;
        }
    }

    public void computeBounds(RenderContext context) {
        if (xs != null) {
            // Leaves bounds null when there are no points, and render then does no culling.
            bounds = BoundedOpCode.computeBounds(xs.length, xs, ys);
        }
    }

    /**
     * Screen-coordinate buffers shared by every instance; they grow to fit the longest polyline
     * rendered so far and never shrink, so only the first xs.length entries hold the current
     * points.
     */
    static int[] scratchX;
    static int[] scratchY;

    public void render(RenderContext context) {
        // Nothing is drawn when the context or layer is hidden, or when computed bounds miss the
        // view; while bounds are still null the polyline is always drawn.
        if (!(context.visible && context.layerVisible) || bounds != null && !context.viewBounds.intersects(bounds)) {
            return;
        }

        if (xs != null) {
            if (scratchX == null || scratchX.length < xs.length) {
                scratchX = new int[xs.length];
                scratchY = new int[xs.length];
            }

            for (int c = 0; c < xs.length; c++) {
                // Drawing units map to screen by scale plus origin, with y flipped: origin
                // (10,200), scale 0.5 and point (100,100) give (60,150); the int cast truncates
                // toward zero.
                scratchX[c] = context.originX + (int) (context.scale * xs[c]);
                scratchY[c] = context.originY - (int) (context.scale * ys[c]);
            }

            // context.fill decides between a filled polygon and an open polyline over the same
            // points.
            if (context.fill) {
                context.graphics.fillPolygon(scratchX, scratchY, xs.length);
            } else {
                context.graphics.drawPolyline(scratchX, scratchY, xs.length);
            }
        }
    }

    public String toString() {
        StringBuffer s = new StringBuffer("DrawPolylineOpCode : [Points = ");

        if (xs == null) {
            s.append("null ]");
        } else {
            for (int c = 0; c < xs.length; c++) {
                s.append("< X = ");
                s.append(xs[c]);
                s.append(" Y = ");
                s.append(ys[c]);
                s.append(" > ");
            }

            s.append(" ]");
        }

        return s.toString();
    }

    private static void checkPointCount(int npts)
            throws DwfException {
        // A count of zero is accepted and yields empty arrays; a negative count is rejected before
        // it reaches the array allocation.
        if (npts < 0) {
            throw new DwfException("DrawPolylineOpCode : invalid point count " + npts);
        }
    }

    public static int[] getOpCodes() {
        // These are the three opcode bytes that parse switches on.
        return new int[]{0x50, 0x70, 0x10};
    }
}
