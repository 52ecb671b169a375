/*
 * Carries the binary 'O' opcode that sets an absolute current point, reading it from and writing
 * it to the stream while updating each side's record of the current point.
 */
package com.bellano.dwf;

import java.awt.Point;

public class SetCurrentPointOpCode
        extends OpCode {
    private int x;
    private int y;

    public SetCurrentPointOpCode() {
    }

    public SetCurrentPointOpCode(Point p) {
        setPoint(p);
    }

    public SetCurrentPointOpCode(int x,
                                 int y) {
        setPoint(x, y);
    }

    public final void setPoint(Point p) {
        if (p == null) {
            throw new IllegalArgumentException("p == null");
        }

        x = p.x;
        y = p.y;
    }

    public final void setPoint(int x,
                               int y) {
        this.x = x;
        this.y = y;
    }

    public void parse(DwfInputStream in)
            throws DwfException {
        int next;

        switch (next = in.readByte()) {
            case 0x4F: // 'O'
                // Both coordinates are signed ints, and setPosition records the point on the input
                // stream for later reads.
                x = (int) in.readSignedInt();
                y = (int) in.readSignedInt();
                in.setPosition(x, y);
                break;

            default:
                throw new DwfException("SetCurrentPointOpCode : unexpected token '" + (char) next + "'");
        }
    }

    public void write(DwfWriter out,
                      int mode)
            throws DwfException {
        // Nothing is written in ASCII mode; in binary the writer's current point is updated, so
        // DrawPolylineOpCode.write measures its short-range check against this point.
        if (mode == 1) { // binary only
            out.writeByte(0x4F);
            out.writeInt(x);
            out.writeInt(y);
            out.setCurrentPoint(x, y);
        }
    }

    public String toString() {
        return "SetCurrentPointOpCode : [x = " + x + " y = " + y + " ]";
    }

    public static int[] getOpCodes() {
        return new int[]{0x4F};
    }
}
