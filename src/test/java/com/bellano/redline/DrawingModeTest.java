/*
 * Drives DrawingMode with synthetic mouse events on a RedlineViewer shown in a real frame, and
 * checks the shapes it adds to the redline layer: their kinds, bounds, colour, grouping,
 * selection, moving, resizing, settings and export round trip. Each test starts from a fresh frame
 * holding a one-line drawing, with a new mode active in the viewer's tool state. Every Swing call
 * goes through invokeAndWait, so an assertion sees the finished effect of each event. Pixel
 * coordinates are turned into model coordinates with the view's current zoom, which painting sets,
 * so the setup paints once before any event is sent.
 */
package com.bellano.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellano.dwf.DwfRectangle;
import com.bellano.reviewer.RedlineSettingsPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DrawingModeTest
{
  private JFrame frame;
  private RedlineViewer viewer;
  private DrawingMode mode;

  @Before
  public void showDrawing() throws Exception
  {
    // One line across 0,0 to 1000,1000 gives the drawing its extent for the view to fit.
    String dwf = "(DWF V06.00)\n\tL 0,0 1000,1000\n(EndOfDWF)\n";
    final RedLineLoader document = new RedLineLoader(new ByteArrayInputStream(dwf.getBytes("US-ASCII")));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        frame = new JFrame();
        frame.getContentPane().add(viewer = new RedlineViewer());
        // A fixed size keeps every pixel coordinate the tests use on the drawing.
        frame.setSize(440, 460);
        frame.setVisible(true);
        frame.validate();
        viewer.setDocument(document);
        mode = new DrawingMode(viewer);
        viewer.getToolState().setActive(mode);
      }
    });
    // Fits the drawing into the view and gives the layer its zoom, so world() gives model points.
    paint();
  }

  @After
  public void close() throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        frame.dispose();
      }
    });
  }

  @Test
  public void eachKindIsDrawnWhereThePointerWent() throws Exception
  {
    Class[] kinds = drawAll();
    // Painted after drawing so the image holds the new shapes.
    BufferedImage image = paint();

    Vector shapes = layer().getShapes();
    assertEquals(kinds.length, shapes.size());
    for (int i = 0; i < kinds.length; i++)
    {
      assertEquals(kinds[i], shapes.elementAt(i).getClass());
      DwfRectangle bounds = ((RedLineShape)shapes.elementAt(i)).getBounds();
      // Shape i was drawn from pixel (60 + 30 i, 100) to (80 + 30 i, 160); for i = 2 the ellipse
      // spans (120,100) to (140,160), and both corners, turned into model points, must lie in its
      // bounds.
      assertTrue(kinds[i] + " " + bounds, bounds.contains(world(60 + 30 * i, 100)));
      assertTrue(kinds[i] + " " + bounds, bounds.contains(world(80 + 30 * i, 160)));
    }
    // the line from (60,100) to (80,160) is painted in the colour chosen
    Point onLine = SwingUtilities.convertPoint(viewer.getView(), 70, 130, viewer);
    boolean painted = false;
    // Looks one pixel to each side to allow for rounding of where the line lands.
    for (int x = onLine.x - 1; x <= onLine.x + 1; x++)
      painted |= image.getRGB(x, onLine.y) == Color.green.getRGB();
    assertTrue(painted);

    // a frame around all of them makes them one group
    mode.setKind(DrawingMode.GROUP);
    // The frame from (20,20) to (380,380) encloses all eight shapes, whose farthest right edge,
    // the text box at x = 180 + 40, is 220.
    drag(20, 20, 380, 380);
    // shapes is the layer's own Vector, so it already shows the group that replaced the eight
    // shapes.
    assertEquals(shapes.toString(), 1, shapes.size());
    assertEquals(kinds.length, ((GroupShape)shapes.elementAt(0)).count());
  }

  @Test
  public void aShapeIsSelectedMovedAndResized() throws Exception
  {
    mode.setKind(DrawingMode.RECTANGLE);
    // A rectangle with its left edge at x = 100 from y = 100 to 200.
    drag(100, 100, 200, 200);
    RedLineShape rectangle = (RedLineShape)layer().getShapes().elementAt(0);
    DwfRectangle drawn = rectangle.getBounds();

    mode.setKind(DrawingMode.SELECT);
    // (100,150) is on the rectangle's left edge, where the pointer highlights it.
    mouse(MouseEvent.MOUSE_MOVED, 100, 150, 0);
    assertTrue(rectangle.isHighlighted());
    // Dragging from the edge moves the whole rectangle by 30 and 20 pixels.
    drag(100, 150, 130, 170);
    assertTrue(rectangle.isSelected());
    // The offset is taken in model units, since bounds are model coordinates and the zoom changes
    // the size of a pixel step.
    Point offset = new Point(world(130, 170).x - world(100, 150).x, world(130, 170).y - world(100, 150).y);
    DwfRectangle moved = new DwfRectangle(drawn);
    moved.translate(offset.x, offset.y);
    assertEquals(moved, rectangle.getBounds());

    // the upper right handle is dragged to (300,60)
    drag(230, 120, 300, 60);
    DwfRectangle resized = rectangle.getBounds();
    assertEquals(moved.x1, resized.x1);
    assertEquals(moved.y1, resized.y1);
    assertEquals(world(300, 60), new Point(resized.x2, resized.y2));
  }

  @Test
  public void aLineOrArrowWhoseEndIsDraggedOntoItsStartIsPickedThereAlone() throws Exception
  {
    int[] kinds = { DrawingMode.LINE, DrawingMode.ARROW };
    for (int i = 0; i < kinds.length; i++)
    {
      mode.setKind(kinds[i]);
      drag(100, 100, 200, 200);
      // lastElement, because the line from the first pass stays in the layer.
      RedLineShape shape = (RedLineShape)layer().getShapes().lastElement();
      // highlighted, the shape's handle at (200,200) is dragged onto its other end
      mode.setKind(DrawingMode.SELECT);
      // The pointer is put on the middle of the shape so that its handles can be grabbed.
      mouse(MouseEvent.MOUSE_MOVED, 150, 150, 0);
      // The end at (200,200) is dragged onto the start, which leaves the shape with no length.
      drag(200, 200, 100, 100);

      // (300,60) is empty paper, so this click clears the selection.
      click(300, 60, 1, MouseEvent.BUTTON1);
      assertFalse(kinds[i] + "", shape.isSelected());
      mouse(MouseEvent.MOUSE_MOVED, 100, 100, 0);
      assertTrue(kinds[i] + "", shape.isHighlighted());
    }
  }

  @Test
  public void aFreehandPolylineWithoutPointsIsPickedNowhere() throws Exception
  {
    // A freehand polyline markup block whose polyline has no points, as the count check below
    // shows.
    String dwf = "(DWF V06.00)\n\tL 0,0 1000,1000\n(Comments bellano.dwf.RLFreehandPolyline)\n(Color 255,0,0,255)\n\tV\n"
      + "\tP 0\n(Comments bellano.dwf.RLFreehandPolyline_END)\n(EndOfDWF)\n";
    final RedLineLoader document = new RedLineLoader(new ByteArrayInputStream(dwf.getBytes("US-ASCII")));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        viewer.setDocument(document);
      }
    });
    // Paints so the newly loaded layer takes the view's zoom.
    paint();
    Polyline polyline = (Polyline)layer().getShapes().elementAt(0);
    assertEquals(0, polyline.getPointCount());

    click(200, 200, 1, MouseEvent.BUTTON1);
    assertFalse(polyline.isSelected());
  }

  @Test
  public void colourFontAndNoteApplyToTheSelectedShape() throws Exception
  {
    // The note is set before the text is placed, so the new text takes "Check".
    mode.setNote("Check");
    mode.setKind(DrawingMode.TEXT);
    // One click places a text shape at the pointer.
    click(200, 200, 1, MouseEvent.BUTTON1);
    Text text = (Text)layer().getShapes().elementAt(0);
    DwfRectangle small = text.getBounds();
    mode.setKind(DrawingMode.SELECT);
    // Selecting the text makes the setting changes below apply to it.
    click(200, 200, 1, MouseEvent.BUTTON1);

    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // the settings panel of the document tab, joined as the tab joins it
        RedlineSettingsPanel settings = new RedlineSettingsPanel();
        // The mode hears the panel's colour, font and note changes as property changes.
        settings.addPropertyChangeListener(mode);
        settings.setRedlineColor(Color.blue);
        settings.setRedlineFont(new Font("Serif", Font.BOLD, 30));
        settings.setNote("Checked twice");
      }
    });

    assertEquals(Color.blue, text.getStrokeColor());
    assertEquals(Font.BOLD, text.font.getStyle());
    assertEquals("Checked twice", text.text);
    // A 30 point bold font and a longer note make the text's bounds grow in both directions.
    assertTrue(text.getBounds().getWidth() > small.getWidth());
    assertTrue(text.getBounds().getHeight() > small.getHeight());
  }

  @Test
  public void drawnMarkupIsSavedAndReloaded() throws Exception
  {
    // Eight green shapes with the note "Note".
    drawAll();
    // a labeled arrow without a note, whose label has no line to wrap
    mode.setNote("");
    mode.setKind(DrawingMode.LABELED_ARROW);
    // Three clicks make a labeled arrow, as in drawAll.
    click(300, 100, 1, MouseEvent.BUTTON1);
    click(310, 140, 1, MouseEvent.BUTTON1);
    click(320, 160, 1, MouseEvent.BUTTON1);
    // as the document tab saves and the redline upload writes it
    File file = File.createTempFile("Redline", ".dwf");
    file.deleteOnExit();
    // true means the export succeeded.
    assertTrue(viewer.getDocument().export(file.getAbsolutePath(), 1, true));

    Vector shapes = layer().getShapes();
    Vector again = new RedLineLoader(new FileInputStream(file)).getRedLineLayer().getShapes();
    assertEquals(shapes.size(), again.size());
    for (int i = 0; i < shapes.size(); i++)
    {
      assertEquals(shapes.elementAt(i).getClass(), again.elementAt(i).getClass());
      // the ellipse is written as centre and radii, so an odd width or height loses a unit
      DwfRectangle drawn = ((RedLineShape)shapes.elementAt(i)).getBounds();
      DwfRectangle read = ((RedLineShape)again.elementAt(i)).getBounds();
      // A tolerance of 2 lets both width and height lose a unit; a width of 21 becomes a radius of
      // 10 and reloads as width 20.
      assertTrue(drawn + " " + read, Math.abs(drawn.x1 - read.x1) + Math.abs(drawn.y1 - read.y1)
        + Math.abs(drawn.x2 - read.x2) + Math.abs(drawn.y2 - read.y2) <= 2);
      // The labeled arrow drawn above also keeps green, since the mode's colour is unchanged.
      assertEquals(Color.green, ((RedLineShape)again.elementAt(i)).getStrokeColor());
    }
  }

  /**
   * Draws one shape of each kind from (60 + 30 i, 100) to (80 + 30 i, 160).
   *
   * @return  the classes of the shapes drawn.
   */
  private Class[] drawAll() throws Exception
  {
    // Colour and note are set first so every shape takes them.
    mode.setColor(Color.green);
    mode.setNote("Note");
    int[] kinds = { DrawingMode.LINE, DrawingMode.CLOUD, DrawingMode.ELLIPSE, DrawingMode.RECTANGLE,
      DrawingMode.ARROW, DrawingMode.POLYLINE, DrawingMode.TEXT, DrawingMode.LABELED_ARROW };
    for (int i = 0; i < kinds.length; i++)
    {
      int x = 60 + 30 * i;
      mode.setKind(kinds[i]);
      // Two clicks place the points and a double click at the last point ends the polyline.
      if (kinds[i] == DrawingMode.POLYLINE)
      {
        click(x, 100, 1, MouseEvent.BUTTON1);
        click(x + 20, 160, 1, MouseEvent.BUTTON1);
        click(x + 20, 160, 2, MouseEvent.BUTTON1);
      }
      else if (kinds[i] == DrawingMode.LABELED_ARROW)
      {
        // A labeled arrow takes three clicks, the last one at the end corner.
        click(x, 100, 1, MouseEvent.BUTTON1);
        click(x + 10, 140, 1, MouseEvent.BUTTON1);
        click(x + 20, 160, 1, MouseEvent.BUTTON1);
      }
      else if (kinds[i] == DrawingMode.TEXT)
        // a box the note fits in
        drag(x - 15, 80, x + 40, 165);
      else
        drag(x, 100, x + 20, 160);
    }
    // In the same order as kinds, so index i names the class of shape i.
    return new Class[] { LineShape.class, CloudShape.class, RedlineEllipse.class, RedlineRectangle.class,
      RedlineArrow.class, Polyline.class, Text.class, LabeledArrow.class };
  }

  private RedlineLayer layer()
  {
    return viewer.getDocument().getRedLineLayer();
  }

  /**
   * Uses the view's zoom from the last paint; before a paint the result does not match the drawn
   * view.
   */
  private Point world(int x, int y)
  {
    return viewer.getView().toModelPoint(new Point(x, y));
  }

  /**
   * A press, a drag to the midpoint, a drag to the end and a release, so the mode sees motion
   * before the release.
   */
  private void drag(int x1, int y1, int x2, int y2) throws Exception
  {
    mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1);
    mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0);
    mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
    mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1);
  }

  /**
   * The pointer moves there first so that the hover state matches the click; count is passed
   * through, so 2 makes a double click.
   */
  private void click(int x, int y, int count, int button) throws Exception
  {
    mouse(MouseEvent.MOUSE_MOVED, x, y, 0);
    send(new MouseEvent(viewer.getView(), MouseEvent.MOUSE_PRESSED, 0,
      button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK, x, y, count, false, button));
    send(new MouseEvent(viewer.getView(), MouseEvent.MOUSE_RELEASED, 0, 0, x, y, count, false, button));
  }

  private void mouse(int id, int x, int y, int count) throws Exception
  {
    // The button 1 mask is set only for press and drag, as during a real drag; release and move
    // carry no mask.
    int modifiers = (id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_MOVED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
    send(new MouseEvent(viewer.getView(), id, 0, modifiers, x, y, count, false,
      id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
  }

  private void send(final MouseEvent event) throws Exception
  {
    // Dispatches on the event thread and waits, so the layer has changed before the caller goes
    // on.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        viewer.getView().dispatchEvent(event);
      }
    });
  }

  /**
   * Paints the viewer as the screen would: the drawing fits itself into the
   * view and the redline layer takes its zoom.
   */
  private BufferedImage paint() throws Exception
  {
    // Sized to the viewer, so pixel coordinates in viewer space index the image directly.
    final BufferedImage image = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        viewer.paint(image.getGraphics());
      }
    });
    return image;
  }
}
