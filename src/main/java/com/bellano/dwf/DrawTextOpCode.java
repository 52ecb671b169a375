package com.bellano.dwf;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;

/**
  * This class represents a draw text opcode which
  * can be rendered and written to a stream.
  */

public class DrawTextOpCode extends BoundedOpCode {

	private Point insertionPoint;
	private String text;        // The string as it appeared in the DWF file.
	private String displayText; // The stripped string to display.
	private int[] overscore;
	private int[] underscore;
	private Point[] textBounds;

	public DrawTextOpCode() {
	}

	/** Allocates a DrawTextOpCode with the given insertion point and text. */

	public DrawTextOpCode(Point insertionPoint, String text) throws IllegalArgumentException {

		setInsertionPoint(insertionPoint);
		setText(text);
	}

	/** Sets the insertion point. */

	public final void setInsertionPoint(Point insertionPoint) throws IllegalArgumentException {

		if (insertionPoint == null)
			throw new IllegalArgumentException("insertionPoint == null");
		this.insertionPoint = insertionPoint;
	}

	/** Sets the text. */

	public final void setText(String text) throws IllegalArgumentException {

		if (text == null)
			throw new IllegalArgumentException("text == null");
		this.text       = text;
		this.displayText = stripControlChars(text);
	}

	/** Parses an S_DrawText or an SL_DrawText instruction from the DWFStream. */

	public void parse(DwfInputStream stream) throws DwfException {

		int t;

		switch (t = stream.readByte()) {
			case 'x':
				insertionPoint = stream.readRelativeLongPoint();
				setText(stream.readString());
				break;
			case '(':
				if (!stream.readTextToken().equals("Text"))
					throw new DwfException("DrawTextOpCode : unexpected token 'Text'");
				insertionPoint = stream.readPointAscii();
				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawTextOpCode : expected white space(s)");
				setText(stream.readString());
				int w = stream.skipWhitespace();
				int ch;
				while ((ch = stream.readByte()) == '(') {
					if (w == 0)
						throw new DwfException("DrawTextOpCode : expected white space(s)");
					String token = stream.readTextToken();
					if (token.equals("Overscore"))
						overscore = readIntArray(stream);
					else if (token.equals("Underscore"))
						underscore = readIntArray(stream);
					else if (token.equals("Bounds"))
						parseBounds(stream);
					else
						throw new DwfException("DrawTextOpCode : unexpected token '" + token + '\'');
					w = stream.skipWhitespace();
				}
				stream.unreadByte(ch);
				stream.expectCloseParen();
				break;
			case 0x18: // Extended binary text
				insertionPoint = stream.readRelativeLongPoint();
				setText(stream.readString());
				int overscoreCount = stream.readOpCode();
				if (overscoreCount < 0)
					throw new DwfException("DrawTextOpCode : invalid array size " + overscoreCount);
				overscore  = new int[overscoreCount];
				for (int i = 0; i < overscore.length; i++)
					overscore[i] = stream.readOpCode();
				int underscoreCount = stream.readOpCode();
				if (underscoreCount < 0)
					throw new DwfException("DrawTextOpCode : invalid array size " + underscoreCount);
				underscore = new int[underscoreCount];
				for (int i = 0; i < underscore.length; i++)
					underscore[i] = stream.readOpCode();
				textBounds = new Point[4];
				for (int i = 0; i < 4; i++)
					textBounds[i] = stream.readRelativeLongPoint();
				break;
			default:
				throw new DwfException("DrawTextOpCode : unexpected token '" + (char) t + '\'');
		}
	}

	/** Writes an S_DrawText or an SL_DrawText instruction to the DWFStream. */

	public void write(DwfWriter stream, int format) throws DwfException {

		switch (format) {
		case 0: // ASCII
			stream.writeTokenHeader("Text");
			stream.writePoint(insertionPoint);
			stream.writeSpace();
			stream.writeString(text);
			writeDecoration(stream, format, overscore);
			writeDecoration(stream, format, underscore);
			writeBounds(stream, format);
			stream.writeByte(')');
			break;
		case 1: // Binary
			// The extended form holds both decorations and the bounds, and readOpCode reads no
			// number below 1, so any other text with decorations or bounds is written in text form.
			if ((overscore != null || underscore != null || textBounds != null) &&
				!(textBounds != null && isCountable(overscore) && isCountable(underscore))) {
				write(stream, 0);
				break;
			}
			stream.writeByte(overscore == null && underscore == null ? 'x' : 0x18);
			stream.writeDeltaPoint(insertionPoint);
			stream.writeBracedString(text);
			writeDecoration(stream, format, overscore);
			writeDecoration(stream, format, underscore);
			writeBounds(stream, format);
			break;
		}
	}

