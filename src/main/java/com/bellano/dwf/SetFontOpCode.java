/*
 * Holds a font definition whose properties are each optional, with setMask recording which ones
 * are present. It moves that definition between the ASCII "(Font ...)" form, the binary 0x6 form
 * and an AWT Font on a RenderContext. parse fills the fields and the mask from either form; write
 * emits only the masked fields, in the same fixed bit order; and each setter sets the matching bit
 * as it stores a value. computeBounds and render both turn the masked fields into a java.awt.Font,
 * falling back on the context's current font for anything not set, and leave it in context.font
 * and context.angle for later opcodes. The name tables translate between ASCII attribute words and
 * the numbers kept in the fields.
 */
package com.bellano.dwf;

import java.awt.Font;
import java.io.IOException;

/**
 * This opcode defines the current font: its name, character set, pitch, family, style, height, rotation,
 * width scale, spacing, oblique angle and flags.
 */
public class SetFontOpCode
        extends OpCode {
    /**
     * charsetNames[i] corresponds to charsetCodes[i], so the two arrays must keep the same length
     * and order; for example "SYMBOL" maps to 2 and 2 maps back to "SYMBOL".
     */
    private static final String[] charsetNames = new String[]{
            "ANSI", "DEFAULT", "SYMBOL", "MAC", "SHIFTJIS", "HANGEUL", "JOHAB", "GB2312",
            "CHINESEBIG5", "GREEK", "TURKISH", "VIETNAMESE", "HEBREW", "ARABIC", "BALTIC",
            "RUSSIAN", "THAI", "EASTEUROPE", "OEM"
    };

    private static final int[] charsetCodes = new int[]{
            0, 1, 2, 77, 128, 129, 130, 134,
            136, 161, 162, 163, 177, 178, 186,
            204, 222, 238, 255
    };

    /**
     * The pitch, family and style name and value tables pair up by index in the same way; each
     * style value is a single bit, so several styles can be combined in one int.
     */
    private static final String[] pitchNames = new String[]{
            "default", "fixed", "variable"
    };

    private static final int[] pitchValues = new int[]{
            0, 1, 2
    };

    private static final String[] familyNames = new String[]{
            "unknown", "roman", "swiss", "modern", "script", "decorative"
    };

    private static final int[] familyValues = new int[]{
            0, 16, 32, 48, 64, 80
    };

    private static final String[] styleNames = new String[]{
            "bold", "italic", "underlined"
    };

    private static final int[] styleValues = new int[]{
            1, 2, 4
    };

    /**
     * Bit layout: 0x1 name, 0x2 charset, 0x4 pitch, 0x8 family, 0x10 style, 0x20 height, 0x40
     * rotation, 0x80 width scale, 0x100 spacing, 0x200 oblique, 0x400 flags; render and
     * computeBounds consult only 0x1, 0x10, 0x20 and 0x40.
     */
    private int setMask = 0; // bits of the properties that are set
    private String fontName = ""; // set by setName()
    private int height; // set by setHeight()
    private int rotation; // set by setRotation()

    private int charset;
    private int pitch;
    private int family;
    private int style; // set by setStyle()
    /**
     * Width scale and spacing start at 1024, which is what toString shows when neither has been
     * set.
     */
    private int widthScale = 1024;
    private int spacing = 1024;
    private int oblique;
    private long fontFlags;

    /**
     * <p>
     * Creates an empty opcode.
     * </p>
     */
    public SetFontOpCode() {
    }

    /**
     * <p>
     * Creates an opcode that defines a font with the specified <code>name</code>, <code>height</code>, and
     * <code>rotation</code> .
     * </p>
     *
     * @param name     the name of the font
     * @param height   font height
     * @param rotation the rotation of the font
     */
    public SetFontOpCode(String name, int height, int rotation) {
        // Going through the setters marks the name, height and rotation bits, so all three are
        // written even when their values are zero.
        setName(name);
        setHeight(height);
        setRotation(rotation);
    }

    /**
     * <p>
     * Creates an opcode that defines a font with the specified <code>name</code>, <code>style</code>,
     * <code>height</code>, and <code>rotation</code>.
     * </p>
     *
     * @param name     the name of the font
     * @param style    the style of the font
     * @param height   font height
     * @param rotation the rotation of the font
     */
    public SetFontOpCode(String name,
                         int style,
                         int height,
                         int rotation) {
        this(name, height, rotation);
        setStyle(style);
    }

    /**
     * <p>
     * Returns the name of the font this opcode defines.
     * </p>
     *
     * @return the name of the font this opcode defines
     */
    public String getName() {
        return fontName;
    }

    /**
     * <p>
     * Sets the name of the font defined by this opcode.
     * </p>
     *
     * @param fontName the name of the font
     */
    public void setName(String fontName) {
        this.fontName = fontName;
        // Each setter sets its own mask bit and never clears it, so a property once set is always
        // part of the output.
        setMask |= 0x1;
    }

    /**
     * <p>
     * Returns the style of the font this opcode defines.
     * </p>
     *
     * @return the style bits (1 = bold, 2 = italic, 4 = underlined)
     */
    public int getStyle() {
        return style;
    }

    /**
     * <p>
     * Sets the style of the font defined by this opcode.
     * </p>
     *
     * @param style the style bits (1 = bold, 2 = italic, 4 = underlined)
     */
    public void setStyle(int style) {
        this.style = style;
        setMask |= 0x10;
    }

    /**
     * <p>
     * Returns the height of the font this opcode defines.
     * </p>
     *
     * @return the height of the font this opcode defines
     */
    public int getHeight() {
        return height;
    }

    /**
     * <p>
     * Sets the height of the font defined by this opcode.
     * </p>
     *
     * @param height the height of the font
     */
    public void setHeight(int height) {
        this.height = height;
        setMask |= 0x20;
    }

    /**
     * <p>
     * Sets the rotation of the font defined by this opcode.
     * </p>
     *
     * @param rotation the rotation of the font
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        setMask |= 0x40;
    }

    /**
     * Builds the same AWT font as render, but with the height unscaled, so the size is in drawing
     * units rather than screen units; like render it updates context.font, the Graphics font and
     * context.angle.
     */
    public void computeBounds(RenderContext context) {
        int style = 0;
        int size = 0;
        String family = null;

        // Only bold (1) and italic (2) reach the AWT style; the underline bit (4) has no AWT
        // counterpart and is dropped. Without the style bit, the context font's style is
        // inherited.
        if ((setMask & 0x10) == 0x10) {
            if ((this.style & 0x1) == 0x1) {
                style = Font.BOLD;
            }

            if ((this.style & 0x2) == 0x2) {
                style |= Font.ITALIC;
            }
        } else if (context.font != null) {
            style = context.font.getStyle();
        }

        if (style == Font.PLAIN) {
            style = Font.PLAIN;
        }

        if ((setMask & 0x20) == 0x20) {
            size = height;
        } else if (context.font != null) {
            size = context.font.getSize();
        }

        // The font name goes through FontMapper to get an AWT family; if neither the name nor an
        // inherited font yields a family, context.font is cleared instead of built.
        if ((setMask & 0x1) == 0x1) {
            family = FontMapper.getInstance().resolveFamily(fontName);
        } else if (context.font != null) {
            family = context.font.getName();
        }

        if (family == null) {
            context.font = null;
        } else {
            context.font = new Font(family, style, size);

            if (context.graphics != null) {
                context.graphics.setFont(context.font);
            }
        }

        if ((setMask & 0x40) == 0x40) {
            // Rotation is a fraction of a full turn in 65536 steps, converted to whole degrees by
            // integer division: 16384 gives 90, while 100 gives 0.
            context.angle = ((360 * rotation) / 65536);
        }
    }

    public void parse(DwfInputStream in)
            throws DwfException {
        int next;

        // The first byte selects the form, '(' for ASCII and 0x6 for binary; parse reads that byte
        // itself, so the stream must sit on it.
        switch (next = in.readByte()) {
            case 0x28: // '('
                String token = in.readTextToken();
                if (!token.equals("Font")) {
                    throw new DwfException("SetFontOpCode : expected 'Font'");
                }

                // Attributes may come in any order, each as a parenthesised group preceded by
                // whitespace; the first byte that is not '(' ends the list and must be the closing
                // ')'. A repeated attribute overwrites the earlier value, except Style, which adds
                // its bits.
                do {
                    int skip = in.skipWhitespace();
                    next = in.readByte();

                    if (next == 0x28) {
                        if (skip == 0) {
                            throw new DwfException("SetFontOpCode : expected white space(s)");
                        }

                        readAttribute(in);
                    } else {
                        break;
                    }
                } while (true);

                if (next != 0x29) // ')'
                {
                    throw new DwfException("SetFontOpCode : expected ')'");
                }
                break;

            case 0x6: // binary opcode
                // In binary the mask comes first and decides which fields follow, always in
                // ascending bit order; write uses the same order, so the two must change together.
                setMask = in.readUnsignedShort();

                if ((setMask & 0x1) == 0x1) {
                    fontName = in.readString();
                }

                if ((setMask & 0x2) == 0x2) {
                    charset = in.readByte();
                }

                if ((setMask & 0x4) == 0x4) {
                    pitch = in.readByte();
                }

                if ((setMask & 0x8) == 0x8) {
                    family = in.readByte();
                }

                if ((setMask & 0x10) == 0x10) {
                    // Style is ORed into the current value rather than replacing it, so on a fresh
                    // opcode it equals the byte read.
                    style |= in.readByte();
                }

                if ((setMask & 0x20) == 0x20) {
                    // Height and flags are read as unsigned 32-bit values; height is narrowed to
                    // int, while flags keep the full value as a long.
                    height = (int) in.readUnsignedInt();
                }

                if ((setMask & 0x40) == 0x40) {
                    rotation = in.readUnsignedShort();
                }

                if ((setMask & 0x80) == 0x80) {
                    widthScale = in.readUnsignedShort();
                }

                if ((setMask & 0x100) == 0x100) {
                    spacing = in.readUnsignedShort();
                }

                if ((setMask & 0x200) == 0x200) {
                    oblique = in.readUnsignedShort();
                }

                if ((setMask & 0x400) == 0x400) {
                    fontFlags = in.readUnsignedInt();
                }
                break;

            default:
                throw new DwfException("SetFontOpCode : unexpected token '" + (char) next + "'");
        }
    }

    public void write(DwfWriter out, int format)
            throws DwfException {
        switch (format) {
            case 1: // binary
                out.writeByte(0x6);
                // The mask is written unchanged, so it must describe exactly the fields emitted
                // below it.
                out.writeUnsignedShort(setMask);

                if ((setMask & 0x1) == 0x1) {
                    out.writeBracedString(fontName);
                }

                if ((setMask & 0x2) == 0x2) {
                    out.writeByte(charset);
                }

                if ((setMask & 0x4) == 0x4) {
                    out.writeByte(pitch);
                }

                if ((setMask & 0x8) == 0x8) {
                    out.writeByte(family);
                }

                if ((setMask & 0x10) == 0x10) {
                    out.writeByte(style);
                }

                if ((setMask & 0x20) == 0x20) {
                    out.writeUnsignedInt(height);
                }

                if ((setMask & 0x40) == 0x40) {
                    out.writeUnsignedShort(rotation);
                }

                if ((setMask & 0x80) == 0x80) {
                    out.writeUnsignedShort(widthScale);
                }

                if ((setMask & 0x100) == 0x100) {
                    out.writeUnsignedShort(spacing);
                }

                if ((setMask & 0x200) == 0x200) {
                    out.writeUnsignedShort(oblique);
                }

                if ((setMask & 0x400) == 0x400) {
                    out.writeUnsignedInt(fontFlags);
                }
                break;

            case 0: // ASCII
                // ASCII output opens with the Font token header and writes each set attribute as
                // its own group, then closes the whole opcode with ')'.
                out.writeTokenHeader("Font");

                if ((setMask & 0x1) == 0x1) {
                    out.writeTokenAndStringValue("Name", fontName);
                }

                if ((setMask & 0x2) == 0x2) {
                    // A code missing from the tables comes out as an empty name, for example a
                    // charset byte of 3 read from binary.
                    out.writeTokenAndString("Charset", charsetName(charset));
                }

                if ((setMask & 0x4) == 0x4) {
                    out.writeTokenAndString("Pitch", pitchName(pitch));
                }

                if ((setMask & 0x8) == 0x8) {
                    out.writeTokenAndString("Family", familyName(family));
                }

                if ((setMask & 0x10) == 0x10) {
                    out.writeSpace();
                    out.writeByte(0x28);
                    out.writeAsciiToken("Style");

                    // Style is written by hand as "(Style" followed by every matching name, so a
                    // style of 5 gives "(Style bold underlined)" and a style of 0 gives "(Style)",
                    // which readAttribute accepts.
                    for (int s = 0; s < styleValues.length; s++) {
                        if ((style & styleValues[s]) == styleValues[s]) {
                            out.writeByte(0x20);
                            out.writeString(styleNames[s]);
                        }
                    }

                    out.writeByte(0x29);
                }

                if ((setMask & 0x20) == 0x20) {
                    out.writeTokenAndInteger("Height", height);
                }

                if ((setMask & 0x40) == 0x40) {
                    out.writeTokenAndInteger("Rotation", rotation);
                }

                if ((setMask & 0x80) == 0x80) {
                    out.writeTokenAndInteger("WidthScale", widthScale);
                }

                if ((setMask & 0x100) == 0x100) {
                    out.writeTokenAndInteger("Spacing", spacing);
                }

                if ((setMask & 0x200) == 0x200) {
                    out.writeTokenAndInteger("Oblique", oblique);
                }

                if ((setMask & 0x400) == 0x400) {
                    // Flags are narrowed to int for the text form.
                    out.writeTokenAndInteger("Flags", (int) fontFlags);
                }

                out.writeByte(0x29);
                break;
        }
    }

    /**
     * Builds the font the same way as computeBounds, except that the height is scaled to screen
     * size and rounded: scale 0.25 and height 40 give a size of 10.
     */
    public void render(RenderContext context) {
        int style = 0;
        int size = 0;
        String family = null;

        if ((setMask & 0x10) == 0x10) {
            if ((this.style & 0x1) == 0x1) {
                style = Font.BOLD;
            }

            if ((this.style & 0x2) == 0x2) {
                style |= Font.ITALIC;
            }
        } else if (context.font != null) {
            style = context.font.getStyle();
        }

        if (style == Font.PLAIN) {
            style = Font.PLAIN;
        }

        if ((setMask & 0x20) == 0x20) {
            size = (int) Math.round(context.scale * height);
        } else if (context.font != null) {
            size = context.font.getSize();
        }

        if ((setMask & 0x1) == 0x1) {
            family = FontMapper.getInstance().resolveFamily(fontName);
        } else if (context.font != null) {
            family = context.font.getName();
        }

        if (family == null) {
            context.font = null;
        } else {
            context.font = new Font(family, style, size);

            if (context.graphics != null) {
                context.graphics.setFont(context.font);
            }
        }

        if ((setMask & 0x40) == 0x40) {
            context.angle = ((360 * rotation) / 65536);
        }
    }

    public String toString() {
        return "SetFontOpCode : [Name = " + fontName +
                " CharSet = " + charset + " Style = " + style +
                " Height = " + height + " Rotation = " + rotation +
                " WidthScale = " + widthScale + " Spacing = " + spacing +
                " Oblique = " + oblique + " Flags = " + fontFlags +
                " ]";
    }

    /**
     * Called just after the '(' of one attribute group: it reads the attribute name and then its
     * value, and for known attributes other than Style it consumes the group's ')' at the end.
     * Each value must be preceded by whitespace.
     */
    private void readAttribute(DwfInputStream in)
            throws DwfException {
        String token = in.readTextToken();

        if (token.equals("Name")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            fontName = in.readString();
            // Each branch sets its mask bit only after the value has been read and, where checked,
            // validated, so a rejected value leaves the bit clear.
            setMask |= 0x1;
        } else if (token.equals("Charset")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            // An unknown charset name comes back from charsetValue as -1 and is rejected just
            // below.
            charset = charsetValue(in.readString());

            if (charset == -1) {
                throw new DwfException("SetFontOpCode : expected valid character set token");
            }

            setMask |= 0x2;
        } else if (token.equals("Pitch")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            String name = in.readString();

            // Pitch and family names are checked first because their value lookups return 0 on a
            // miss, which is also a real value ("default" and "unknown").
            if (!isPitchName(name)) {
                throw new DwfException("SetFontOpCode : unexpected token '" + name + "'");
            }

            pitch = pitchValue(name);
            setMask |= 0x4;
        } else if (token.equals("Family")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            String name = in.readString();

            if (!isFamilyName(name)) {
                throw new DwfException("SetFontOpCode : unexpected token '" + name + "'");
            }

            family = familyValue(name);
            setMask |= 0x8;
        } else if (token.equals("Style")) {
            int skip = in.skipWhitespace();
            int next;

            // An immediate ')' means an empty style list: the bit is set without adding any style,
            // and the group is already closed.
            if ((next = in.readByte()) == 0x29) // ')'
            {
                setMask |= 0x10;
                return;
            }

            if (skip == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            // The peeked byte is pushed back so that readString sees the whole style name.
            in.unreadByte(next);
            String name = in.readString();

            if (!isStyleName(name)) {
                throw new DwfException("SetFontOpCode : unexpected token '" + name + "'");
            }

            style |= styleValue(name);
            setMask |= 0x10;

            // Further names are ORed in until ')', which closes the group here, so Style returns
            // without reaching the shared ')' check at the end.
            while (true) {
                skip = in.skipWhitespace();

                if ((next = in.readByte()) == 0x29) {
                    return;
                }

                if (skip == 0) {
                    throw new DwfException("SetFontOpCode : expected white space(s)");
                }

                in.unreadByte(next);
                name = in.readString();

                if (!isStyleName(name)) {
                    throw new DwfException("SetFontOpCode : unexpected token '" + name + "'");
                }

                style |= styleValue(name);
            }
        } else if (token.equals("Height")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            height = in.readInt();
            setMask |= 0x20;
        } else if (token.equals("Rotation")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            rotation = in.readInt();
            setMask |= 0x40;
        } else if (token.equals("WidthScale")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            widthScale = in.readInt();
            setMask |= 0x80;
        } else if (token.equals("Spacing")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            spacing = in.readInt();
            setMask |= 0x100;
        } else if (token.equals("Oblique")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            oblique = in.readInt();
            setMask |= 0x200;
        } else if (token.equals("Flags")) {
            if (in.skipWhitespace() == 0) {
                throw new DwfException("SetFontOpCode : expected white space(s)");
            }

            // Flags are parsed as a signed int in text and widened to long.
            fontFlags = (long) in.readInt();
            setMask |= 0x400;
        } else {
            // unknown attribute: push it back and let the generic extended opcode consume it
            ExtendedASCIIOpCode xopc = new ExtendedASCIIOpCode();

            // The token is pushed back before '(' so that, with the most recent pushback read
            // first, the stream again starts with '(' followed by the token; ExtendedASCIIOpCode
            // then parses the whole group, including its ')', and its result is not kept.
            try {
                in.unread(DwfWriter.toAsciiBytes(token));
                in.unread(0x28); // '('
            } catch (IOException x) {
                // A pushback failure is reported as a DwfException.
                throw new DwfException("");
            }

            xopc.parse(in);
            return;
        }

        // Shared closing check for every single-value attribute.
        if (in.readByte() != 0x29) // ')'
        {
            throw new DwfException("SetFontOpCode : expected ')'");
        }
    }

    /**
     * Linear search of the parallel tables; -1 signals an unknown name because 0 is a real code
     * ("ANSI").
     */
    private static int charsetValue(String name) {
        int value = -1;

        for (int c = 0; c < charsetNames.length; c++) {
            if (name.equals(charsetNames[c])) {
                value = charsetCodes[c];
                break;
            }
        }

        return value;
    }

    /**
     * Reverse lookup that returns an empty string for a code not in the table; pitchName and
     * familyName behave the same way.
     */
    private static String charsetName(int value) {
        for (int c = 0; c < charsetCodes.length; c++) {
            if (value == charsetCodes[c]) {
                return charsetNames[c];
            }
        }

        return "";
    }

    private static boolean isPitchName(String name) {
        for (int c = 0; c < pitchNames.length; c++) {
            if (name.equals(pitchNames[c])) {
                return true;
            }
        }

        return false;
    }

    private static int pitchValue(String name) {
        for (int c = 0; c < pitchNames.length; c++) {
            if (name.equals(pitchNames[c])) {
                return pitchValues[c];
            }
        }

        return 0x0;
    }

    private static String pitchName(int value) {
        for (int c = 0; c < pitchValues.length; c++) {
            if (value == pitchValues[c]) {
                return pitchNames[c];
            }
        }

        return "";
    }

    private static boolean isFamilyName(String name) {
        for (int c = 0; c < familyNames.length; c++) {
            if (name.equals(familyNames[c])) {
                return true;
            }
        }

        return false;
    }

    private static int familyValue(String name) {
        for (int c = 0; c < familyNames.length; c++) {
            if (name.equals(familyNames[c])) {
                return familyValues[c];
            }
        }

        return 0x0;
    }

    private static String familyName(int value) {
        for (int c = 0; c < familyValues.length; c++) {
            if (value == familyValues[c]) {
                return familyNames[c];
            }
        }

        return "";
    }

    private static boolean isStyleName(String name) {
        for (int c = 0; c < styleNames.length; c++) {
            if (name.equals(styleNames[c])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a single style bit; callers OR several of them together.
     */
    private static int styleValue(String name) {
        for (int c = 0; c < styleNames.length; c++) {
            if (name.equals(styleNames[c])) {
                return styleValues[c];
            }
        }

        return 0x0;
    }

    /**
     * These are the ASCII token and the binary opcode that the two cases of parse accept.
     */
    public static String[] getTokens() {
        return new String[]{"Font"};
    }

    public static int[] getOpCodes() {
        return new int[]{0x6};
    }
}
