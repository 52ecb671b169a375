package com.bellano.dwf;

/**
* Define Soure Drawing Filename OpCode.
*
* <p>This opcode stores the name of the source drawing supplied in a
* <tt>'SourceFilename'</tt> element.
*/
public class DefineSourceDrawingFilenameOpCode extends OpCode {

	//======================================================================= Data Members

	/** The name of the source drawing. */
	private String sourceFilename = "";

	//========================================================================= Public Methods
	
	/** @see OpCode#read(DwfReader) */
	public void read(DwfReader insn) throws OpCodeParseException {
		// Only the text form exists: (SourceFilename name).
		if (insn.readByte() != '(') {
			throw new OpCodeParseException("DefineSourceDrawingFilenameOpCode : expected '('");
		}
		insn.expectToken("SourceFilename");
		// The empty default is written as-is if read was never called.
		sourceFilename = insn.readString();
		insn.expectClose();
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#write(DWFOutputWriter, int) */
	public void write(DWFOutputWriter dout, int forExport) throws OpCodeParseException {
		// forExport is ignored; this element has only a text form.
		dout.writeCommandOpen("SourceFilename");
		dout.writeString(sourceFilename);
		dout.writeByte(')');
	}

	//-------------------------------------------------------------------------
	/**
	* @return "DefineSourceDrawingFilenameOpCode : [FileName = {0} ]"
	*/
	public String toString() {
		return ("DefineSourceDrawingFilenameOpCode : [FileName = " + sourceFilename + " ]");
	}

	//=========================================================================
	
	/** Gets all tokens of this opcode. */
	public static String[] getTokens() {
		return new String[] {
			"SourceFilename"
		};
	}

}
