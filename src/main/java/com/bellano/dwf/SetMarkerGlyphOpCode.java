/*
 * Reads and writes the op code that sets the marker glyph index. It comes in a text form, byte 71
 * followed by a decimal integer, or a binary form, byte 135 followed by an unsigned short.
 */
package com.bellano.dwf;

public class SetMarkerGlyphOpCode extends OpCode {

    private int glyphIndex;

    public SetMarkerGlyphOpCode() {
    }

    public void parse(DwfInputStream reader) throws DwfException {
        // The leading byte picks the encoding; any byte other than the two listed in getOpCodes
        // raises DwfException.
        int token = reader.readByte();
        switch (token) {
            case 71:
                // text form: the index follows after whitespace
                reader.skipWhitespace();
                glyphIndex = reader.readInt();
                break;
            case 135:
                // The binary form holds the index in the range 0..65535.
                glyphIndex = reader.readUnsignedShort();
                break;
            default:
                throw new DwfException("SetMarkerGlyphOpCode : unexpected token '" + (char) (token) + "'");
        }
    }

    public void write(DwfWriter writer, int format) throws DwfException {
        // Format 0 writes the text form and 1 the binary form; any other format writes nothing.
        switch (format) {
            case 0:{
                writer.writeByte(71);
                // text form: a space separates the op code from the index
                writer.writeByte(' ');
                writer.writeIntegerText(glyphIndex);
                break;
            }
            case 1: {
                writer.writeByte(135);
                writer.writeUnsignedShort(glyphIndex);
                break;
            }
        }
    }

    public String toString() {
        return "SetMarkerGlyphOpCode : [Marker glyph index = " + glyphIndex + " ]";
    }

    /**
     * Lists the two leading bytes that parse accepts.
     */
    public static int[] getOpCodes() {
        return new int[] {
                71,
                135
        };
    }
}