	public void computeBounds(RenderContext context) {
		if (insertionPoint != null && text != null && context.font != null) {
			// Compute width, descent, ascent from Font Metrics
			ScaledFontMetrics fontMetrics = ScaledFontMetrics.forFont(context.font);

			int textWidth  = fontMetrics.stringWidth(text);
			int textHeight = fontMetrics.getHeight();
			int ascent     = fontMetrics.getAscent();
			int descent    = fontMetrics.getDescent();

			if (Math.abs(context.angle) >= 4 && Math.abs(360 - context.angle) >= 4) {
				// Angle is different than 0, so compute rotation
				double rot = 2 * Math.PI * context.angle / 360;
				double cos = Math.cos(rot);
				double sin = Math.sin(rot);

				// rotate the entire rectangle of insertionpoint with width,
				// height by angle (round)
				int x1 = insertionPoint.x + (int) (sin * descent);
				int y1 = insertionPoint.y - (int) (cos * descent);
				int x2 = insertionPoint.x + (int) (cos * textWidth + sin * descent);
				int y2 = insertionPoint.y + (int) (sin * textWidth - cos * descent);
				int x3 = insertionPoint.x + (int) (cos * textWidth - sin * ascent);
				int y3 = insertionPoint.y + (int) (sin * textWidth + cos * ascent);
				int x4 = insertionPoint.x - (int) (sin * ascent);
				int y4 = insertionPoint.y + (int) (cos * ascent);
				int minX = Math.min(Math.min(x1, x2), Math.min(x3, x4));
				int maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
				int minY = Math.min(Math.min(y1, y2), Math.min(y3, y4));
				int maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));

				// Make a bounding box
				bounds = new DwfRectangle (minX, minY, maxX, maxY);
			} else {
				// fits in the bounding box, simply use text width, text ascent
				// and text height

				// Bound box bottom is at insertionPoint.y - descent
				bounds = new DwfRectangle (insertionPoint.x,
										   insertionPoint.y - descent,
										   insertionPoint.x + textWidth,
										   insertionPoint.y - descent + textHeight);
			}
		}
	}

	/** Renders this instruction. */

	public void render(RenderContext context) {

		if (!(context.visible && context.layerVisible) || bounds != null && context.viewBounds.intersects(bounds) == false) {
			return;
		}

		if (displayText != null && displayText.length() > 0) {
			if (insertionPoint != null) {
				if (context.font != null) {
					if (context.font.getSize() > 0) {  // Text is visible
						int fontSize = context.graphics.getFont().getSize();

						if (0 < fontSize && fontSize <= context.DISPLAY_TEXT_BOX_THRESHOLD) {
							// Get the font metrics of the current Graphics object
							FontMetrics fontMetrics = context.graphics.getFontMetrics();
							int width  = fontMetrics.stringWidth(displayText);
							int descent   = fontMetrics.getDescent();
							int ascent   = fontMetrics.getAscent();

							// Display a box in a brighter color instead of the text
							Color prevColor = context.graphics.getColor();
							context.graphics.setColor(context.graphics.getColor().brighter());
							if (Math.abs(context.angle) >= 4 && Math.abs(360 - context.angle) >= 4)
								context.graphics.fillTextBounds(displayText, context.originX + (int)(context.scale * insertionPoint.x), context.originY - (int)(context.scale * insertionPoint.y), -context.angle);
							else
								context.graphics.fillRect(context.originX + (int)(context.scale * insertionPoint.x), context.originY - (int)(context.scale * insertionPoint.y) - ascent, width, ascent+descent);
							context.graphics.setColor(prevColor);
						} else {
							if (Math.abs(context.angle) >= 4 && Math.abs(360 - context.angle) >= 4)
								context.graphics.drawRotatedString(displayText, context.originX + (int)(context.scale * insertionPoint.x), context.originY - (int)(context.scale * insertionPoint.y), -context.angle);
							else
								context.graphics.drawString(displayText, context.originX + (int)(context.scale * insertionPoint.x), context.originY - (int)(context.scale * insertionPoint.y));
						}
					}
				}
			}
		}
	}

	/** Returns a list of the tokens this node handles. */

	public static String[] getTokens() {
		String[] tokens = { "Text" };
		return tokens;
	}

	/** Returns a list of the opcodes this node handles. */

	public static int[] getOpCodes() {
		return new int[] { 0x18, 'x' };
	}

	/** Returns a textual description of the instruction */

	public String toString() {
		return "DrawTextOpCode : [Insertion point = " + insertionPoint + " Text = " + text + " ]";
	}

	/** Reads a parenthesized, counted list of integers. */

	private int[] readIntArray(DwfInputStream stream) throws DwfException {

		if (stream.skipWhitespace() == 0)
			throw new DwfException("DrawTextOpCode : expected white space(s)");

		if (stream.readByte() != '(')
			throw new DwfException("DrawTextOpCode : expected '('");
		int count = stream.readInt();
		if (count < 1)
			throw new DwfException("DrawTextOpCode : invalid array size " + count);
		int[] result = new int[Math.min(count, 64)];
		stream.skipWhitespace();
		result[0] = stream.readInt();
		for (int i = 1; i < count; i++) {
			if (stream.readByte() != ',')
				throw new DwfException("DrawTextOpCode : expected ','");
			if (i == result.length) {
				int[] grown = new int[(int) Math.min((long) count, 2L * result.length)];
				System.arraycopy(result, 0, grown, 0, i);
				result = grown;
			}
			result[i] = stream.readInt();
		}
		if (stream.readByte() != ')')	// Close array
			throw new DwfException("DrawTextOpCode : expected ')'");
		if (stream.readByte() != ')') 	// End of parent list with ')'
			throw new DwfException("DrawTextOpCode : expected ')'");
		return result;
	}

	private void parseBounds(DwfInputStream stream) throws DwfException {
		textBounds = new Point[4];
		for (int i = 0; i < 4; i++)
			textBounds[i] = stream.readPointAscii();
		stream.skipWhitespace(); // Skip trailing white space
		if (stream.readByte() != ')')
			throw new DwfException("DrawTextOpCode : expected ')'");
	}

	private void writeDecoration(DwfWriter stream, int format, int[] decoration) throws DwfException {
		if (decoration != null) {
			switch (format) {
			case 0: // ASCII
				stream.writeNewLine();
				stream.writeTab();
				stream.writeByte('(');
				stream.writeAsciiToken(decoration == underscore ? "Underscore" : "Overscore");
				stream.writeByte(' ');
				stream.writeByte('(');
				stream.writeIntegerText(decoration.length);
				stream.writeByte(' ');
				stream.writeIntegerText(decoration[0]);
				for (int i = 1; i < decoration.length; i++) {
					stream.writeByte(',');
					stream.writeIntegerText(decoration[i]);
				}
				stream.writeByte(')');
				stream.writeByte(')');
				break;
			case 1: // Binary
				stream.writeOpCode(decoration.length);
				for (int i = 0; i < decoration.length; i++)
					stream.writeOpCode(decoration[i]);
				break;
			}
		}
	}

	/** Tells whether the values can be written as readOpCode reads them. */

	private static boolean isCountable(int[] values) {

		if (values == null)
			return false;
		for (int i = 0; i < values.length; i++) {
			if (values[i] < 1)
				return false;
		}
		return true;
	}

	private void writeBounds(DwfWriter stream, int format) throws DwfException {
		if (textBounds != null) {
			switch (format) {
			case 0: // ASCII
				stream.writeNewLine();
				stream.writeTab();
				stream.writeByte('(');
				stream.writeAsciiToken("Bounds");
				for (int i = 0; i < 4; i++)
					stream.writePoint(textBounds[i]);
				stream.writeByte(')');
				break;
			case 1: // Binary
				for (int i = 0; i < 4; i++)
					stream.writeDeltaPoint(textBounds[i]);
				break;
			}
		}
	}

	/** Takes out the control characters from the text string. */

	private static String stripControlChars(String text) {

		String result = null;

		if (text != null && text.length() > 0) {
			StringBuffer buffer = new StringBuffer();
			char ch;
			for (int i = 0; i < text.length(); i++) {
				if (! Character.isISOControl(ch = text.charAt(i)))
					buffer.append(ch);
			}
			result = buffer.toString();
		}
		return result;
	}
}
