/*
 * Holds one or more straight line segments as two parallel coordinate arrays, where points 2k and
 * 2k+1 form segment k. parse fills the arrays from one of four encodings chosen by the leading
 * byte; write emits them either as readable "L" lines or, in binary, as one opcode per segment
 * through writeSegment. computeBounds derives the rectangle that render tests against the view,
 * and render draws nothing while bounds is null, so bounds must be computed after the points are
 * parsed or set. append concatenates another instance's segments onto this one.
 */
package com.bellano.dwf;

import java.awt.Point;

public class DrawLineOpCode extends BoundedOpCode {
    /**
     * Always the same length as ys; with an odd count, as setPoints allows, the last point belongs
     * to no segment and is skipped by write and render.
     */
    private int[] xs; // x coordinates of points that define this line(s)
    private int[] ys; // y coordinates of points that define this line(s)

    // Creates a new DrawLineOpCode object
    public DrawLineOpCode() {
    }

    // Creates a new DrawLineOpCode object
    public DrawLineOpCode(Point[] points) {
        // Null or single-point input leaves xs and ys null here.
        setPoints(points);
    }

    // Returns number of points
    public final int getPointCount() {
        // A null array means no points have been set.
        return (xs == null) ? 0 : xs.length;
    }

    // Returns points
    public final Point[] getPoints() {
        // Returns null rather than an empty array when nothing is set; each call builds new Point
        // objects, so changing them does not change the stored coordinates.
        if (xs == null) return null;
        Point[] p = new Point[xs.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = new Point(xs[i], ys[i]);
        }
        return p;
    }

    // Set points
    public final void setPoints(Point[] points) {
        // Input of zero or one point is ignored and earlier coordinates are kept, not cleared.
        if ((points != null) && (points.length > 1)) {
            xs = new int[points.length];
            ys = new int[points.length];
            for (int i = 0; i < points.length; i++) {
                xs[i] = points[i].x;
                ys[i] = points[i].y;
            }
        }
    }

    public void parse(DwfInputStream in) throws DwfException {
        int opCodeByte = in.readByte();

        // The first three forms carry exactly one segment (two points); the 0x8C form carries a
        // segment count followed by twice that many points.
        switch (opCodeByte) {

        case 'L': { // Draw Line (readable)
            xs = new int[2];
            ys = new int[2];
            in.readPointListAscii(xs.length, xs, ys);
        } break;

        case 'l': { // Draw Line (long points)
            xs = new int[2];
            ys = new int[2];
            in.readLongPointList(xs.length, xs, ys);
        } break;

        case 0x0C: { // Draw Line (short points)
            xs = new int[2];
            ys = new int[2];
            in.readShortPointList(xs.length, xs, ys);
        } break;

        case '\u008C': { // Draw Lines (short points)
            // For example a count of 3 reads 6 points; a count not above zero reads nothing and
            // leaves the arrays as they were.
            int segmentCount = in.readByte();
            if (segmentCount > 0) {
                xs = new int[2 * segmentCount];
                ys = new int[2 * segmentCount];
                in.readShortPointList(xs.length, xs, ys);
            }
        } break;

        default:
            throw new DwfException("DrawLineOpCode : unexpected token '" + (char) opCodeByte + "'");
        }
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        // Nothing is written when no points are set.
        if (xs == null) return;
        switch (representation) {
        case 0:

            // Readable form writes one tab-indented "L x1,y1 x2,y2" line per segment, with a
            // newline between segments.
            for (int i = 0; i < xs.length / 2; i++) {
                if (i != 0) out.writeNewLine();

                out.writeTab();
                out.writeByte('L');
                out.writeByte(' ');
                out.writeIntegerText(xs[i * 2]);
                out.writeByte(',');
                out.writeIntegerText(ys[i * 2]);
                out.writeByte(' ');
                out.writeIntegerText(xs[i * 2 + 1]);
                out.writeByte(',');
                out.writeIntegerText(ys[i * 2 + 1]);
            }
            break;

        case 1:

            // Each segment is written as its own opcode, so the multi-segment 0x8C form is not
            // produced on output.
            if (xs.length == 2) {
                writeSegment(out, 0, xs, ys);
            } else {
                for (int i = 0; i < xs.length / 2; i++) {
                    writeSegment(out, i * 2, xs, ys);
                }
            }
            break;

        // Any other representation value writes nothing.
        default:

        }
    }

    /**
     * @param context RenderContext
     */
    public void computeBounds(RenderContext context) {
        // Covers every stored point; the context argument is not read, and bounds is left
        // unchanged when there are no points.
        if (xs != null) bounds = computeBounds(xs.length, xs, ys);
    }

