package com.bellano.dwf;

import java.util.Vector;

/**
* Setting Line Pattern OpCode.
*
* <p>This opcode indicates a change of the line pattern
* to the specified pattern, numbered from 1.
* The first 17 patterns correspond to the named high level lines styles 
* and the patterns above 17 are user defined patterns.
*
* <h2>Mapping high level
* pattern names to pattern numbers</h2>
* <ul>
* <li> 1 : Solid
* <li> 2 : Dashed
* <li> 3 : Dotted
* <li> 4 : Dash Dot
* <li> 5 : Short Dash
* <li> 6 : Medium Dash
* <li> 7 : Long Dash          <br><b>
* <li> 8 : Short Dash X2
* <li> 9 : Medium Dash X2
* <li> 10 : Long Dash X2      </b><br>
* <li> 11 : Medium Dash, Long Dash
* <li> 12 : Medium Dash, Short Dash, Short Dash
* <li> 13 : Long_Dash, Short_Dash
* <li> 14 : Long_Dash, Dot, Dot           <br><b>
* <li> 15 : Long_Dash, Dot
* <li> 16 : Medium Dash, Dot, Short, Dot  </b><br>
* <li> 17 : Sparse Dot
* </ul>
*/
public class SetLinePatternOpCode extends OpCode {

	//======================================================================= Class Members & Constants

	/** Pattern names. */
	private static final String[] patternNames = {
		// Index 0 ->
		"Solid", "Dashed", "Dotted", "Dash_Dot", "Short_Dash", "Medium_Dash",
		// Index 6 ->
		"Long_Dash", "Short_Dash_X2", "Medium_Dash_X2", "Long_Dash_X2",
		"Medium_Dash_Long_Dash", "Medium_Dash_Short_Dash_Short_Dash",
		"Long_Dash_Short_Dash", "Long_Dash_Dot_Dot", "Long_Dash_Dot",
		// Index 15 ->
		"Medium_Dash_Dot_Short_Dash_Dot", "Sparse_Dot"
	};

	/** Pattern styles. */
	private static final LineStyle[] patternStyles = {
		// Index 0 ->
		LineStyle.SOLID, LineStyle.DASHED, LineStyle.DOTTED,
		LineStyle.DASH_DOT, LineStyle.SHORT_DASH, LineStyle.MEDIUM_DASH,
		// Index 6 ->
		LineStyle.LONG_DASH, LineStyle.SHORT_DASH_X2, LineStyle.MEDIUM_DASH_X2,
		LineStyle.LONG_DASH_X2, LineStyle.MEDIUM_DASH_LONG_DASH,
		LineStyle.MEDIUM_DASH_SHORT_DASH_SHORT_DASH, LineStyle.LONG_DASH_SHORT_DASH,
		LineStyle.LONG_DASH_DOT_DOT, LineStyle.LONG_DASH_DOT,
		// Index 15 ->
		LineStyle.MEDIUM_DASH_DOT_SHORT_DASH_DOT, LineStyle.SPARSE_DOT
	};

	//======================================================================= Data Members

	/** The pattern number, numbered from 1. */
	private int patternNumber = 1;
	
	/** Is the pattern dashed.*/
	private boolean dashed = false;
	
	/** The dash lengths. */
	private int[] dashLengths = new int[0];
	
	/** The gap lengths. */
	private int[] gapLengths = new int[0];

	//========================================================================= Public Methods
	
	/** Constructs an empty opcode. */
	public SetLinePatternOpCode() {
	}

	/**
	* Constructs opcode and fills with data.
	*
	* @param number The pattern to use.
	*/
	public SetLinePatternOpCode(int number) {
		// No range check here: text output maps 1..17 to names and writes larger numbers as
		// integers.
		setPatternNumber(number);
	}

