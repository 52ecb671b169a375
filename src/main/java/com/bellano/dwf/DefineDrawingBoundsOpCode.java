package com.bellano.dwf;

/**
 * <p/> Defines the bounds of the drawing.</p>
 */
public class DefineDrawingBoundsOpCode extends OpCode {
    private DwfRectangle bounds; // Drawing Bounds

    // Creates a new DefineDrawingBoundsOpCode object
    public DefineDrawingBoundsOpCode() {
    }

    public final DwfRectangle getBounds() {
        return bounds;
    }

    /**
     * Expects "(Bounds x1,y1 x2,y2)". The comma must directly follow each x, and at least one
     * whitespace character must separate the pairs.
     */
    public void parse(DwfInputStream in) throws DwfException {
        if (in.readByte() != '(') {
            throw new DwfException("DefineDrawingBoundsOpCode : expected '('");
        }
        in.expect("Bounds");

        int x1 = in.readInt();
        if (in.readByte() != ',') {
            throw new DwfException("DefineDrawingBoundsOpCode : expected ','");
        }

        int y1 = in.readInt();

        if (in.skipWhitespace() == 0) {
            throw new DwfException("DefineDrawingBoundsOpCode : expected white space(s)");
        }

        int x2 = in.readInt();
        if (in.readByte() != ',') {
            throw new DwfException("DefineDrawingBoundsOpCode : expected ','");
        }

        int y2 = in.readInt();

        // The corners are passed to DwfRectangle in the order they were read.
        bounds = new DwfRectangle(x1, y1, x2, y2);

        in.expectCloseParen();
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        // Writes the same layout parse accepts. bounds is null until parse runs, so write and
        // toString need a parsed opcode.
        out.writeTokenHeader("Bounds");
        out.writeIntegerText(bounds.x1);
        out.writeByte(',');
        out.writeIntegerText(bounds.y1);
        out.writeByte(' ');
        out.writeIntegerText(bounds.x2);
        out.writeByte(',');
        out.writeIntegerText(bounds.y2);
        out.writeByte(')');
    }

    /**
     * @return drawing bounds
     */
    public String toString() {
        return "DefineDrawingBoundsOpCode : [" + "Bounds = " + "[X1 = " + bounds.x1 + " Y1 = " +
               bounds.y1 + " X2 = " + bounds.x2 + " Y2 = " + bounds.y2 + " ]";
    }

    /**
     * <p> Describe which tokens are the objects of this class.</p> <p> Class DefineDrawingBoundsOpCode is registered to these tokens.</p>
     * @return the tokens.
     */
    public static String[] getTokens() {
        return new String[] { "Bounds" };
    }

}
