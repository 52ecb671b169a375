package com.bellano.dwf;

/**
* Define Drawing Units OpCode.
*
* <p>This opcode stores information supplied in the <tt>'Units'</tt> element.
*/
public class DefineDrawingUnitsOpCode extends OpCode {

	//======================================================================= Data Members

	/** Unit name. */
	private String units = "";

	/** The transformation matrix related to the <tt>'Units'</tt> element. */
	private float[][] transformMatrix = new float[4][4];

	//========================================================================= Public Methods

	/** Constructs an empty opcode. */
	public DefineDrawingUnitsOpCode() {
	}

	/**
	* Constructs opcode and fills with data.
	* @param units Unit name.
	* @param matrix Transformation mtrix of this opcode.
	*/
	public DefineDrawingUnitsOpCode(String units, float[][] matrix) {
		// The matrix is stored by reference, not copied; read later fills that same array.
		setUnits(units);
		setTransformMatrix(matrix);
	}

	/**
	* Return the units.
	* @return The units.
	*/
	public final String getUnits() {
		return units;
	}

	/**
	* Set the units to the supplied one.
	* @param units The new unit name.
	*/
	public final void setUnits(String units) {
		this.units = units;
	}

	/**
	* Return the transformation matrix.
	* @return The transformation matrix.
	*/
	public final float[][] getTransformMatrix() {
		// Returns the internal array. Changes made by the caller affect later writes.
		return transformMatrix;
	}

	/**
	* Sets the transformation matrix.
	* @param matrix The new transformation matrix.
	*/
	public final void setTransformMatrix(float[][] matrix) {
		transformMatrix = matrix;
	}

	//-------------------------------------------------------------------------
	/** @return New DrawingUnits object. */
	public DrawingUnits toDrawingUnits() {
		// DrawingUnits rejects an empty unit name or a matrix that is not 4x4. A
		// default-constructed opcode that was never read has an empty unit.
		return new DrawingUnits(transformMatrix, units);
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#read(DwfReader) */
	public void read(DwfReader insn) throws OpCodeParseException {
		if (insn.readByte() != '(') {
			throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected '('");
		}
		// Expected text: (Units name ((a b c d) (e f g h) (i j k l) (m n o p))).
		insn.expectToken("Units");
		units = insn.readString();
		int space = insn.skipWhitespace();

		if (space == 0) {
			throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected white space(s)");
		}
		// This '(' opens the list of four rows.
		if (insn.readByte() != '(') {
			throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected '('");
		}
		for (int i = 0; i < 4; i++) {
			if (insn.readByte() != '(') {
				throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected '('");
			}
			for (int j = 0; j < 4; j++) {
				// Whitespace before the first value of a row is optional. Between values it is
				// required; after the last value it is not.
				space = insn.skipWhitespace();
				transformMatrix[i][j] = insn.readAsciiFloat();
				if (j != 3) {
					space = insn.skipWhitespace();
					if (space == 0) {
						throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected white space(s)");
					}
				}
			}
			if (insn.readByte() != ')') {
				throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected ')'");
			}
			// Whitespace between rows is optional.
			space = insn.skipWhitespace();
		}
		// The first ')' closes the row list and the second closes the Units element.
		if (insn.readByte() != ')') {
			throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected ')'");
		}
		if (insn.readByte() != ')') {
			throw new OpCodeParseException("DefineDrawingUnitsOpCode : expected ')'");
		}
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#write(DWFOutputWriter, int) */
	public void write(DWFOutputWriter dout, int forExport) throws OpCodeParseException {
		// Rows go on separate tab-indented lines. read accepts this, since whitespace between rows
		// is optional.
		dout.writeCommandOpen("Units");
		dout.writeString(units);
		dout.writeNewLine();

		dout.writeTab();
		dout.writeByte('(');
		for (int i = 0; i < 4; i++) {
			if (i != 0) {
				dout.writeNewLine();
				dout.writeTab();
			}
			dout.writeByte('(');
			dout.writeFloat(transformMatrix[i][0]);

			dout.writeByte(' ');

			dout.writeFloat(transformMatrix[i][1]);

			dout.writeByte(' ');

			dout.writeFloat(transformMatrix[i][2]);

			dout.writeByte(' ');

			dout.writeFloat(transformMatrix[i][3]);

			dout.writeByte(')');
		}
		dout.writeByte(')');
		dout.writeByte(')');
	}

	//-------------------------------------------------------------------------
	/**
	* @return "Define Drawing Units opcode : [Units = {0} transformMatrix = { { {0} {1} ... } ... } ]"
	*/
	public String toString() {
		String result = "Define Drawing Units opcode : [Units = " + units + " transformMatrix = ";
		result += " { ";
		for (int i = 0; i < 4; i++) {
			result += " { ";
			for (int j = 0; j < 4; j++) {
				result += " " + transformMatrix[i][j];
			}
			result += " } ";
		}
		result += " } ]";
		return result;
	}

	//=========================================================================

	/** Gets all tokens of this opcode. */
	public static String[] getTokens() {
		return new String[] {
			"Units"
		};
	}

}
