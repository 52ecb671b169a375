package com.bellano.dwf;

/**
 * This class defines the creation time of the original source drawing.
 */

public class DefineSourceDrawingCreationTimeOpCode extends OpCode {

	private int time = 0;
	private String description = "";
	public String guid = "";

	public DefineSourceDrawingCreationTimeOpCode() {
	}

	/** Parses an S_SourceCreated instruction from the DWFStream. */

	public void parse(DwfInputStream stream) throws DwfException {

		if (stream.readByte() != '(')
			throw new DwfException("DefineSourceDrawingCreationTimeOpCode : expected '('");
		stream.expect("SourceCreated");
		time = stream.readInt();
		if (stream.skipWhitespace() == 0)
			throw new DwfException("DefineSourceDrawingCreationTimeOpCode : expected white space(s)");
		description = stream.readString();
		int w = stream.skipWhitespace();
		int ch = stream.readByte();
		// The GUID is optional.
		if (ch != ')') {
			if (w == 0)
				throw new DwfException("DefineSourceDrawingCreationTimeOpCode : expected white space(s)");
			stream.unreadByte(ch); // We have read the first character of the GUID, push back.
			guid = stream.readString();
			stream.expectCloseParen();
		}
	}

	/** Writes an S_SourceCreated instruction to the DWFStream. */

	public void write(DwfWriter stream, int format) throws DwfException {

		stream.writeTokenHeader("SourceCreated");
		stream.writeIntegerText(time);
		stream.writeByte(' ');
		stream.writeStringValue(description);
		if (guid.length() > 0) {
			stream.writeByte(' ');
			stream.writeStringValue(guid);
		}
		stream.writeByte(')');
	}

	/** Returns the ASCII names this OpCode recognizes */

	public static String[] getTokens() {
		return new String[] { "SourceCreated" };
	}

	/** Returns a textual description of the instruction */

	public String toString() {
		return "DefineSourceDrawingCreationTimeOpCode : [Created = [Time = " + time + " Desc = " + description +
			" GUID = " + guid + " ]";
	}
}
