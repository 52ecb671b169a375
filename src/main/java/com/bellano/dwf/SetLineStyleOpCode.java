/*
 * Reads and writes the readable "LineStyle" opcode, a list of optional parenthesised name and
 * value properties collected into one LineStyle, and applies that style when rendered. parse
 * checks the header and hands each property to readProperty until a byte other than '(' ends the
 * list. write emits a property only when its value differs from the one it is compared against
 * (false, 1.0, 0, 10 or 6), so properties at those values are never written. The name tables
 * translate cap and join names to and from the integer codes that LineStyle stores, matching by
 * array index.
 */
package com.bellano.dwf;

/**
 * <p/> Defines line style attributes. The OpCode is ignored except for the properties that are present.</p>
 */
public class SetLineStyleOpCode extends OpCode {

    // Cap style names
    private static final String[] CAP_NAMES = {
        "butt", "square", "round", "diamond"
    };

    // Cap style values
    private static final int[] CAP_VALUES = {
        0x01, 0x02, 0x03, 0x04
    };

    // join style names
    private static final String[] JOIN_NAMES = {
        "miter", "bevel", "round", "diamond"
    };

    // join style values
    private static final int[] JOIN_VALUES = {
        0x01, 0x02, 0x03, 0x04
    };

    // boolean values and their corresponding token values
    private static final String[] BOOLEAN_NAMES = {
        "false", "true"
    };

    // line style
    private LineStyle lineStyle;

    // Creates a new SetLineStyleOpCode object
    public SetLineStyleOpCode() {
        // Starts from LineStyle's own settings; parse overrides only the properties present in the
        // input.
        lineStyle = new LineStyle();
    }

    /**
     * @param in DwfInputStream
     */
    public void parse(DwfInputStream in) throws DwfException {
        int opCodeByte = in.readByte();

        // 0x28 is the ASCII code of '(', so only the readable form is accepted.
        switch (opCodeByte) {

        case 0x28: { // Set Line Style

            in.expect("LineStyle");

            // Each pass consumes one byte; '(' starts a property, and the first other byte ends
            // the list and is consumed as the closing parenthesis.
            while (true) {
                if (in.readByte() == '(') {
                    readProperty(in);
                    // Whitespace between consecutive properties is allowed.
                    in.skipWhitespace();
                } else break;
            }
        } break;

        default:

            throw new DwfException("SetLineStyleOpCode : unexpected token '" + (char) opCodeByte + "'");
        }
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        out.writeTokenHeader("LineStyle");

        // AdaptPatterns
        if (lineStyle.isAdaptPatterns()) {
            out.writeTokenAndString(
                "AdaptPatterns",
                (lineStyle.isAdaptPatterns()) ? BOOLEAN_NAMES[1] : BOOLEAN_NAMES[0]);
        }
        // Scale
        if (lineStyle.getScale() != 1.0f) {
            // The scale is written field by field because its value is a float rather than a
            // string.
            out.writeByte(' ');
            out.writeByte('(');
            out.writeAsciiToken("LinePatternScale");
            out.writeByte(' ');
            out.writeFloat(lineStyle.getScale());
            out.writeByte(')');
        }

        // Line Start Cap
        if (lineStyle.getLineStartCap() != 0) {
            // capNameFromValue returns an empty string for a code not in the table, so such a code
            // is written with an empty name.
            out.writeTokenAndString("LineStartCap", capNameFromValue(lineStyle.getLineStartCap()));
        }

        // Line End Cap
        if (lineStyle.getLineEndCap() != 0) {
            out.writeTokenAndString("LineEndCap", capNameFromValue(lineStyle.getLineEndCap()));
        }

        // Dash Start Cap
        if (lineStyle.getDashStartCap() != 0) {
            out.writeTokenAndString("DashStartCap", capNameFromValue(lineStyle.getDashStartCap()));
        }

        // Dash End Cap
        if (lineStyle.getDashEndCap() != 0) {
            out.writeTokenAndString("DashEndCap", capNameFromValue(lineStyle.getDashEndCap()));
        }

        // Join
        if (lineStyle.getJoin() != 0) {
            out.writeTokenAndString("LineJoin", joinNameFromValue(lineStyle.getJoin()));
        }

        // Miter Angle
        if (lineStyle.getMiterAngle() != 10) {
            // MiterAngle is written only when it is not 10, and MiterLength below only when it is
            // not 6.
            out.writeTokenAndInteger("MiterAngle", lineStyle.getMiterAngle());
        }

        // Miter Length
        if (lineStyle.getMiterLength() != 6) {
            out.writeTokenAndInteger("MiterLength", lineStyle.getMiterLength());
        }

        // Closes the parenthesis opened by the token header.
        out.writeByte(')');
    }

