package com.bellano.redline;

import com.bellano.dwf.DwfException;
import com.bellano.dwf.DwfWriter;
import com.bellano.dwf.EndOfDWFOpCode;
import com.bellano.dwf.OpCode;
import com.bellano.dwf.OpCodeFactory;
import com.bellano.util.ErrorLogger;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A DWF document with its redlines. While the drawing is read, each
 * <code>bellano.dwf.RL...</code> section is taken out of the drawing's opcodes
 * and read into a shape of the redline layer; a section that cannot be read
 * stays in the drawing. Written back, the drawing is followed by the shapes of
 * the layer.<br>
 *
 * @see RedlineLayer
 */
public class RedLineLoader extends OpCodeFactory
  implements DwfExporter
{
  private final RedlineLayer redLineLayer = new RedlineLayer();

  /** The opcodes of the section being read, from its start comment on. */
  private final Vector section = new Vector();
  private String sectionId;
  private int sectionDepth;

  public RedLineLoader()
  {
  }

  public RedLineLoader(InputStream in) throws DwfException
  {
    load(in);
  }

  public RedlineLayer getRedLineLayer()
  {
    return redLineLayer;
  }

  /**
   * @return  the drawing shown: this document.
   */
  public RedLineLoader getDisplayedElement()
  {
    return this;
  }

  /**
   * Puts an opcode into the drawing, or into the redline section it
   * belongs to.<br>
   */
  public void addOpCode(OpCode opCode)
  {
    if (sectionId == null && (sectionId = RedlineLayer.shapeId(opCode)) == null)
    {
      super.addOpCode(opCode);
      return;
    }

    section.addElement(opCode);
    if (RedLineShape.isComment(opCode, sectionId))
      sectionDepth++;
    else if (RedLineShape.isComment(opCode, sectionId + "_END") && --sectionDepth == 0)
    {
      Vector shapes = RedlineLayer.parseShapes(section, 0, section.size(), redLineLayer);
      if (shapes != null)
      {
        for (int i = 0; i < shapes.size(); i++)
          redLineLayer.addShape((RedLineShape)shapes.elementAt(i));
        section.removeAllElements();
      }
      endSection();
    }
  }

  /**
   * Reads the drawing; a redline section left open at the end stays in the
   * drawing.<br>
   */
  public void load(InputStream in) throws DwfException
  {
    super.load(in);
    if (sectionId != null)
    {
      endSection();
      computeBounds();
    }
  }

  /**
   * Writes the drawing and, if asked, the redline shapes, before the end of
   * the DWF.<br>
   *
   * @param out - the stream to write to.
   * @param format  - 0 for readable (ASCII) opcodes, 1 for binary ones.
   * @param withRedlines  - whether the shapes of the layer are written.
   */
  public void writeTo(OutputStream out, int format, boolean withRedlines) throws DwfException
  {
    DwfWriter writer = new DwfWriter(out);
    Vector elements = new Vector();
    for (int i = 0; i < opCodes.size(); i++)
    {
      if (!(opCodes.elementAt(i) instanceof EndOfDWFOpCode))
        elements.addElement(opCodes.elementAt(i));
    }
    if (withRedlines)
      elements.addAll(redLineLayer.toElements());
    elements.addElement(new EndOfDWFOpCode());

    for (int i = 0; i < elements.size(); i++)
    {
      ((OpCode)elements.elementAt(i)).write(writer, format);
      writer.writeNewLine();
    }
    try
    {
      writer.flush();
    }
    catch (IOException e)
    {
      throw new DwfException("I/O error.");
    }
  }

  public boolean export(String path, int format, boolean withRedlines)
  {
    try
    {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
      try
      {
        writeTo(out, format, withRedlines);
      }
      finally
      {
        out.close();
      }
      return true;
    }
    catch (Exception e)
    {
      ErrorLogger.log(e);
      return false;
    }
  }

  /**
   * Ends the section being read; opcodes still held go to the drawing.<br>
   */
  private void endSection()
  {
    sectionId = null;
    sectionDepth = 0;
    for (int i = 0; i < section.size(); i++)
      super.addOpCode((OpCode)section.elementAt(i));
    section.removeAllElements();
  }
}
