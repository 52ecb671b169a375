/*
 * Reads and writes a source drawing modification record under the SourceModified token, laid out
 * as a time, a description and an optional guid inside parentheses. It has no setters, so its
 * fields change only through parse. A fresh instance writes a time of 0 and an empty description.
 */
package com.bellano.dwf;

/**
 * DefineSourceDrawingModificationTimeOpCode - SourceModified
 */
public class DefineSourceDrawingModificationTimeOpCode extends OpCode
{
	private int time = 0;
	private String description = "";
	public String guid = "";

	public void parse( DwfInputStream input ) throws DwfException
	{
		if (input.readByte() != '(')
			throw new DwfException("DefineSourceDrawingModificationTimeOpCode : expected '('");
		
		input.expect("SourceModified");
		time = input.readInt();
		
		if( input.skipWhitespace() == 0 )
			throw new DwfException("DefineSourceDrawingModificationTimeOpCode : expected white space(s)");
		description = input.readString();

		int spaces = input.skipWhitespace();
		int b = input.readByte();

		if (b != ')')		// look for a ')' or a guid
		{
			if( spaces == 0 )
				throw new DwfException("DefineSourceDrawingModificationTimeOpCode : expected white space(s)");
			input.unreadByte(b);

			guid = input.readString();

			// Here the byte right after the guid must itself be ')'; it is read directly rather
			// than through expectCloseParen.
			if( input.readByte() != ')' )
				throw new DwfException("DefineSourceDrawingModificationTimeOpCode : expected ')'");
		}
	}

	public void write( DwfWriter writer, int nFlags ) throws DwfException
	{
		writer.writeTokenHeader("SourceModified");
		writer.writeIntegerText(time);
		writer.writeByte(' ');
		writer.writeStringValue(description);
		if( guid.length() > 0 )
		{
			writer.writeByte(' ');
			writer.writeStringValue(guid);
		}
		writer.writeByte(')');
	}

	public String toString()
	{
		return "DefineSourceDrawingModificationTimeOpCode : [SourceModified = [Time = " + time + " Desc = " + description + " GUID = " + guid + " ]"; 
	}

	public static String[] getTokens()
	{
		String[] tokens = { "SourceModified" };
		return tokens;
	}
}