    /**
     * @param context RenderContext
     */
    public void render(RenderContext context) {
        // The scale is stored on the shared context and the whole style is handed to the graphics,
        // so it affects what is drawn after this opcode.
        context.lineScale = lineStyle.getScale();
        context.graphics.setLineAttributes(lineStyle);
    }

    /**
     * Called after the opening '(' of a property has been consumed; reads the name, requires at
     * least one whitespace, parses the value by name, then requires the closing ')'. An unknown
     * property name throws, so one unsupported property makes the whole parse fail.
     */
    private void readProperty(DwfInputStream in) throws DwfException {

        String propertyName = in.readTextToken(); // read property name

        if (in.skipWhitespace() == 0) throw new DwfException("SetLineStyleOpCode : expected white space(s)");

        if (propertyName.equals("AdaptPatterns")) {

            // Only the exact strings "false" and "true" are accepted.
            String s = in.readString();

            if (s.equals(BOOLEAN_NAMES[0])) // false
            {
                lineStyle.setAdaptPatterns(false);
            } else if (s.equals(BOOLEAN_NAMES[1])) {
                lineStyle.setAdaptPatterns(true); // true
            } else throw new DwfException("SetLineStyleOpCode : expected [" + BOOLEAN_NAMES[0] + "|" +
                                          BOOLEAN_NAMES[1] + "]");
        } else if (propertyName.equals("LinePatternScale")) {

            lineStyle.setScale(in.readFloat());

        } else if (propertyName.equals("LineStartCap")) {

            // An unrecognised cap name yields -1, which is stored as is; on write that value is
            // not 0, so it is written with an empty name.
            lineStyle.setLineStartCap(capValueFromName(in.readString()));

        } else if (propertyName.equals("LineEndCap")) {

            lineStyle.setLineEndCap(capValueFromName(in.readString()));

        } else if (propertyName.equals("DashStartCap")) {

            lineStyle.setDashStartCap(capValueFromName(in.readString()));

        } else if (propertyName.equals("DashEndCap")) {

            lineStyle.setDashEndCap(capValueFromName(in.readString()));

        } else if (propertyName.equals("LineJoin")) {

            // An unrecognised join name likewise yields -1.
            lineStyle.setJoin(joinValueFromName(in.readString()));

        } else if (propertyName.equals("MiterAngle")) {

            lineStyle.setMiterAngle(in.readInt());

        } else if (propertyName.equals("MiterLength")) {

            lineStyle.setMiterLength(in.readInt());

        } else throw new DwfException("SetLineStyleOpCode : unexpected token '" + propertyName + "'");

        in.skipWhitespace();

        if (in.readByte() != ')') throw new DwfException("SetLineStyleOpCode : expected ')'");
    }

    /**
     * @return line style data
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(512);
        buf.append("SetLineStyleOpCode : [");
        buf.append(" lineStyle = ");
        buf.append(lineStyle);
        buf.append("]");
        return buf.toString();
    }

    /**
     * CAP_NAMES and CAP_VALUES are parallel arrays, so "round" at index 2 maps to 0x03.
     */
    private static int capValueFromName(String capName) {
        for (int i = 0; i < CAP_NAMES.length; i++) {
            if (capName.equals(CAP_NAMES[i])) {
                return CAP_VALUES[i];
            }
        }
        return -1; // invalid cap name
    }

    private static String capNameFromValue(int capValue) {
        for (int i = 0; i < CAP_VALUES.length; i++) {
            if (capValue == CAP_VALUES[i]) {
                return CAP_NAMES[i];
            }
        }
        // Empty string for a value not in the table.
        return "";
    }

    private static int joinValueFromName(String joinName) {
        for (int i = 0; i < JOIN_NAMES.length; i++) {
            if (joinName.equals(JOIN_NAMES[i])) {
                return JOIN_VALUES[i];
            }
        }
        return -1; // invalid join name
    }

    private static String joinNameFromValue(int joinValue) {
        for (int i = 0; i < JOIN_VALUES.length; i++) {
            if (joinValue == JOIN_VALUES[i]) {
                return JOIN_NAMES[i];
            }
        }
        // Empty string for a value not in the table.
        return "";
    }

    /**
     * <p> Describe which tokens are the objects of this class.</p> <p> Class SetLineStyleOpCode is registered to these tokens.</p>
     * @return the tokens.
     */
    public static String[] getTokens() {
        // Only the readable token is registered, since parse handles only the parenthesised form.
        return new String[] { "LineStyle" };
    }
}