	//-------------------------------------------------------------------------
	/**
	* Sets the number of the pattern (point).
	*
	* @param number The new Pattern number.
	*/
	public void setPatternNumber(int number) {
		patternNumber = number;
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#read(DwfReader) */
	public void read(DwfReader insn) throws OpCodeParseException {
		// The first byte selects the form: 0xCC is binary, '(' starts a text element.
		int tmp = insn.readByte();
		switch (tmp) {
		case 0xcc:
			// A single byte covers patterns 1..255.
			patternNumber = insn.readByte();
			// A zero byte is followed by an extended pattern number
			if (patternNumber == 0) {
				// A zero byte escapes to an extended number, so 256..65791 is reachable; for
				// example, a following short of 10 gives 266.
				patternNumber = 256 + insn.readUnsignedShort();
			}
			break;
		case '(':
			String name = insn.readTextToken();
			if (name.equals("LinePattern")) {
				dashed = false;
				int i = insn.skipWhitespace();
				if (i == 0) {
					throw new OpCodeParseException("SetLinePatternOpCode : expected token white space(s)");
				}
				// Peek one byte: a digit means a numeric pattern, anything else a pattern name.
				// The byte is pushed back in both cases.
				int index = insn.readByte();
				if (DwfReader.isDigit(index)) {
					insn.unreadByte(index);
					patternNumber = insn.readAsciiInteger();
				} else {
					insn.unreadByte(index);
					name = insn.readString();
					if (isPatternName(name)) {
						// Names map to 1-based numbers, so "Dotted" becomes 3.
						patternNumber = patternIndex(name);
					} else {
						throw new OpCodeParseException("SetLinePatternOpCode : unexpected token '" + name + "'");
					}
				}
				insn.expectClose();
			}
			else if (name.equals("DashPattern")) {
				dashed = true;
				int i = insn.skipWhitespace();
				if (i == 0) {
					throw new OpCodeParseException("SetLinePatternOpCode : expected token white space(s)");
				}
				// The pattern number comes first, then zero or more "dash,gap" pairs up to ')'.
				patternNumber = insn.readAsciiInteger();
				i = insn.skipWhitespace();
				// Both vectors always grow together, one entry per pair, so the arrays built below
				// have equal length.
				Vector dlVector = new Vector(5); // dash length
				Vector gvl = new Vector(5); // gap vector
				int j = insn.readByte();
				// A comma ahead of a pair is skipped. For example, "(DashPattern 20 5,3 2,4)"
				// gives dashes {5,2} and gaps {3,4}.
				while (j != ')') {
					if (j != ',') {
						insn.unreadByte(j);
					}
					dlVector.addElement(new Integer(insn.readAsciiInteger()));
					int commaRead = insn.readByte();
					if (commaRead != ',') {
						throw new OpCodeParseException("SetLinePatternOpCode : expected ','");
					}
					gvl.addElement(new Integer(insn.readAsciiInteger()));
					insn.skipWhitespace();
					j = insn.readByte();
				}
				// The arrays are replaced only after the whole list has parsed. A parse failure
				// inside the loop leaves the previous lengths.
				dashLengths = new int[dlVector.size()];
				gapLengths = new int[dlVector.size()];
				for (int val = 0; val < dlVector.size(); val++) {
					dashLengths[val] = ((Integer)dlVector.elementAt(val)).intValue();
					gapLengths[val] = ((Integer)gvl.elementAt(val)).intValue();
				}
			}
			else throw new OpCodeParseException("SetLinePatternOpCode : unexpected token '" + name + "'");
			break;
		default:
			throw new OpCodeParseException("SetLinePatternOpCode : unexpected token '" + (char)tmp + "'");
		}
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#write(DWFOutputWriter, int) */
	public void write(DWFOutputWriter dout, int forExport) throws OpCodeParseException {
		if (dashed) {
			dout.writeCommandOpen("DashPattern");
			dout.writeIntText(patternNumber);
			// Pairs are written only when both arrays are non-empty; otherwise just the number and
			// ')' are written.
			if (dashLengths.length != 0 && gapLengths.length != 0) {
				dout.writeByte(' ');
				for (int i = 0; i < dashLengths.length; i++) {
					if (i != 0) {
						dout.writeByte(' ');
					}
					dout.writeIntText(dashLengths[i]);
					dout.writeByte(',');
					dout.writeIntText(gapLengths[i]);
				}				
			}
			dout.writeByte(')');
		} else {
			switch (forExport) {
			// Text form
			case 0:
				dout.writeCommandOpen("LinePattern");
				// Numbers within the name table are written by name, so text output round-trips
				// through patternIndex.
				if (1 <= patternNumber && patternNumber <= patternNames.length) {
					dout.writeString(patternNames[patternNumber-1]);
					dout.writeByte(')');
				} else {
					dout.writeIntText(patternNumber);
					dout.writeByte(')');
				}
				break;

			// Binary form
			case 1:
				dout.writeByte(0xCC);
				// Only the binary form is written for non-dashed patterns here. Any forExport
				// value other than 0 or 1 writes nothing.
				dout.writeCode(patternNumber);
				break;
			}
		}
	}

	//-------------------------------------------------------------------------
	/** @see OpCode#draw(RenderContext) */
	public void draw(RenderContext context) {
		if (dashed) {
			// A custom pattern is registered once per number. A later DashPattern with the same
			// number does not replace the first one in the context.
			if (!context.hasPattern(patternNumber)) {
				context.addPattern(patternNumber, new LineStyle(dashLengths, gapLengths));
			}
			try {
				// If the lookup throws, the graphics keep their previous pattern.
				context.graphics.setPattern(context.getPattern(patternNumber));
			} catch (OpCodeParseException e) {
			}
			context.graphics.setDashed(true);
			// Dashed lines are scaled by dashScale as a percentage; for example, scale 2 and
			// dashScale 50 give width 1.0.
			context.graphics.setWidth(context.scale * context.dashScale / 100.0);
		} else {
			context.graphics.setDashed(false);
			context.graphics.setWidth(context.scale);
			// Numbers outside the built-in range leave the current pattern unchanged.
			// patternStyles must stay in the same order as patternNames.
			if ((1 <= patternNumber) && (patternNumber <= 17)) {
				context.graphics.setPattern(patternStyles[patternNumber-1]);
			}
		}
	}

	//-------------------------------------------------------------------------
	/**
	* @return "Set Line Pattern opcode : [Pattern number = {0} ]"
	*/
	public String toString() {
		return ("Set Line Pattern opcode : [Pattern number = " + patternNumber + " ]");
	}

	//========================================================================= Private Methods

	/** Look for a possible pattern name. */
	private static boolean isPatternName(String name) {
		// This must match patternIndex exactly; read relies on it before calling patternIndex, so
		// the -1 result is never used there.
		for (int i=0; i<patternNames.length; i++) {
			if (name.equals(patternNames[i])) {
				return true;
			}
		}
		return false;
	}

	/** Pattern name to pattern index. */
	private static int patternIndex(String name) {
		for (int i=0; i<patternNames.length; i++) {
			if (name.equals(patternNames[i])) {
				// The returned number is 1-based; the arrays are 0-based.
				return i + 1;	// our indexing starts from 1 !
			}
		}
		return -1;
	}

	//=========================================================================

	/** Gets all tokens of this opcode. */
	public static String[] getTokens() {
		return new String[] {
			"LinePattern", "DashPattern"
		};
	}

	//=========================================================================

	/** Gets all opcodes of this opcode. */
	public static int[] getOpCodes() {
		return new int[] {
			0xCC
		};
	}

}
