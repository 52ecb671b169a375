/*
 * Parses and writes the text plot-info record: a show or hide paper flag, a rotation integer, a
 * unit token, paper width and height, four margin distances and a 3x3 transform matrix. write
 * emits the fields in the order parse reads them. The scalars come first on one line as "(PlotInfo
 * show 90 mm w h l b r t". Each matrix row follows on its own tab-indented line as "(a b c)", and
 * two closing parentheses end the record. The show and unit tokens map to and from the fields
 * through small static lookup tables.
 */
package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////
// ------------------------- DefinePlotInfoOpCode -------------------------
////////////////////////////////////////////////////////////////////////

public class DefinePlotInfoOpCode extends OpCode {

    /**
     * Index 0 is "hide" and index 1 is "show"; isShowPaper and showToken depend on that order.
     */
    private static final String[] SHOW_TOKENS = {"hide", "show"};
    /**
     * Parallel to UNIT_CODES: the token at index i maps to the code at the same index, so "mm" is
     * 0 and "in" is 1.
     */
    private static final String[] UNIT_TOKENS = { "mm", "in" };
    private static final int[] UNIT_CODES= { 0, 1 };


    private boolean showPaper;
    private int rotation;
    /**
     * Holds a code from UNIT_CODES, not an index into UNIT_TOKENS. The two happen to match only
     * because the codes are 0 and 1.
     */
    private int unit = 0;
    private float width;
    private float height;
    private float leftDistance;
    private float bottomDistance;
    private float rightDistance;
    private float topDistance;
    /**
     * Row-major: transformMatrix[i] is the i-th parenthesised row of the text form.
     */
    private float[][] transformMatrix = new float[3][3];


    // ----------------------------------------------------------- //
    //                         DwfInputStream                      //
    // ----------------------------------------------------------- //

