package com.bellano.dwf;

/**
* Setting Projection OpCode.
*
* <p>This opcode indicates a change of the projection mode
* to the specified mode.
*
* <h2>Mapping high level
* projection names to projection numbers</h2>
* <ul>
* <li> 0 : normal
* <li> 1 : stretch
* <li> 2 : chop
* </ul>
*/
public class SetProjectionOpCode extends OpCode {

	//======================================================================= Class Members & Constants
	
	/** Projection names. */
	private static final String[] projectionNames = {
		"normal", "stretch", "chop"
	};

	/** Projection codes. */
	private static final int[] projectionCodes = {
		0, 1, 2
	};

	//======================================================================= Data Members
	
	/** The projection mode. */
	private int projection = 0;

	//========================================================================= Public Methods
	
	/** @see OpCode#read(DwfReader) */
	public void read(DwfReader insn) throws OpCodeParseException {
		// Only the text form exists; there is no binary opcode for projection.
		int tmp = insn.readByte();
		switch (tmp) {
		case '(':
			// The name must be one of normal, stretch or chop, compared case-sensitively.
			insn.expectToken("Projection");
			String name = insn.readString();
			if (isProjectionName(name)) {
				// The fallback in projectionCode is not reached here, because isProjectionName has
				// already matched.
				projection = projectionCode(name);
			} else {
				throw new OpCodeParseException("SetProjectionOpCode : unexpected token '" + name + "'");
			}
			insn.expectClose();
			break;
		default:
			throw new OpCodeParseException("SetProjectionOpCode : unexpected token '" + (char)tmp + "'");
		}
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#write(DWFOutputWriter, int) */
	public void write(DWFOutputWriter dout, int forExport) throws OpCodeParseException {
		// forExport is ignored; the text form is always written.
		dout.writeCommandOpen("Projection");
		dout.writeString(projectionName(projection));
		dout.writeByte(')');
	}

	//-------------------------------------------------------------------------
	/** @return "SetProjectionOpCode : [Projection mode = {0} ]" */
	public String toString() {
		// An unknown code is shown as "normal".
		return ("SetProjectionOpCode : [Projection mode = " + projectionName(projection) + " ]");
	}

	//========================================================================= Private Methods
	
	/** Lookup projection name. */
	private static boolean isProjectionName(String name) {
		for (int i=0; i<projectionNames.length; i++) {
			if (name.equals(projectionNames[i])) {
				return true;
			}
		}
		return false;
	}

	/** Projection name to projection code. */
	private static int projectionCode(String name) {
		for (int i=0; i<projectionNames.length; i++) {
			if (name.equals(projectionNames[i])) {
				// projectionCodes is parallel to projectionNames; reordering one requires
				// reordering the other.
				return projectionCodes[i];
			}
		}
		return projectionCodes[0];
	}

	/** Projection code to projection name. */
	private static String projectionName(int code) {
		for (int i=0; i<projectionCodes.length; i++) {
			if (code == projectionCodes[i]) {
				return projectionNames[i];
			}
		}
		// Any code without a match maps to the first name, "normal", so write always emits a valid
		// name.
		return projectionNames[0];
	}

	//=========================================================================
	
	/** Gets all tokens of this opcode. */
	public static String[] getTokens() {
		return new String[] {
			"Projection"
		};
	}

}
