package com.bellano.redline;

/**
 * Writes a drawing, with or without its redlines, to a DWF file.<br>
 *
 * @see RedLineLoader
 */
public interface DwfExporter
{
  /**
   * @param path  - the file to write.
   * @param format  - 0 for readable (ASCII) opcodes, 1 for binary ones.
   * @param withRedlines  - whether the redline shapes are written too.
   * @return  true if the file was written.
   */
  boolean export(String path, int format, boolean withRedlines);
}
