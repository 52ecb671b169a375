/*
 * Shows the sample markup document in a 500 by 500 frame and checks how it paints and navigates.
 * The markup is painted in its colour over the drawing's black line on white paper. A wheel turn
 * over a point zooms in around it and is forwarded as a "view-bounds" property change, and the
 * scroll bars then shift the view by their values in model units. Each test paints first, since
 * painting fits the drawing into the view.
 */
package com.bellano.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellano.dwf.DrawingViewer;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RedlineViewerTest
{
  private JFrame frame;
  private RedlineViewer viewer;

  @Before
  public void show() throws Exception
  {
    // The same markup.dwf that RedLineLoaderTest checks, where the first shape is a line with
    // bounds 100,100 to 400,300.
    final RedLineLoader document = RedLineLoaderTest.load();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run()
      {
        frame = new JFrame();
        frame.getContentPane().add(viewer = new RedlineViewer());
        frame.setSize(500, 500);
        frame.setVisible(true);
        viewer.setDocument(document);
      }
    });
    paint();
  }

  @After
  public void close() throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run()
      {
        frame.dispose();
      }
    });
  }

  @Test
  public void theMarkupIsPaintedOverTheDrawing() throws Exception
  {
    BufferedImage image = paint();
    DrawingViewer drawing = viewer.getDrawingViewer();

    // the middle of the markup line, of the drawing's line, and empty paper
    assertTrue(near(image, drawing.toDrawingPoint(new Point(250, 200)), Color.red));
    assertTrue(near(image, drawing.toDrawingPoint(new Point(200, 200)), Color.black));
    assertTrue(near(image, drawing.toDrawingPoint(new Point(900, 100)), Color.white));
  }

  @Test
  public void wheelAndScrollBarsMoveTheView() throws Exception
  {
    final DrawingViewer drawing = viewer.getDrawingViewer();
    final DwfRectangle before = drawing.getViewBounds();
    final Vector forwarded = new Vector();
    viewer.addPropertyChangeListener(event -> forwarded.addElement(event.getPropertyName()));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run()
      {
        Point at = drawing.toDrawingPoint(new Point(500, 500));
        // The wheel is turned at the pixel of model point (500,500); a rotation of -2 zooms in, as
        // the width check shows.
        viewer.getView().dispatchEvent(new MouseWheelEvent(viewer.getView(), MouseEvent.MOUSE_WHEEL,
          0, 0, at.x, at.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2));
      }
    });
    final DwfRectangle zoomed = drawing.getViewBounds();
    assertTrue(zoomed.getWidth() < before.getWidth());
    // The point under the pointer stays in view after the zoom.
    assertTrue(zoomed.contains(500, 500));
    // The viewer passes on the view's "view-bounds" change to its own listeners.
    assertTrue(forwarded.contains("view-bounds"));

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run()
      {
        // One scroll bar unit is one model unit: +100 moves x1 right by 100, and +50 on the
        // vertical bar lowers y1 by 50.
        viewer.horizontalScrollBar.setValue(viewer.horizontalScrollBar.getValue() + 100);
        viewer.verticalScrollBar.setValue(viewer.verticalScrollBar.getValue() + 50);
      }
    });
    DwfRectangle scrolled = drawing.getViewBounds();
    assertEquals(zoomed.x1 + 100, scrolled.x1);
    assertEquals(zoomed.y1 - 50, scrolled.y1);
  }

  private BufferedImage paint() throws Exception
  {
    // A fixed 500 by 500 image, the size of the frame.
    final BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run()
      {
        Graphics g = image.getGraphics();
        viewer.paint(g);
        g.dispose();
      }
    });
    return image;
  }

  /** Whether a pixel within one of the point has the colour. */
  private static boolean near(BufferedImage image, Point p, Color color)
  {
    // Looks at the 3 by 3 block around the point; the mask compares RGB only, ignoring alpha.
    for (int x = p.x - 1; x <= p.x + 1; x++)
      for (int y = p.y - 1; y <= p.y + 1; y++)
        if ((image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF))
          return true;
    return false;
  }
}
