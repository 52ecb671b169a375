package com.bellano.dwf;

import java.awt.Point;

/**
 * <p>
 * An abstract base class for opcodes that may have a bounding rectangle.
 * </p>
 */
public abstract class BoundedOpCode
        extends OpCode {
    protected DwfRectangle bounds;

    /**
     * <p>
     * Returns the bounding rectangle of the opcode.
     * </p>
     *
     * @return the bounding rectangle
     */
    public DwfRectangle getBounds() {
        return bounds;
    }

    public static final DwfRectangle computeBounds(int npts,
                                                   int[] xs,
                                                   int[] ys) {
        DwfRectangle bounds = new DwfRectangle(Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (int c = 0; c < npts; c++) {
            bounds.includeXY(xs[c], ys[c]);
        }

        return bounds;
    }

    public static final DwfRectangle computeBounds(Point[] pts) {
        DwfRectangle bounds = new DwfRectangle(Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (int c = 0; c < pts.length; c++) {
            bounds.includePoint(pts[c]);
        }

        return bounds;
    }
}
