/*
 * Reads and writes a drawing background command of the form "(Background <colour>)". read checks
 * the opening parenthesis and the keyword, lets the colour parse itself, and then requires the
 * closing parenthesis; write emits the same shape.
 */
package com.bellano.dwf;

public class DrawingBackgroundOpCode extends OpCode {
	private DWFColor background;

	public DrawingBackgroundOpCode() {
		super();
		background = new DWFColor(0, 0, 0, 0);
	}

	public final DWFColor getBackground() {
		return background;
	}

	public void read(DwfReader reader) throws OpCodeParseException {
		if (reader.readByte() != '(')
			throw new OpCodeParseException("DefineDrawingBackgroundOpCode : expected '('");
		if (!reader.readTextToken().equals("Background"))
			throw new OpCodeParseException("DefineDrawingBackgroundOpCode : expected 'Background'");
		background.parse(reader);
		reader.expectClose();
	}

	/**
	 * The pass number is ignored, so the same text is written on every pass.
	 */
	public void write(DWFOutputWriter writer, int pass) throws OpCodeParseException {
		writer.writeCommandOpen("Background");
		background.write(writer);
		writer.writeByte(')');
	}

	public String toString() {
		return "DefineDrawingBackgroundOpCode : [Background = " + background + " ]";
	}

	public static String[] getTokens() {
		return new String[] { "Background" };
	}
}
