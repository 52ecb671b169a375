/*
 * Reads and writes a drawing's creator name as a text record: '(' and the Creator token, one
 * string, then a closing parenthesis.
 */
package com.bellano.dwf;

/**
 * DefineDrawingCreatorOpCode - Creator
 */
public class DefineDrawingCreatorOpCode extends OpCode
{
	private String creator;

	public DefineDrawingCreatorOpCode()
	{
		// Defaults the name to "unknown" so write has a string to emit before any parse or
		// setCreator call.
		creator = "unknown";
	}

	public DefineDrawingCreatorOpCode(String creator)
	{
		setCreator(creator);
	}

	public final void setCreator(String creator)
	{
		this.creator = creator;
	}

	public void parse( DwfInputStream input ) throws DwfException
	{
		if (input.readByte() != '(')
			throw new DwfException("DefineDrawingCreatorOpCode : expected '('");
		
		input.expect("Creator");		
		creator = input.readString();
		input.expectCloseParen();
	}

	public void write( DwfWriter writer, int nFlags ) throws DwfException
	{
		writer.writeTokenHeader("Creator");
		writer.writeStringValue(creator);
		writer.writeByte(')');
	}

	public String toString()
	{
		return "DefineDrawingCreatorOpCode : [Creator: " + creator + " ]";
	}

	public static String[] getTokens()
	{
		String[] tokens = { "Creator" };
		return tokens;
	}
}
