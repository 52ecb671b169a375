package com.bellano.dwf;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;

/**
 * Op codes written by their own writer and read back by their own reader: the ASCII form (0) and
 * the binary form (1), each followed by a line that must still read as a line.
 */
public class DwfOpCodeTest {

    private static final String LINE = "\nL 0,0 10,10\n";

    private static Vector read(byte[] dwf) throws Exception {
        return new OpCodeFactory(new ByteArrayInputStream(dwf)).getOpCodes();
    }

    private static byte[] write(Vector opCodes, int format) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DwfWriter writer = new DwfWriter(bytes);
        for (int i = 0; i < opCodes.size(); i++) {
            ((OpCode) opCodes.elementAt(i)).write(writer, format);
            writer.writeNewLine();
        }
        return bytes.toByteArray();
    }

    private static String ascii(Vector opCodes) throws Exception {
        return new String(write(opCodes, 0), StandardCharsets.ISO_8859_1);
    }

    /** Reads the drawing, writes it in the format, reads that back: the same op codes come back. */
    private static void assertRoundTrip(byte[] dwf, int format) throws Exception {
        Vector opCodes = read(dwf);
        assertEquals(ascii(opCodes), ascii(read(write(opCodes, format))));
    }

    private static void assertRoundTrip(String dwf, int format) throws Exception {
        assertRoundTrip((dwf + LINE).getBytes(StandardCharsets.ISO_8859_1), format);
    }

    // Gouraud polytriangle

    @Test
    public void gouraudOfMoreThan253VerticesReadsBackFromBinary() throws Exception {
        StringBuilder dwf = new StringBuilder("(Gouraud 302");
        for (int i = 0; i < 300; i++)
            dwf.append(' ').append(i * 10).append(',').append(i % 2 * 10).append(" 0,255,0,255");
        assertRoundTrip(dwf.append(')').toString(), 1);
    }

    // Image

    @Test
    public void rgbImageBinaryLengthCoversItsBytes() throws Exception {
        Vector image = read("(Image RGB 24 1,1 0,0 10,10 (3 FF0000))".getBytes(StandardCharsets.ISO_8859_1));
        DwfInputStream in = new DwfInputStream(new ByteArrayInputStream(write(image, 1)));
        // A reader without an image class skips the op code by its length up to the closing brace.
        new ExtendedBinaryOpCode().parse(in);
        assertEquals("\r\n", (char) in.read() + "" + (char) in.read());
    }

    @Test
    public void bitonalImageReadsBackFromAscii() throws Exception {
        assertRoundTrip("(Image bitonal 1 8,1 0,0 8,1 (ColorMap 2 0,0,0,255 255,255,255,255)(1 A5))", 0);
    }

    // Text

    @Test
    public void textWithDecorationsAndBoundsReadsBackFromAscii() throws Exception {
        ByteArrayOutputStream dwf = new ByteArrayOutputStream();
        DwfWriter writer = new DwfWriter(dwf);
        writer.writeByte(0x18);
        writer.writeDeltaPoint(new Point(100, 200));
        writer.writeBracedString("Notes");
        int[] decorations = { 1, 2, 2, 1, 3 };   // overscore (2), underscore (1, 3)
        for (int i = 0; i < decorations.length; i++)
            writer.writeOpCode(decorations[i]);
        int[][] bounds = { { 100, 190 }, { 180, 190 }, { 180, 230 }, { 100, 230 } };
        for (int i = 0; i < bounds.length; i++)
            writer.writeDeltaPoint(new Point(bounds[i][0], bounds[i][1]));
        assertRoundTrip(dwf.toByteArray(), 0);
    }

    @Test
    public void textBinaryFormKeepsWhatItCannotHold() throws Exception {
        String bounds = "\r\n\t(Bounds 100,190 180,190 180,230 100,230)";
        assertRoundTrip("(Text 100,200 'Notes'" + bounds + ")", 1);
        assertRoundTrip("(Text 100,200 'Notes'\r\n\t(Overscore (1 1))\r\n\t(Underscore (1 2)))", 1);
        assertRoundTrip("(Text 100,200 'Notes'\r\n\t(Overscore (1 0))\r\n\t(Underscore (1 2))" + bounds + ")", 1);
    }

    // Ellipse

    @Test
    public void tiltedArcAcrossAngleZeroIsBoundedAsDrawn() throws Exception {
        // From 270 to 90 degrees through 0: the right half, turned by 90 degrees to the top half.
        OpCodeFactory document = new OpCodeFactory(new ByteArrayInputStream(
                "(Ellipse 0,0 100,50 49152,16384 16384)".getBytes(StandardCharsets.ISO_8859_1)));
        DwfRectangle bounds = document.getBounds();
        assertEquals("-50 0 50 100", bounds.x1 + " " + bounds.y1 + " " + bounds.x2 + " " + bounds.y2);
    }

    // Textured polytriangle

    @Test
    public void texturedPolytriangleReadsBack() throws Exception {
        assertRoundTrip("(Texture 3 0,0 10,0 0,10)", 0);
        assertRoundTrip("(Texture 3 0,0 10,0 0,10)", 1);
    }

    // Contour set

    @Test
    public void contourSetWithEmptyContourReadsBackFromBinary() throws Exception {
        assertRoundTrip("(Contour 2 3 0 0,0 10,0 0,10)", 1);
    }

    @Test
    public void contourSetBinaryFormFitsEveryContour() throws Exception {
        // The first contour needs full points, the second fits in short ones.
        assertRoundTrip("(Contour 2 3 3 0,0 40000,0 0,30000 100,100 200,100 100,200)", 1);
        // Each fits from the start, the second not from the end of the first.
        assertRoundTrip("(Contour 2 2 2 0,0 30000,0 -30000,0 -30000,100)", 1);
    }
}
