/*
 * Reads, writes and applies a color map opcode in one of two encodings: a parenthesized ASCII form
 * that starts with the ColorMap token, and a braced binary form tagged with extended opcode 0x01.
 * read picks the form from the first byte and builds a fresh DWFColorMap. write emits the form
 * chosen by mode. draw turns the held map into a Palette on the render context so that later
 * drawing uses it. A null map makes write and draw do nothing.
 */
package com.bellano.dwf;

import java.awt.Color;

public class ColorMapOpCode extends OpCode {

    protected DWFColorMap colorMap;


    public ColorMapOpCode() {
    }

    public ColorMapOpCode(DWFColorMap colorMap) {
        setColorMap(colorMap);
    }

    
    public static String[] getTokens() {
        String[] tokens = {"ColorMap"};
        return tokens;
    }

    /**
     * The single extended opcode, 0x01, is the value read checks after the '{' header and the
     * value write emits in binary mode.
     */
    public static int[] getExtendedBinaryOpCodes() {
        int[] binOpCodes = {0x01};
        return binOpCodes;
    }

    public final DWFColorMap getColorMap() {
        return colorMap;
    }

    public final void setColorMap(DWFColorMap colorMap) {
        this.colorMap = colorMap;
    }

    public void read(DwfReader reader) throws OpCodeParseException {
        int b;

        b = reader.readByte();
        switch (b) {
            case '(':
                reader.expectToken("ColorMap");
                colorMap = new DWFColorMap();
                colorMap.readColorTable(reader);
                reader.expectClose();
                break;

            case '{':
                // [0x7B] [f(4)] [extOpCode(2)] [data(...)] [0x7D]
                int f = (int) reader.readInt();
                // The extended opcode must be 1; anything else aborts parsing before a new map is
                // built, so the previous colorMap stays in place.
                int extOpCode = reader.readUnsignedShort();

                if (extOpCode != 1) {
                    throw new OpCodeParseException(
                        "SetColorMapOpCode : expected extended opcode '1'");
                }
                colorMap = new DWFColorMap();
                colorMap.readCompactColorMap(reader);

                b = reader.readByte();
                if (b != '}') {
                    throw new OpCodeParseException(
                        "SetColorMapOpCode : expected '}'");
                }
                break;

            default:
                throw new OpCodeParseException(
                    "SetColorMapOpCode : unexpected token '" + (char)b + "'");
        }
    }

    /**
     * Mode 0x00 writes the ASCII form and 0x01 the binary form; any other mode writes nothing,
     * even when a map is set.
     */
    public void write(DWFOutputWriter writer, int mode) throws OpCodeParseException {
        if (null != colorMap) {
            switch (mode) {
                case 0x00:
                    writer.writeCommandOpen("ColorMap");
                    colorMap.writeColorTable(writer);
                    writer.writeByte(')');
                    break;

                case 0x01:
                    writer.writeByte('{');
                    // The four-byte field is 3 plus 4 per color plus 1; for a 16-color map that is
                    // 3 + 64 + 1 = 68.
                    writer.writeInt((long) 3 + colorMap.getColorCount() * 4 + 1);
                    writer.writeShortRaw(0x01);
                    colorMap.writeCompactColorMap(writer);
                    writer.writeByte('}');
                    break;
            }
        }
    }

    public void draw(RenderContext context) {
        if (null != colorMap) {
            // Builds one AWT color per entry up to getColorCount, then replaces context.palette
            // outright, so the map drawn last wins for all drawing that follows.
            Color[]    colors = new Color[colorMap.getColorCount()];

            DWFColor[] dwfColors = colorMap.getColors();

            for (int i = 0; i < colors.length; i++) {
                colors[i] = dwfColors[i].toAwtColor();
            }

            context.palette = new Palette(colors);
        }
    }

    public String toString() {
        return
            "SetColorMapOpCode : [ColorMap = " + colorMap + " ]";
    }

}
