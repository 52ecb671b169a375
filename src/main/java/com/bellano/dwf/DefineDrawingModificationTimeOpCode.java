/*
 * Reads and writes a drawing modification record under the Modified token, with the same time,
 * description and optional guid fields and the same text layout as the creation record. parse
 * checks the token by reading it whole and comparing it, then requires whitespace both after the
 * token and after the time. write mirrors that layout and leaves out the guid when it is empty.
 */
package com.bellano.dwf;

/**
 * DefineDrawingModificationTimeOpCode - Modified
 */
public class DefineDrawingModificationTimeOpCode extends OpCode
{
	private int time;
	private String description = "";
	public String guid = "";

	public DefineDrawingModificationTimeOpCode()
	{
	}

	public DefineDrawingModificationTimeOpCode(int time, String description, String guid)
	{
		setTime(time);
		setDescription(description);
		setGuid(guid);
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
			throw new DwfException("DefineDrawingModificationTimeOpCode : expected '('");
		
		if (!input.readTextToken().equals("Modified"))
			throw new DwfException("DefineDrawingModificationTimeOpCode : expected 'Modified'");
		
		if( input.skipWhitespace() == 0 )
			throw new DwfException("DefineDrawingModificationTimeOpCode : expected white space(s)");
		
		time = input.readInt();
		if( input.skipWhitespace() == 0 )
			throw new DwfException("DefineDrawingModificationTimeOpCode : expected white space(s)");
		description = input.readString();

		// spaces is counted before the byte is read, which tells a guid apart from a value run
		// straight into the description: a ')' needs no space before it, but anything else does.
		int spaces = input.skipWhitespace();
		int b = input.readByte();		// look for a ')' or a guid
		if (b != ')')
		{
			if( spaces == 0 )
				throw new DwfException("DefineDrawingModificationTimeOpCode : expected white space(s)");
			input.unreadByte(b);

			guid = input.readString();

			input.expectCloseParen();
		}
	}

	public void write( DwfWriter writer, int flags ) throws DwfException
	{
		writer.writeTokenHeader("Modified");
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
		return "DefineDrawingModificationTimeOpCode : [Modified = [Time = " + time + " Desc = " + description + " GUID = " + guid + " ]"; 
	}

	public static  String[] getTokens()
	{
		String[] tokens = {  "Modified" };
		return tokens;
	}
}
