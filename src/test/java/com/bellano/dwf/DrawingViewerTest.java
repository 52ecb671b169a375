/*
 * Tests a DWF drawing by loading it into an OpCodeFactory and rendering it with a DrawingViewer
 * into a 200 x 200 image, then checking the colors of chosen pixels. The helpers are load, which
 * parses bytes, write, which serializes op codes through DwfWriter one per line, and render, which
 * paints the viewer on the event thread. A drawing is loaded from text, written back in format 0
 * or 1, or wrapped in a deflated block, and each result must draw the same pixels. Further tests
 * cover layer visibility, byte-exact round trips, drawing units, listener and redraw behavior,
 * fonts, dashed lines and text boxes.
 */
package com.bellano.dwf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A 1000 x 1000 drawing shown in a 200 x 200 viewer: drawing (x, y) lands on pixel (x / 5, 200 - y / 5).
 */
public class DrawingViewerTest {

    /**
     * The red line sits on layer 1. The circle, the full arc, the Bezier and the Gouraud triangle
     * all follow layer 2, so hiding layer 2 removes every shape except the line.
     */
    private static final String DRAWING = "(DWF V06.00)\n"
            + "(Units 'Millimeters' ((1 0 0 0) (0 1 0 0) (0 0 1 0) (0 0 0 1)))\n"
            + "(Color 255,0,0,255)\n(Layer 1 lines)\nL 0,0 1000,1000\n"
            + "(Layer 2 arcs)\n(Color 0,0,255,255)\nR 500,500 200\n(Circle 500,500 400 0,65536)\n"
            + "(Bezier 1 0,800 300,800 600,800 1000,800)\n"
            + "(Gouraud 5 700,100 0,255,0,255 900,100 0,255,0,255 900,300 0,255,0,255)\n"
            + "(EndOfDWF)";

