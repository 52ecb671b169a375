package com.bellano.dwf;

/**
* Define Drawing Description OpCode.
*
* <p>This opcode stores information supplied in a <tt>'Description'</tt> element.
*/
public class DefineDrawingDescriptionOpCode extends OpCode {

	//======================================================================= Data Members

	/** Description text. */
	private String description = "unknown";

	//========================================================================= Public Methods
	
	/** @see OpCode#read(DwfReader)*/
	public void read(DwfReader insn) throws OpCodeParseException {
		// Only the text form exists: (Description text).
		if (insn.readByte() != '(') {
			throw new OpCodeParseException("DefineDrawingDescriptionOpCode : expected '('");
		}
		insn.expectToken("Description");
		// The "unknown" default is kept, and written, if read was never called.
		description = insn.readString();
		insn.expectClose();
	}

	//-------------------------------------------------------------------------
	/**
	* @see OpCode#write(DWFOutputWriter, int)
	*/
	public void write(DWFOutputWriter dout, int forExport) throws OpCodeParseException {
		// forExport is ignored; this element has only a text form.
		dout.writeCommandOpen("Description");
		dout.writeString(description);
		dout.writeByte(')');
	}

	//-------------------------------------------------------------------------
	/**
	* @return "DefineDrawingDescriptionOpCode : [Description = {0} ]"
	*/
	public String toString() {
		return ("DefineDrawingDescriptionOpCode : [Description = " + description + " ]");
	}

	//=========================================================================
	
	/** Gets all tokens of this opcode. */
	public static String[] getTokens() {
		return new String[] {
			"Description"
		};
	}

}