    /**
     * @param context RenderContext
     */
    public void render(RenderContext context) {
        // Hidden objects or hidden layers draw nothing.
        if ((xs == null) || !(context.visible && context.layerVisible)) return;

        // each line uses two consecutive points
        if ((bounds != null) && context.viewBounds.intersects(bounds)) {
            for (int i = 0, n = xs.length >> 1; i < n; i++) {
                // Points are scaled, truncated to int and the y axis is flipped: scale 2, originY
                // 500 and y 10 give screen y 480.
                context.graphics.drawLine(context.originX + (int) (context.scale * xs[i * 2]),
                                      context.originY - (int) (context.scale * ys[i * 2]),
                                      context.originX + (int) (context.scale * xs[i * 2 + 1]),
                                      context.originY - (int) (context.scale * ys[i * 2 + 1]));
            }
        }
    }

    /**
     * Appends the lines of another DrawLineOpCode to this one.
     * @param drawLineOpCode DrawLineOpCode
     * @exception IllegalArgumentException Thrown when drawLineOpCode is null
     */
    public void append(DrawLineOpCode drawLineOpCode) throws IllegalArgumentException {
        // A null argument throws; an argument with no points changes nothing.
        if (drawLineOpCode == null) throw new IllegalArgumentException("drawLineOpCode == null");

        if (drawLineOpCode.xs != null) {
            if (xs == null) {
                // This instance takes the other's arrays and bounds by reference instead of
                // copying them.
                xs = drawLineOpCode.xs;
                ys = drawLineOpCode.ys;
                bounds = drawLineOpCode.bounds;
            } else {
                // This instance's points come first, then the other's: 2 points plus 4 points give
                // 6 points, three segments.
                int[] newXs = new int[xs.length + drawLineOpCode.xs.length];
                int[] newYs = new int[ys.length + drawLineOpCode.ys.length];
                System.arraycopy(xs, 0, newXs, 0, xs.length);
                System.arraycopy(drawLineOpCode.xs, 0, newXs, xs.length, drawLineOpCode.xs.length);
                System.arraycopy(ys, 0, newYs, 0, ys.length);
                System.arraycopy(drawLineOpCode.ys, 0, newYs, ys.length, drawLineOpCode.ys.length);
                xs = newXs;
                ys = newYs;
                // Bounds are recomputed over the combined points only if either side already had
                // bounds; null is passed because computeBounds ignores its context.
                if ((bounds != null) || (drawLineOpCode.bounds != null)) computeBounds((RenderContext)null);
            }
        }
    }

    /**
     * @return an empty string
     */
    public String toString() {
        return "";
    }

    /**
     * Writes the segment at offset and offset + 1 as a 0x0C opcode with short deltas when the
     * writer accepts the short range, otherwise as an 'l' opcode with long deltas.
     */
    protected void writeSegment(DwfWriter out, int offset, int[] xs, int[] ys)
        throws DwfException {
        int[] xsSegment = new int[] { xs[offset], xs[offset + 1] };
        int[] ysSegment = new int[] { ys[offset], ys[offset + 1] };
        boolean isShortRange = out.fitsDeltaRange(null, 2, xsSegment, ysSegment);

        // "Set Current Point" Opcode is needed
        Point currentPoint = out.getCurrentPoint();
        // When the short form is chosen but the first point is out of short delta range from the
        // writer's current point, a Set Current Point opcode at that point is written first.
        if (isShortRange &&
            (!DwfWriter.isShortRange(currentPoint.x - xsSegment[0]) ||
             !DwfWriter.isShortRange(currentPoint.y - ysSegment[0]))) {
            new SetCurrentPointOpCode(xsSegment[0], ysSegment[0]).write(out, 1);
        }
        out.writeByte(isShortRange ? 0x0C : 'l');

        if (isShortRange) { // short range
            out.writeDeltaPointShortList(2, xsSegment, ysSegment);
        } else { // long range
            out.writeDeltaPointList(2, xsSegment, ysSegment);
        }
    }

    /**
     * <p> Describe which binary opcodes are the objects of this class.</p> <p> Class DrawLineOpCode is registered to these OpCodes.</p>
     * @return the binary opcodes
     */
    public static int[] getOpCodes() {
        // 'L' is the readable form; 'l', 0x0C and 0x8C are the binary forms handled in parse.
        return new int[] { 'L', 'l', 0x0C, '\u008C' };
    }
}
