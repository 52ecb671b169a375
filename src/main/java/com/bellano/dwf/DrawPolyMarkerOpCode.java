/*
 * Holds marker points as parallel x and y arrays, read from one of three encodings and written in
 * text or binary form. parse picks the encoding from the leading tag byte; the text form goes
 * through readPointsAscii, which builds the arrays chunk by chunk. The binary write chooses 16-bit
 * or 32-bit offsets, each taken from the writer's current point, and the writer moves that point
 * as each marker is written.
 */
package com.bellano.dwf;

import java.awt.Point;

public class DrawPolyMarkerOpCode extends BoundedOpCode {

    /**
     * Upper bound on the points read per chunk and on the first array size, so a large declared
     * count is not allocated in full before its points are read.
     */
    private static final int POINT_CHUNK = 4096;

    private int[] xCoords;
    private int[] yCoords;

    // ----------------------------------------------------------- //
    //                         DWFInputStream                      //
    // ----------------------------------------------------------- //

    public void parse(DwfInputStream istream) throws DwfException {
        int tag = istream.readByte();
        switch (tag) {
            case 'm': // DrawPolyMarker2
                {
                    // The binary forms take the count from readOpCode and size both arrays to it
                    // directly.
                    int pointCount = istream.readOpCode();
                    xCoords = new int [pointCount];
                    yCoords = new int [pointCount];
                    istream.readLongPointList(pointCount, xCoords, yCoords);
                }
                break;
            // Tag 141 is 0x8D, the short-offset form listed in getOpCodes next to 'M' (0x4D) and
            // 'm' (0x6D).
            case 141: // DrawShortPolyMarker2
                {
                    int pointCount = istream.readOpCode();
                    xCoords = new int [pointCount];
                    yCoords = new int [pointCount];
                    istream.readShortPointList(pointCount, xCoords, yCoords);
                }
                break;
            case 'M': // DrawPolyMarker
                {
                    if (istream.skipWhitespace() == 0) throw new DwfException("DrawPolyMarkerOpCode : expected white space(s)");
                    int pointCount = istream.readInt();
                    readPointsAscii(istream, pointCount);
                }
                break;
            default:
                throw new DwfException ("DrawPolyMarkerOpCode : unexpected token \'" + (char)tag + "\'");
        };
    }

    public void write(DwfWriter ostream, int format) throws DwfException {
        // Nothing is written when there are no points, including after parsing a count of zero.
        if (xCoords == null || xCoords.length <= 0) return;

        switch (format) {
            case 0: // text
                ostream.writeTab();
                ostream.writeByte('M');
                ostream.writeByte(' ');
                ostream.writeIntegerText(xCoords.length);
                ostream.writePointList(xCoords.length, xCoords, yCoords);
                break;
            case 1: // binary
                {
                    // With a null start, fitsDeltaRange checks only the steps between consecutive
                    // points, so the step from the writer's current point to the first point is
                    // checked here separately. If that step does not fit in 16 bits, a
                    // SetCurrentPointOpCode for the first point is written first.
                    boolean shortFormat = ostream.fitsDeltaRange(null, xCoords.length, xCoords, yCoords);
                    Point pt = ostream.getCurrentPoint();
                    if (shortFormat) {
                        if (!DwfWriter.isShortRange(pt.x - xCoords[0]) || !DwfWriter.isShortRange(pt.y - yCoords[0])) {
                            new SetCurrentPointOpCode(xCoords[0], yCoords[0]).write(ostream, format);
                        }
                    }
                    // 141 marks 16-bit offsets and 'm' marks 32-bit offsets, the same tags parse
                    // dispatches on.
                    if (shortFormat) ostream.writeByte(141); else ostream.writeByte('m');
                    ostream.writeOpCode(xCoords.length);
                    if (shortFormat) ostream.writeDeltaPointShortList(xCoords.length, xCoords, yCoords);
                    else         ostream.writeDeltaPointList(xCoords.length, xCoords, yCoords);
                }
                break;
        }
    }

    public static int[] getOpCodes() { return new int[] { 0x4D, 0x6D, 0x8D }; }

    /**
     * Grows the arrays by doubling, capped at pointCount, so they end exactly pointCount long;
     * write relies on this because it uses the array length as the count. Example with 10000
     * points: the arrays start at 4096. The second chunk grows them to 8192, and the final chunk
     * of 1808 grows them to min(10000, max(16384, 10000)) = 10000. A negative count is rejected.
     */
    private void readPointsAscii(DwfInputStream istream, int pointCount) throws DwfException {
        if (pointCount < 0) throw new DwfException("DrawPolyMarkerOpCode : invalid point count " + pointCount);
        int[] xs = new int[Math.min(pointCount, POINT_CHUNK)];
        int[] ys = new int[xs.length];
        int read = 0;
        while (read < pointCount) {
            int n = Math.min(POINT_CHUNK, pointCount - read);
            int[] bx = new int[n];
            int[] by = new int[n];
            istream.readPointListAscii(n, bx, by);
            if (read + n > xs.length) {
                // Long arithmetic keeps the doubling from overflowing int before the cap applies.
                int capacity = (int) Math.min((long) pointCount, Math.max((long) xs.length * 2, (long) read + n));
                int[] nx = new int[capacity];
                int[] ny = new int[capacity];
                System.arraycopy(xs, 0, nx, 0, read);
                System.arraycopy(ys, 0, ny, 0, read);
                xs = nx;
                ys = ny;
            }
            System.arraycopy(bx, 0, xs, read, n);
            System.arraycopy(by, 0, ys, read, n);
            read += n;
        }
        xCoords = xs;
        yCoords = ys;
    }

    // ----------------------------------------------------------- //
    //                         Object                              //
    // ----------------------------------------------------------- //

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("DrawPolyMarkerOpCode : ");
        buf.append("[Marker points = ");
        if (xCoords == null) buf.append("null ]");
        else {
            for (int i = 0; i < xCoords.length; i++) {
                buf.append(" < ");
                buf.append("X = ").append(xCoords[i]);
                buf.append(" Y = ").append(yCoords[i]);
                buf.append(" > ");
            }
            buf.append(" ]");
        }
        return buf.toString();
    }
}