    public void parse(DwfInputStream istream) throws DwfException {
        // The record's own opening parenthesis is consumed before the token name is checked.
        int openParen = istream.readByte();
        if (openParen != '(') {
            throw new DwfException("DefinePlotInfoOpCode : expected '('");
        }
        istream.expect("PlotInfo");

        // The show token must be exactly "hide" or "show"; showPaper becomes true only for "show".
        String tok = istream.readAsciiString();
        if (!isShowToken(tok)) {
            throw new DwfException("DefinePlotInfoOpCode : expected valid show paper token");
        }
        showPaper = isShowPaper(tok);

        // Every scalar field must be preceded by at least one whitespace character. A zero result
        // from skipWhitespace means the fields ran together, and parsing stops with an exception.
        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        rotation = istream.readInt();

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("Define Plot Info OpCode : expected white space(s)");
        }
        tok = istream.readAsciiString();
        if (!isUnitToken(tok)) {
            throw new DwfException("DefinePlotInfoOpCode : expected valid unit token");
        }
        // isUnitToken has already passed, so unitIndex cannot fall back to -1 here.
        unit = unitIndex(tok);

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        width = istream.readFloat();

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        height = istream.readFloat();

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        leftDistance = istream.readFloat();

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        bottomDistance = istream.readFloat();

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        rightDistance = istream.readFloat();

        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }
        topDistance = istream.readFloat();

        // Whitespace is also required between the top margin and the matrix's opening parenthesis.
        if (istream.skipWhitespace() == 0) {
            throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
        }

        int value = istream.readByte();
        if (value != '(') {
            throw new DwfException("DefinePlotInfoOpCodee : expected '('");
        }

        // Each of the three rows is "(" then three floats then ")". Whitespace before a value is
        // optional and whitespace between values is required. Whitespace after a row's ")" is
        // optional, so "((1 0 0)(0 1 0) (0 0 1))" is accepted.
        for (int i = 0; i < 3; ++i) {
            value = istream.readByte();
            if (value != '(') {
                throw new DwfException("DefinePlotInfoOpCode : expected '('");
            }

            for (int j = 0; j < 3; ++j) {
                istream.skipWhitespace();
                transformMatrix[i][j] = istream.readFloat();

                // The last value of a row may be followed directly by ')', so the separator check
                // is skipped when j is 2.
                if (j != 2) {
                    if (istream.skipWhitespace() == 0) {
                        throw new DwfException("DefinePlotInfoOpCode : expected white space(s)");
                    }
                }
            }

            value = istream.readByte();
            if (value != ')') {
                throw new DwfException("DefinePlotInfoOpCode : expected ')'");
            }
            istream.skipWhitespace();
        }

        // This ')' closes the matrix; expectCloseParen then closes the whole record.
        value = istream.readByte();
        if (value != ')') {
            throw new DwfException("DefinePlotInfoOpCode : expected ')'");
        }

        istream.expectCloseParen();
    }

    /**
     * The format argument is not used, so the text form is always written. writeTokenHeader
     * supplies "(PlotInfo ".
     */
    public void write(DwfWriter ostream, int format) throws DwfException {
        ostream.writeTokenHeader("PlotInfo");
        ostream.writeRawAscii(showToken(showPaper));
        ostream.writeByte(' ');
        ostream.writeIntegerText(rotation);
        ostream.writeByte(' ');
        ostream.writeRawAscii(unitName(unit));
        ostream.writeByte(' ');
        ostream.writeFloat(width);
        ostream.writeByte(' ');
        ostream.writeFloat(height);
        ostream.writeByte(' ');
        ostream.writeFloat(leftDistance);
        ostream.writeByte(' ');
        ostream.writeFloat(bottomDistance);
        ostream.writeByte(' ');
        ostream.writeFloat(rightDistance);
        ostream.writeByte(' ');
        ostream.writeFloat(topDistance);
        // The newline and tab satisfy parse's required whitespace before the matrix.
        ostream.writeNewLine();
        ostream.writeTab();

        ostream.writeByte('(');
        for (int i = 0; i < 3; ++i) {
            // Rows after the first start on new tab-indented lines. parse accepts this because it
            // skips whitespace after each row's ')'.
            if (i != 0) {
                ostream.writeNewLine();
                ostream.writeTab();
            }
            ostream.writeByte('(');
            ostream.writeFloat(transformMatrix[i][0]);
            ostream.writeByte(' ');
            ostream.writeFloat(transformMatrix[i][1]);
            ostream.writeByte(' ');
            ostream.writeFloat(transformMatrix[i][2]);
            ostream.writeByte(')');
        }
        // The first ')' closes the matrix and the second closes the record, matching the two
        // checks at the end of parse.
        ostream.writeByte(')');
        ostream.writeByte(')');
    }

    public static String[] getTokens() { return new String[] { "PlotInfo" }; }

    // ----------------------------------------------------------- //
    //                         Object                              //
    // ----------------------------------------------------------- //

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("DefinePlotInfoOpCode : ");
        buf.append("[ShowPaper = ").append(showPaper);
        buf.append(" Rotation = ").append(rotation);
        buf.append(" Unit = ").append(unitName(unit));
        buf.append(" Width Dimension = ").append(width);
        buf.append(" Height Dimension = ").append(height);
        buf.append(" LeftDistance = ").append(leftDistance);
        buf.append(" BottomDistance = ").append(bottomDistance);
        buf.append(" RightDistance = ").append(rightDistance);
        buf.append("TopDistance = ").append(topDistance);
        buf.append(" TransformMatrix = ");
        buf.append(" { ");
        for (int i = 0; i < 3; i++) {
            buf.append(" {");
            for (int j = 0; j < 3; ++j) {
                buf.append(" ").append(transformMatrix[i][j]);
            }
            buf.append(" } ");
        }
        buf.append(" }");
        buf.append("]");
        return buf.toString();
    }

    // ----------------------------------------------------------- //
    //                         Implementation                      //
    // ----------------------------------------------------------- //

    private static final boolean isUnitToken(String tok) {
        for (int i = 0; i < UNIT_TOKENS.length; ++i) {
            if (tok.equals(UNIT_TOKENS[i])) return true;
        }
        return false;
    }

    /**
     * Returns the code paired with the token, e.g. "in" gives 1, or -1 for a token not in the
     * table.
     */
    private static final int unitIndex(String tok) {
        for (int i = 0; i < UNIT_TOKENS.length; ++i) {
            if (tok.equals(UNIT_TOKENS[i])) return UNIT_CODES[i];
        }
        return -1;
    }

    /**
     * Reverse lookup by code. An unknown code yields an empty string, which write would then emit
     * as an empty unit field.
     */
    private static final String unitName(int index) {
        for (int i = 0; i < UNIT_CODES.length; ++i) {
            if (UNIT_CODES[i] == index) {
                return UNIT_TOKENS[i];
            }
        }
        return "";
    }

    private static final boolean isShowToken(String tok) {
        return tok.equals(SHOW_TOKENS[0]) || tok.equals(SHOW_TOKENS[1]);
    }

    private static final boolean isShowPaper(String tok) {
        return tok.equals(SHOW_TOKENS[1]);
    }

    /**
     * Maps true to "show" and false to "hide", the inverse of isShowPaper for the two valid
     * tokens.
     */
    private static final String showToken(boolean showPaper) {
        return SHOW_TOKENS[showPaper ? 1 : 0];
    }
}
