/*
 * Loads the markup.dwf resource and checks that RedLineLoader moves each known markup comment
 * block out of the opcodes and into the redline layer as a shape, nested groups included. It also
 * checks that exporting and reloading keeps the opcode count, the shape kinds and their bounds,
 * and that a block of an unknown kind stays among the opcodes. load() is shared with
 * RedlineViewerTest.
 */
package com.bellano.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellano.dwf.CommentOpCode;
import com.bellano.dwf.DrawLineOpCode;
import com.bellano.dwf.DwfRectangle;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

public class RedLineLoaderTest
{
  static RedLineLoader load() throws Exception
  {
    // The stream is closed as soon as the constructor returns, so the loader has to read the whole
    // document inside it.
    try (InputStream in = RedLineLoaderTest.class.getResourceAsStream("markup.dwf"))
    {
      return new RedLineLoader(in);
    }
  }

  @Test
  public void loadingMovesTheMarkupIntoTheLayer() throws Exception
  {
    RedLineLoader document = load();

    Vector opCodes = document.getOpCodes();
    // No comment opcodes remain once the markup blocks have been taken out.
    for (int i = 0; i < opCodes.size(); i++)
      assertFalse(opCodes.elementAt(i) instanceof CommentOpCode);
    assertTrue(opCodes.elementAt(1) instanceof DrawLineOpCode);
    // The bounds are the drawing's extent, 0,0 to 1000,1000.
    assertEquals(new DwfRectangle(0, 0, 1000, 1000), document.getBounds());

    Vector shapes = document.getRedLineLayer().getShapes();
    Class[] kinds = { LineShape.class, CloudShape.class, RedlineEllipse.class, RedlineRectangle.class,
      RedlineArrow.class, Polyline.class, Text.class, GroupShape.class, LabeledArrow.class };
    assertEquals(kinds.length, shapes.size());
    for (int i = 0; i < kinds.length; i++)
      assertEquals(kinds[i], shapes.elementAt(i).getClass());
    assertEquals(new DwfRectangle(100, 100, 400, 300), ((RedLineShape)shapes.elementAt(0)).getBounds());
    assertEquals(Color.blue, ((RedLineShape)shapes.elementAt(1)).getStrokeColor());

    GroupShape group = (GroupShape)shapes.elementAt(7);
    assertEquals(2, group.count());
    // The group's second member is itself a group with a rectangle first, so nested groups survive
    // loading.
    assertEquals(RedlineRectangle.class, ((GroupShape)group.getShape(1)).getShape(0).getClass());
    assertEquals("Note", ((LabeledArrow)shapes.elementAt(8)).getLabel().text);
  }

  @Test
  public void writtenBackTheShapesReloadAtTheSameBounds() throws Exception
  {
    RedLineLoader document = load();
    File file = File.createTempFile("Redline", ".dwf");
    file.deleteOnExit();
    assertTrue(document.export(file.getAbsolutePath(), 1, true));

    RedLineLoader reloaded = new RedLineLoader(new FileInputStream(file));
    // An equal count means the drawing's opcodes are written back and read again without loss or
    // gain.
    assertEquals(document.getOpCodes().size(), reloaded.getOpCodes().size());
    Vector shapes = document.getRedLineLayer().getShapes();
    Vector again = reloaded.getRedLineLayer().getShapes();
    assertEquals(shapes.size(), again.size());
    for (int i = 0; i < shapes.size(); i++)
    {
      assertEquals(shapes.elementAt(i).getClass(), again.elementAt(i).getClass());
      assertEquals(((RedLineShape)shapes.elementAt(i)).getBounds(), ((RedLineShape)again.elementAt(i)).getBounds());
    }
  }

  @Test
  public void markupOfAnUnknownKindStaysInTheDrawing() throws Exception
  {
    // RLStamp is not a markup kind the loader turns into a shape.
    String dwf = "(DWF V06.00)\n\tL 0,0 1000,1000\n(Comments bellano.dwf.RLStamp)\n\tL 100,100 400,300\n"
      + "(Comments bellano.dwf.RLStamp_END)\n(EndOfDWF)\n";
    RedLineLoader document = new RedLineLoader(new java.io.ByteArrayInputStream(dwf.getBytes("US-ASCII")));

    assertEquals(0, document.getRedLineLayer().getShapes().size());
    // Six opcodes: header, line, the two comments, the line between them and the end, so the whole
    // unknown block stays in the drawing.
    assertEquals(6, document.getOpCodes().size());
  }
}
