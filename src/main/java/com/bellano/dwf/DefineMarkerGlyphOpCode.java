/*
 * Reads and writes a marker glyph definition in one of two encodings: ASCII or extended binary. On
 * input the first byte picks the encoding, and on output a format code does. Both parsers fill the
 * same index, origin, unit size and child list. Both writers emit those fields in the same order
 * and write each nested opcode in the same format as the glyph.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.util.Vector;

/**
 * Defines a marker glyph: an index, an origin, a unit size and a list of nested opcodes.
 * <p/>
 * ASCII form: {@code (Glyph index origin unitSize (opcodes))}<br>
 * Extended binary form: '{', length, opcode 3, index, origin x, origin y, unit size, opcodes, '}'.
 */
public class DefineMarkerGlyphOpCode extends OpCode
{
	/**
	 * The binary form reads this as an unsigned short, so it is limited to 0 to 65535 there, while
	 * the ASCII form accepts any int.
	 */
	private int index;
	private Point origin = new Point(0, 0);
	private int unitSize;
	/**
	 * Holds the child opcodes in the order they were read; when the factory returns null for a
	 * child, nothing is stored.
	 */
	private Vector nestedOpCodes = new Vector(10);

	public void parse(DwfInputStream dwfInputStream) throws DwfException
	{
		// The opening byte picks the encoding: '(' means ASCII and '{' means extended binary.
		int token = dwfInputStream.readByte();
		switch (token)
		{
			case '(':
				parseAscii(dwfInputStream);
				break;

			case '{':
				parseBinary(dwfInputStream);
				break;

			default:
				throw new DwfException("DefineMarkerGlyphOpCode : unexpected token '" + (char)token + "'");
		}
	}

	private void parseAscii(DwfInputStream dwfInputStream) throws DwfException
	{
		dwfInputStream.expect("Glyph");
		index = dwfInputStream.readInt();
		origin = dwfInputStream.readPointAscii();
		// At least one whitespace byte must separate the origin from the unit size; if none is
		// skipped, parsing fails.
		if (dwfInputStream.skipWhitespace() == 0)
			throw new DwfException("DefineMarkerGlyphOpCode : expected white space(s)");
		unitSize = dwfInputStream.readInt();
		int token;

		dwfInputStream.skipWhitespace();
		if (dwfInputStream.readByte() != '(')
			throw new DwfException("DefineMarkerGlyphOpCode : expected '('");
		// Each byte other than ')' is pushed back so the factory sees the start of the nested
		// opcode. The ')' that ends the nested list is consumed here.
		while ((token = dwfInputStream.readByte()) != ')')
		{
			dwfInputStream.unreadByte(token);
			OpCode opCode = OpCodeFactory.readOpCode(dwfInputStream);
			if (opCode != null) nestedOpCodes.addElement(opCode);
			dwfInputStream.skipWhitespace();
		}
		// Consumes the parenthesis that closes the whole Glyph definition, after the nested list
		// has been closed.
		dwfInputStream.expectCloseParen();
	}

	private void parseBinary(DwfInputStream dwfInputStream) throws DwfException
	{
		int token;
		int length = (int)dwfInputStream.readSignedInt(); // -- length
		int opcode = dwfInputStream.readUnsignedShort();
		// The extended opcode must be 3, the same value getExtendedBinaryOpCodes reports.
		if (opcode != 3)
			throw new DwfException("DefineMarkerGlyphOpCode : expected extended binary opcode '" + opcode + "'");
		index = dwfInputStream.readUnsignedShort();
		origin = new Point((int)dwfInputStream.readSignedInt(), (int)dwfInputStream.readSignedInt());
		unitSize = (int)dwfInputStream.readUnsignedInt();
		// Uses the same push-back scheme as the ASCII list, but here a single '}' ends both the
		// children and the opcode.
		while ((token = dwfInputStream.readByte()) != '}')
		{
			dwfInputStream.unreadByte(token);
			OpCode nestedOpCode = OpCodeFactory.readOpCode(dwfInputStream);
			if (nestedOpCode != null) nestedOpCodes.addElement(nestedOpCode);
			dwfInputStream.skipWhitespace();
		}
	}

	public void write(DwfWriter dwfWriter, int format) throws DwfException
	{
		switch (format)
		{
			case 0:
				writeAscii(dwfWriter);
				break;

			case 1:
				writeBinary(dwfWriter);
				break;

			// Any format other than 0 or 1 writes nothing and raises no error.
			default:
				break;
		}
	}

	private void writeAscii(DwfWriter dwfWriter) throws DwfException
	{
		dwfWriter.writeTokenHeader("Glyph");
		dwfWriter.writeIntegerText(index);
		dwfWriter.writePoint(origin);
		dwfWriter.writeByte(' ');
		dwfWriter.writeIntegerText(unitSize);
		dwfWriter.writeNewLine();
		dwfWriter.writeByte('(');
		for (int i = 0; i < nestedOpCodes.size(); i++)
		{
			dwfWriter.writeNewLine();
			dwfWriter.writeTab();
			((OpCode)nestedOpCodes.elementAt(i)).write(dwfWriter, 0);
		}
		dwfWriter.writeByte(')');
		// The first ')' closes the nested list and the second closes the definition, matching what
		// parseAscii consumes.
		dwfWriter.writeByte(')');
	}

	private void writeBinary(DwfWriter dwfWriter) throws DwfException
	{
		dwfWriter.writeByte('{');
		// -- length field is written as 0
		dwfWriter.writeInt(0L);
		dwfWriter.writeUnsignedShort(3);
		dwfWriter.writeUnsignedShort(index);
		dwfWriter.writeInt((long)origin.x);
		dwfWriter.writeInt((long)origin.y);
		dwfWriter.writeUnsignedInt((long)unitSize);
		// Children are also written with format 1, so a binary glyph never contains ASCII
		// children.
		for (int i = 0; i < nestedOpCodes.size(); i++)
		{
			((OpCode)nestedOpCodes.elementAt(i)).write(dwfWriter, 1);
		}
		dwfWriter.writeByte('}');
	}

	public String toString()
	{
		String temp;
		temp = "DefineMarkerGlyphOpCode : [";
		temp += "Index = " + index;
		temp += " Origin = " + origin;
		temp += " UnitSize = " + unitSize;
		temp += " Nested OpCodes : ";
		for (int i = 0; i < nestedOpCodes.size(); i++)
		{
			temp += " ";
			temp += nestedOpCodes.elementAt(i).toString();
		}
		temp += " ]";
		return temp;
	}

	public static String[] getTokens()
	{
		// Must match the keyword that parseAscii expects after '('.
		return new String[]{"Glyph"};
	}

	public static int[] getExtendedBinaryOpCodes()
	{
		return new int[]{3};
	}
}
