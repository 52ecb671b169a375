/*
 * Holds a line weight read from a binary or a text record and applies it, scaled, when rendering.
 * The binary form is tag byte 23 followed by a 4-byte integer, and the text form is "(LineWeight
 * n)".
 */
package com.bellano.dwf;

public class LineWeightOpCode extends OpCode {
    private int lineWeight;

    // ----------------------------------------------------------- //
    //                         DwfInputStream                      //
    // ----------------------------------------------------------- //

    public void parse(DwfInputStream istream) throws DwfException {
        int tag = istream.readByte();
        // Tag 23 selects the binary form; '(' starts the text form, whose token name is checked
        // next. Any other tag throws.
        switch (tag) {
            case 23: // SetLineWeight
                lineWeight = (int) istream.readSignedInt();
                break;
            case '(': // LineWeight
                istream.expect("LineWeight");
                lineWeight = istream.readInt();
                istream.expectCloseParen();
                break;
            default:
                throw new DwfException("SetLineWeightOpCode : unexpected token \'" + (char)tag + "\'");
        }
    }

    public void write(DwfWriter ostream, int format) throws DwfException {
        // Format 0 writes text and 1 writes binary; any other format writes nothing.
        switch (format) {
            case 0: // text
                ostream.writeTokenHeader("LineWeight");
                ostream.writeIntegerText(lineWeight);
                ostream.writeByte(')');
                break;
            case 1: // binary
                ostream.writeByte(23);
                ostream.writeInt(lineWeight);
                break;
        }
    }

    public static String[] getTokens() { return new String[] { "LineWeight" }; }
    public static int[] getOpCodes() { return new int[] { 23 }; }

    public void render(RenderContext renderContext) {
        // The scaled weight is truncated and then raised to at least 1. For example, scale 0.01
        // with weight 50 gives 0.5, which truncates to 0 and becomes 1.
        int weight = (int)(renderContext.scale * lineWeight);
        weight = Math.max(1, weight);
        renderContext.graphics.setLineWidth(weight);
    }

    // ----------------------------------------------------------- //
    //                         Object                              //
    // ----------------------------------------------------------- //

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SetLineWeightOpCode : ");
        buf.append("[Weight = ").append(lineWeight).append(" ]");
        return buf.toString();
    }
}
