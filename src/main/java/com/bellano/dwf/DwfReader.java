/*
 * Decodes a DWF input stream on top of a pushback buffer: single bytes, little-endian shorts and
 * ints, ASCII numbers, quoted or bare strings and tokens, and points. Text readers read one
 * character past a token and push it back, so the next call sees the delimiter. A running position
 * is shared by the binary point readers, which add each delta to it and store the result, so those
 * points must be read in stream order. The ASCII point readers give absolute values and leave the
 * position alone.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class DwfReader extends PushbackInputStream {
	/**
	 * Pen position that binary relative points are added to; every binary point read moves it.
	 */
	private Point position;

	public DwfReader(InputStream is) {
		// The pushback capacity of 1024 bytes bounds how much can be unread before read consumes
		// it; going past it raises IOException, which the unread helpers turn into DwfException.
		this(is, 1024);
	}

	public DwfReader(InputStream is, int size) {
		super(is, size);
		position = new Point(0, 0);
	}

	/**
	 * Copies the coordinates rather than keeping the caller's Point, so later moves do not change
	 * the argument.
	 */
	public void setPosition(Point position) {
		this.position.x = position.x;
		this.position.y = position.y;
	}

	public void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
	}

	/**
	 * Adds the current position without moving it: with position (10,20) and p (5,-3) the result
	 * is (15,17).
	 */
	public Point offset(Point p) {
		return new Point(position.x + p.x, position.y + p.y);
	}

	/**
	 * Unlike raw read, end of stream is an error here instead of returning -1.
	 */
	public int readByte() throws DwfException {
		try {
			int i = read();
			if (i == -1)
				throw new DwfException();
			return i;
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Fills only as many entries as the returned count, each as 0..255; at end of stream read
	 * returns -1 and nothing is filled.
	 */
	public int readBytes(int[] dest) throws DwfException {
		try {
			byte[] buffer = new byte[dest.length];
			int readedBytes = read(buffer);
			for (int k = 0; k < readedBytes; k++)
				dest[k] = buffer[k] & 0xFF;
			return readedBytes;
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	public void unreadByte(int i) throws DwfException {
		try {
			unread(i);
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Low byte first, with the sign taken from bit 7 of the high byte: bytes 0xFE,0xFF give
	 * 0xFFFFFFFE, that is -2, while 0x34,0x12 give 0x1234.
	 */
	public int readShort() throws DwfException {
		int lowByte, highByte;
		try {
			lowByte = read();
			highByte = read();
			if ((highByte & 0x80) == 0x80) {
				return 0xFFFF0000 | (highByte << 8) | lowByte;
			}
			return (highByte << 8) | lowByte;
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Same byte order with no sign extension, so 0xFE,0xFF gives 65535.
	 */
	public int readUnsignedShort() throws DwfException {
		try {
			int lowByte = read();
			int highByte = read();
			return lowByte | (highByte << 8);
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Pushback returns bytes last in, first out, so the high byte is pushed first and the low byte
	 * is read back first, matching the little-endian readers.
	 */
	public void unreadShort(int i) throws DwfException {
		try {
			unread((i >> 8) & 0xFF);
			unread(i & 0xFF);
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Four bytes, least significant first, sign-extended into a long: 0x01,0,0,0 gives 1 and
	 * 0xFF,0xFF,0xFF,0xFF gives -1.
	 */
	public long readInt() throws DwfException {
		int lowByte, middleLowByte, middleHighByte, highByte;
		try {
			lowByte = read();
			middleLowByte = read();
			middleHighByte = read();
			highByte = read();
			if ((highByte & 0x80) == 0x80) {
				return 0xFFFFFFFF00000000L | (highByte << 24) | (middleHighByte << 16) | (middleLowByte << 8) | lowByte;
			}
			return (highByte << 24) | (middleHighByte << 16) | (middleLowByte << 8) | lowByte;
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Pushes the most significant byte first so the four bytes come back in little-endian order.
	 */
	public void unreadInt(long i) throws DwfException {
		try {
			unread((int)((i >> 24 & 0xFF)));
			unread((int)((i >> 16 & 0xFF)));
			unread((int)((i >> 8 & 0xFF)));
			unread((int)(i & 0xFF));
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	public long readUnsignedInt() throws DwfException {
		int lowByte, middleLowByte, middleHighByte, highByte;
		try {
			lowByte = read();
			middleLowByte = read();
			middleHighByte = read();
			highByte = read();
			// Widening the high byte to long before the shift keeps values above 0x7FFFFFFF
			// positive.
			return lowByte | (middleLowByte << 8) | (middleHighByte << 16) | ((long) highByte << 24);
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Accepts a leading digit or minus sign, then digits only; the first non-digit is pushed back
	 * for the next reader. Any failure, including a lone "-" that parseInt rejects, becomes
	 * DwfException.
	 */
	public int readAsciiInteger() throws DwfException {
		int i;
		try {
			i = read();
			StringBuffer sb = new StringBuffer();
			if (!isDigit(i) && i != '-')
				throw new DwfException();
			sb.append((char) i);
			while (isDigit(i = read()))
				sb.append((char) i);
			if (i != -1)
				unread(i);
			return Integer.parseInt(sb.toString());
		} catch (Exception e) {
			throw new DwfException();
		}
	}

	/**
	 * The first character read is the high nibble: "3F" gives 3 * 16 + 15 = 63.
	 */
	public int readHexByte() throws DwfException {
		try {
			int lowByte, highByte;
			lowByte = read();
			highByte = read();
			if (!isHexDigit(lowByte) || !isHexDigit(highByte))
				throw new DwfException();
			return hexValue(lowByte) * 16 + hexValue(highByte);
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * After the first digit or minus sign, digits, '.', '-', 'e' and 'E' are collected in any
	 * order, so "1.5e-3" is read whole and the Float constructor does the final check.
	 */
	public float readAsciiFloat() throws DwfException {
		int i;
		try {
			i = read();
			StringBuffer sb = new StringBuffer();
			if (!isDigit(i) && i != '-')
				throw new DwfException();
			sb.append((char) i);
			while (isDigit(i = read()) || i == '-' || isExponentChar(i) || i == '.')
				sb.append((char) i);
			if (i != -1)
				unread(i);
			return new Float(sb.toString()).floatValue();
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * The first character picks the form. A single quote starts text where a backslash makes the
	 * next character literal. A double quote starts runs of four hex digits per character. A brace
	 * starts a 4-byte length, that many little-endian 16-bit characters and a closing brace.
	 * Anything else starts a bare word ended by whitespace, ')' or end of stream.
	 */
	public String readString() throws DwfException {
		try {
			int i = read();
			if (i == '\'') {
				StringBuffer sb = new StringBuffer();
				while (true) {
					if ((i = read()) == '\\')
						sb.append((char) read());
					else if (i == '\'')
						break;
					else if (i == -1)
						throw new DwfException("readString : unexpected end of stream");
					else
						sb.append((char) i);
				}
				return sb.toString();
			} else if (i == '"') {
				StringBuffer sb = new StringBuffer();
				while (true) {
					if ((i = read()) == '"')
						break;
					else {
						// Pushed back so readUnicodeChar sees all four hex digits, including this
						// one.
						unread(i);
						sb.append(readUnicodeChar());
					}
				}
				return sb.toString();
			} else if (i == '{') {
				int length = (int) readInt();
				if (length < 0)
					throw new DwfException("readString - [Binary Unicode format] invalid length");
				StringBuffer binaryString = new StringBuffer();
				for (int k = 0; k < length; k++) {
					int lowByte = readByte();
					int highByte = readByte();
					binaryString.append((char) (lowByte | (highByte << 8)));
				}
				if (read() != '}')
					throw new DwfException("readString - [Binary Unicode format] expected : '}'");
				return binaryString.toString();
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append((char) i);
				while (true) {
					if (isWhitespace(i = read()))
						break;
					else if (i == ')' || i == -1)
						break;
					else
						sb.append((char) i);
				}
				// The terminator is left in the stream so a following expectClose can still find
				// ')'.
				if (i != -1)
					unread(i);
				return sb.toString();
			}
		} catch (IOException e) {
			throw new DwfException("I/O error.");
		}
	}

	/**
	 * Works like the bare-word form of readString but refuses a quote as the first character.
	 */
	public String readTextToken() throws DwfException {
		try {
			int i = read();
			if (i == '\'')
				throw new DwfException("readTextToken : unexpected '");
			else if (i == '"')
				throw new DwfException("readTextToken : unexpected \"");
			else {
				StringBuffer sb = new StringBuffer();
				sb.append((char) i);
				while (true) {
					if (isWhitespace(i = read()))
						break;
					else if (i == ')' || i == -1)
						break;
					else
						sb.append((char) i);
				}
				if (i != -1)
					unread(i);
				return sb.toString();
			}
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * unread of the byte array restores the bytes in their original order, so the next
	 * readTextToken returns s again; s must fit in the remaining pushback space.
	 */
	public void unreadTextToken(String s) throws DwfException {
		try {
			if (!DwfWriter.isAscii(s))
				throw new DwfException("unreadTextToken : expected ASCII string");
			unread(DwfWriter.toAsciiBytes(s));
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Unlike readTextToken, only whitespace or end of stream ends the word, so a ')' is kept in
	 * the result.
	 */
	public String readAsciiString() throws DwfException {
		try {
			int i = read();
			if (i == '\'')
				throw new DwfException("readAsciiString : unexpected '");
			else if (i == '"')
				throw new DwfException("readAsciiString : unexpected \"");
			else {
				StringBuffer sb = new StringBuffer();
				sb.append((char) i);
				while (true) {
					if (isWhitespace(i = read()) || i == -1)
						break;
					else
						sb.append((char) i);
				}
				if (i != -1)
					unread(i);
				return sb.toString();
			}
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * The count lets callers insist on at least one separator, as readAsciiPoint and expectToken
	 * do.
	 */
	public int skipWhitespace() throws DwfException {
		try {
			int i;
			int occurence = 0;
			while (isWhitespace(i = read()))
				occurence++;
			if (i != -1)
				unread(i);
			return occurence;
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	/**
	 * Most significant digit first: "0041" gives 0x41.
	 */
	public char readUnicodeChar() throws DwfException {
		try {
			int p1234, p123, p12, p1;
			p1234 = read();
			p123 = read();
			p12 = read();
			p1 = read();
			if (!isHexDigit(p1234) || !isHexDigit(p123) || !isHexDigit(p12) || !isHexDigit(p1))
				throw new DwfException();
			return (char) ((hexValue(p1234) << 12) | (hexValue(p123) << 8) | (hexValue(p12) << 4) | (hexValue(p1)));
		} catch (IOException e) {
			throw new DwfException();
		}
	}

	// A zero byte means the count follows as an unsigned short, offset by 256.
	public int readCount() throws DwfException {
		int count = readByte();
		if (count == 0)
			count = 256 + readUnsignedShort();
		return count;
	}

	/**
	 * Expects whitespace, then "x,y" with no spaces around the comma; the point is absolute and
	 * the position does not change.
	 */
	public Point readAsciiPoint() throws DwfException {
		Point point = new Point();
		if (skipWhitespace() == 0)
			throw new DwfException("readPointAscii : expected white space(s)");
		point.x = readAsciiInteger();
		if (readByte() != ',')
			throw new DwfException("readPointAscii : expected ','");
		point.y = readAsciiInteger();
		return point;
	}

	/**
	 * The two signed ints are deltas from the current position: with position (100,50) and deltas
	 * (-20,5) the point is (80,55), which becomes the position for the next read.
	 */
	public Point readLongPoint() throws DwfException {
		Point point = new Point();
		point.x = position.x + (int) readInt();
		point.y = position.y + (int) readInt();
		position.x = point.x;
		position.y = point.y;
		return point;
	}

	public Point readShortPoint() throws DwfException {
		Point point = new Point();
		point.x = position.x + readShort();
		point.y = position.y + readShort();
		position.x = point.x;
		position.y = point.y;
		return point;
	}

	/**
	 * Each of the count points needs leading whitespace, and both arrays must hold at least count
	 * entries.
	 */
	public void readAsciiPointList(int count, int[] xs, int[] ys) throws DwfException {
		for (int i = 0; i < count; i++) {
			if (skipWhitespace() == 0)
				throw new DwfException("readPointListAscii : expected white space(s)");
			xs[i] = readAsciiInteger();
			if (readByte() != ',')
				throw new DwfException("readPointListAscii : expected ','");
			ys[i] = readAsciiInteger();
		}
	}

	/**
	 * Each point is relative to the one before it; the first is relative to the current position.
	 */
	public void readLongPointList(int count, int[] xs, int[] ys) throws DwfException {
		for (int i = 0; i < count; i++) {
			xs[i] = position.x + (int) readInt();
			ys[i] = position.y + (int) readInt();
			position.x = xs[i];
			position.y = ys[i];
		}
	}

	public void readShortPointList(int count, int[] xs, int[] ys) throws DwfException {
		for (int i = 0; i < count; i++) {
			xs[i] = position.x + readShort();
			ys[i] = position.y + readShort();
			position.x = xs[i];
			position.y = ys[i];
		}
	}

	/**
	 * The token must be followed by at least one whitespace character, which is consumed.
	 */
	public void expectToken(String token) throws DwfException {
		if (!readTextToken().equals(token))
			throw new DwfException("Expected '" + token + "'");
		if (skipWhitespace() == 0)
			throw new DwfException("Expected white space(s)");
	}

	/**
	 * Whitespace before ')' is optional here.
	 */
	public void expectClose() throws DwfException {
		skipWhitespace();
		if (readByte() != ')')
			throw new DwfException("Expected ')'");
	}

	public static final boolean isWhitespace(int i) {
		return i==' ' || i=='\t' || i=='\r' || i=='\n';
	}

	public static final boolean isDigit(int i) {
		return '0' <= i && i <= '9';
	}

	public static final boolean isHexDigit(int i) {
		return isDigit(i) || 'A' <= i && i <= 'F' || 'a' <= i && i <= 'f';
	}

	public static final boolean isExponentChar(int i) {
		return i=='E' || i=='e';
	}

	/**
	 * Non-hex input gives 0, so callers check isHexDigit first.
	 */
	public static final int hexValue(int i) {
		if ('0' <= i && i <= '9')
			return i - '0';
		else if ('A' <= i && i <= 'F')
			return i + 10 - 'A';
		else if ('a' <= i && i <= 'f')
			return i + 10 - 'a';
		else
			return 0;
	}
}
