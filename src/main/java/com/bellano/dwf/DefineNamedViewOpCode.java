/*
 * Reads and writes the ASCII "(NamedView x1,y1 x2,y2 name)" form, keeping the two corner points as
 * a DwfRectangle and the name as a string; parse fills both fields, and write and toString read
 * them back.
 */
package com.bellano.dwf;

import java.awt.Point;

public class DefineNamedViewOpCode
        extends OpCode {
    private DwfRectangle view = new DwfRectangle();
    private String viewName = "";

    public void parse(DwfInputStream in)
            throws DwfException {
        // parse consumes the opening '(' itself, so the stream must sit just before it.
        if (in.readByte() != 0x28) // '('
        {
            throw new DwfException("DefineNamedViewOpCode : expected '('");
        }

        String token = in.readTextToken();

        if (!token.equals("NamedView")) {
            throw new DwfException("DefineNamedViewOpCode : expected 'NamedView'");
        }

        Point p1 = in.readPointAscii();
        Point p2 = in.readPointAscii();
        // The corners are stored as given, without sorting them into minimum and maximum.
        view = new DwfRectangle(p1.x, p1.y, p2.x, p2.y);

        if (in.skipWhitespace() == 0) {
            throw new DwfException("DefineNamedViewOpCode : expected white space(s)");
        }

        viewName = in.readString();
        in.expectCloseParen();
    }

    public void write(DwfWriter out,
                      int format)
            throws DwfException {
        out.writeTokenHeader("NamedView");
        // Only the ASCII form is written, whatever format is passed: each corner as x,y, with the
        // corners separated by a space.
        out.writeIntegerText(view.x1);
        out.writeByte(0x2C);
        out.writeIntegerText(view.y1);
        out.writeByte(0x20);
        out.writeIntegerText(view.x2);
        out.writeByte(0x2C);
        out.writeIntegerText(view.y2);
        out.writeByte(0x20);
        out.writeString(viewName);
        out.writeByte(0x29);
    }

    public String toString() {
        return "DefineNamedViewOpCode : [View = [X1 = " + view.x1 +
                " Y1 = " + view.y1 + " X2 = " + view.x2 +
                " Y2 = " + view.y2 + " ], Name = " + viewName +
                " ]";
    }

    public static String[] getTokens() {
        return new String[]{"NamedView"};
    }
}
