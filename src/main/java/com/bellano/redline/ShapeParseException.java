package com.bellano.redline;

/**
 * This exception is thrown by RedLineShape.fromElements if the DWFElement
 * array contains invalid data that cannot be contstructed back into a
 * RedLineShape from.<br>
 *
 */
public class ShapeParseException
  extends Exception
{
  /**
   * Constructs a ShapeParseException with no detail message.<br>
   */
  public ShapeParseException()
  {
    // Carries no message or cause, so callers learn only that parsing failed.
    super();
  }
}