    /**
     * These are plain RGB values with no alpha; assertPixel masks the alpha off the image pixel
     * before comparing.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00, WHITE = 0xFFFFFF;

    private static OpCodeFactory load(byte[] dwf) throws Exception {
        return new OpCodeFactory(new ByteArrayInputStream(dwf));
    }

    /**
     * Writes the op codes from index from up to, but not including, to, each followed by a
     * newline. format is passed to every op code's write.
     */
    private static byte[] write(Vector opCodes, int format, int from, int to) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DwfWriter writer = new DwfWriter(bytes);
        for (int i = from; i < to; i++) {
            ((OpCode) opCodes.elementAt(i)).write(writer, format);
            writer.writeNewLine();
        }
        return bytes.toByteArray();
    }

    private static byte[] write(OpCodeFactory document, int format) throws Exception {
        return write(document.getOpCodes(), format, 0, document.getOpCodes().size());
    }

    private static BufferedImage render(OpCodeFactory document) throws Exception {
        return render(new DrawingViewer(document));
    }

    /**
     * Layout, showing, painting and disposing all run inside one invokeAndWait, so the image is
     * fully painted when this method returns.
     */
    private static BufferedImage render(final DrawingViewer viewer) throws Exception {
        final JFrame frame = new JFrame();
        final BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().setLayout(null);
            frame.getContentPane().add(viewer);
            viewer.setBounds(0, 0, 200, 200);
            frame.setSize(300, 300);
            frame.setVisible(true);
            Graphics g = image.getGraphics();
            viewer.paint(g);
            g.dispose();
            frame.dispose();
        });
        return image;
    }

    private static void assertPixel(BufferedImage image, int x, int y, int rgb) {
        // Comparing hex strings makes a failure message show both colors in hex, prefixed by the
        // pixel's position.
        assertEquals("pixel " + x + "," + y, Integer.toHexString(rgb), Integer.toHexString(image.getRGB(x, y) & 0xFFFFFF));
    }

    private static void assertDrawn(OpCodeFactory document) throws Exception {
        // Traced through the mapping: line point (250, 250) gives pixel (50, 150). The circle's
        // right edge (700, 500) gives (140, 100). The arc's right edge (900, 500) gives (180,
        // 100). Bezier point (150, 800) gives (30, 40). Triangle point (800, 100) gives (160,
        // 180). Pixel (100, 150) is drawing point (500, 250), which must stay white.
        BufferedImage image = render(document);
        assertPixel(image, 50, 150, RED);      // the line
        assertPixel(image, 140, 100, BLUE);    // the circle of radius 200
        assertPixel(image, 180, 100, BLUE);    // the full arc of radius 400
        assertPixel(image, 30, 40, BLUE);      // the Bezier curve at y = 800
        assertPixel(image, 160, 180, GREEN);   // the Gouraud triangle's bottom edge
        assertPixel(image, 100, 150, WHITE);
    }

    @Test
    public void asciiBinaryAndCompressedDrawingsLoadAndRenderWhereTheirCoordinatesPutThem() throws Exception {
        OpCodeFactory ascii = load(DRAWING.getBytes("ISO-8859-1"));
        assertEquals(new DwfRectangle(0, 0, 1000, 1000), ascii.getBounds());
        assertDrawn(ascii);

        // Writing every op code in format 1 and reading the bytes back must draw the same pixels.
        assertDrawn(load(write(ascii, 1)));

        Vector opCodes = ascii.getOpCodes();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        // Only the op codes between the first and the last are deflated, written in format 1.
        deflater.write(write(opCodes, 1, 1, opCodes.size() - 1));
        deflater.close();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        DwfWriter writer = new DwfWriter(compressed);
        // The compressed stream is built in order: the first op code plain, then '{', a length
        // equal to the zipped size plus 3, the short 17, the zipped bytes and '}', and finally the
        // last op code plain.
        writer.writeBytes(write(opCodes, 0, 0, 1));
        writer.writeByte('{');
        writer.writeInt(zipped.size() + 3);
        writer.writeUnsignedShort(17);
        writer.writeBytes(zipped.toByteArray());
        writer.writeByte('}');
        writer.writeBytes(write(opCodes, 0, opCodes.size() - 1, opCodes.size()));
        OpCodeFactory unzipped = load(compressed.toByteArray());
        // The reader must expand the block back into the same number of op codes as the source.
        assertEquals(opCodes.size(), unzipped.getOpCodes().size());
        assertDrawn(unzipped);
    }

    @Test
    public void hidingALayerHidesItsGeometry() throws Exception {
        OpCodeFactory document = load(DRAWING.getBytes("ISO-8859-1"));
        document.getLayer(2).setVisible(false);
        BufferedImage image = render(document);
        // Only the layer 1 line stays red; the circle, Bezier and triangle pixels turn white.
        assertPixel(image, 50, 150, RED);
        assertPixel(image, 140, 100, WHITE);
        assertPixel(image, 30, 40, WHITE);
        assertPixel(image, 160, 180, WHITE);
    }

    @Test
    public void writtenOpCodesReadBackEqual() throws Exception {
        OpCodeFactory document = load(DRAWING.getBytes("ISO-8859-1"));
        for (int format = 0; format <= 1; format++) {
            // For each format, the rereading must give the same op code count and classes. Writing
            // the reread document must also give exactly the same bytes, so a second round trip
            // changes nothing.
            byte[] written = write(document, format);
            OpCodeFactory reread = load(written);
            assertEquals(document.getOpCodes().size(), reread.getOpCodes().size());
            for (int i = 0; i < reread.getOpCodes().size(); i++)
                assertEquals(document.getOpCodes().elementAt(i).getClass(), reread.getOpCodes().elementAt(i).getClass());
            assertArrayEquals("format " + format, written, write(reread, format));
        }
    }

    @Test
    public void drawingUnitsComeFromTheUnitsOpCode() throws Exception {
        DrawingUnits units = load(DRAWING.getBytes("ISO-8859-1")).getDrawingUnits();
        assertNotNull(units);
        // The Units op code names millimeters with an identity matrix, so the corner entry [3][3]
        // is 1.
        assertEquals("mm", units.getLengthUnit());
        assertEquals("sq mm", units.getAreaUnit());
        assertEquals(1f, units.getTransformMatrix()[3][3], 0f);
    }

    @Test
    public void theViewerTellsItsComponentListenersAndRedrawsADocumentThatGrows() throws Exception {
        OpCodeFactory document = load("(DWF V06.00)\n(Color 255,0,0,255)\nL 0,0 1000,1000\n".getBytes("ISO-8859-1"));
        final DrawingViewer viewer = new DrawingViewer(document);
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] resized = new boolean[1];
        viewer.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                resized[0] = true;
            }
        });
        // Pixel (50, 50) is drawing point (250, 750), which the first line does not pass through.
        assertPixel(render(viewer), 50, 50, WHITE);
        // The second line runs from (0, 1000) to (1000, 0) and crosses (250, 750). The same viewer
        // must then draw it without being rebuilt.
        document.load(new ByteArrayInputStream("L 0,1000 1000,0\n".getBytes("ISO-8859-1")));
        assertPixel(render(viewer), 50, 50, RED);
        SwingUtilities.invokeAndWait(() -> viewer.setSize(300, 300));
        // The empty task runs after the resize's queued events, so componentResized has been
        // delivered before the flag is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(resized[0]);
    }

    @Test
    public void aFontWithEveryStyleReadsBackFromItsAsciiFormAndIsSetBoldItalic() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new SetFontOpCode("Dialog", 7, 100, 0).write(new DwfWriter(bytes), 0);
        SetFontOpCode font = (SetFontOpCode) load(bytes.toByteArray()).getOpCodes().elementAt(0);
        // Style 7 written with format 0 must read back unchanged. Both computeBounds and render
        // must then give the context a bold italic font.
        assertEquals(7, font.getStyle());
        RenderContext bounds = new RenderContext();
        font.computeBounds(bounds);
        assertEquals(Font.BOLD | Font.ITALIC, bounds.font.getStyle());
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        RenderContext drawn = new RenderContext(1, new DwfRectangle(0, 0, 200, 200), new Rectangle(0, 0, 200, 200), new StrokeGraphics(image.createGraphics()));
        font.render(drawn);
        assertEquals(Font.BOLD | Font.ITALIC, drawn.font.getStyle());
    }

    @Test
    public void aDashedLineWhoseMiterAngleIsBelowOneIsDrawn() throws Exception {
        BufferedImage image = render(load(("(DWF V06.00)\n(LineStyle (MiterAngle 0))\n(LinePattern Dashed)\n"
                + "(Color 255,0,0,255)\nL 0,0 1000,1000\n").getBytes("ISO-8859-1")));
        // The line from (0, 0) to (1000, 1000) lands on pixels (x, 199 - x). Gaps in the dashes
        // still leave more than 50 of the 200 diagonal pixels red.
        int red = 0;
        for (int x = 0; x < 200; x++)
            red += ((image.getRGB(x, 200 - x - 1) & 0xFFFFFF) == RED) ? 1 : 0;
        assertTrue("red pixels on the diagonal: " + red, red > 50);
    }

    @Test
    public void aTextBoxCoversTheGlyphsOfItsString() throws Exception {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        StrokeGraphics graphics = new StrokeGraphics(image.createGraphics());
        graphics.setFont(new Font("Dialog", Font.PLAIN, 40));
        graphics.setColor(Color.red);
        graphics.fillTextBounds("Mg", 20, 60, 0);
        // The capitals stand above the baseline, the descender of g hangs below it.
        assertPixel(image, 30, 60 - graphics.getFontMetrics().getAscent() + 2, RED);
        assertPixel(image, 30, 60 + graphics.getFontMetrics().getDescent() - 2, RED);
        // A text too small to draw shows its box, which reaches up to the capitals' height:
        // the 3 pixel font stands on the baseline at y 100.
        image = render(load(("(DWF V06.00)\n(Font (Name 'Dialog') (Height 15))\n(Color 255,0,0,255)\n"
                + "(Text 100,500 'MMMMMMMM')\nL 0,0 1000,1000\n(EndOfDWF)").getBytes("ISO-8859-1")));
        // The line makes the bounds 0 to 1000, so the mapping holds. Text at (100, 500) starts at
        // pixel (20, 100), and x 30 lies inside the box of the eight M's.
        assertPixel(image, 30, 97, RED);
    }
}
