/*
 * Reads and writes a drawing creation record holding a time, a description and an optional guid,
 * in the text form that opens with '(' and the Created token. parse fills the fields from the
 * stream, and write emits them again. write adds the guid only when it is non-empty, so an empty
 * guid and an absent one are written the same way.
 */
package com.bellano.dwf;

/**
 * DefineDrawingCreationTimeOpCode - Created
 */
public class DefineDrawingCreationTimeOpCode extends OpCode
{
	private int time;
	private String description = "";
	public String guid = "";

	public DefineDrawingCreationTimeOpCode()
	{
	}

	public DefineDrawingCreationTimeOpCode(int time, String description, String guid)
	{
		setTime( time );
		setDescription( description );
		setGuid( guid );
	}

	public final void setTime(int time)
	{
		this.time = time;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setGuid(String guid)
	{
		this.guid = guid;
	}

	public void parse( DwfInputStream input ) throws DwfException
	{
		if (input.readByte() != '(')
			throw new DwfException("DefineDrawingCreationTimeOpCode : expected '('");
		
		input.expect("Created");
		time = input.readInt();
		
		if( input.skipWhitespace() == 0 )
			throw new DwfException("DefineDrawingCreationTimeOpCode : expected white space(s)");
		description = input.readString();

		// After the description, a ')' ends the record. Any other byte must follow at least one
		// space, and it is pushed back so readString sees it as the first byte of the guid.
		int spaces = input.skipWhitespace();
		int b = input.readByte();

		if (b != ')')
		{
			if( spaces == 0 )
				throw new DwfException("DefineDrawingCreationTimeOpCode : expected white space(s)");
			input.unreadByte(b);

			guid = input.readString();

			input.expectCloseParen();
		}
	}

	public void write( DwfWriter writer, int nFlags ) throws DwfException
	{
		writer.writeTokenHeader("Created");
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
		return "DefineDrawingCreationTimeOpCode : [Created = [ Time = " + time + " Desc = " + description + " GUID = " + guid + " ]]"; 
	}

	public static String[] getTokens()
	{
		String[] tokens = { "Created" };
		return tokens;
	}
}
