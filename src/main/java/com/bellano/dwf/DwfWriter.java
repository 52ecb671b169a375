/*
 * Wraps an output stream with DWF encoders: little-endian binary integers, decimal and hexadecimal
 * text, several string encodings, layout helpers and point lists. It keeps one shared current
 * point. Each delta writer emits a point as an offset from that point and then moves it there, so
 * a run of delta writes forms a chain of offsets. Callers read the point through getCurrentPoint
 * to decide whether 16-bit offsets will fit before writing. Range violations and I/O failures both
 * surface as DwfException.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class DwfWriter extends FilterOutputStream {
    /**
     * Starts at the origin and changes through setCurrentPoint and every delta write.
     * getCurrentPoint returns this same object, so a caller holding it sees later moves.
     */
    private Point currentPoint = new Point(0, 0);

    public DwfWriter(OutputStream os) {
        super(os);
    }

    public Point getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(int x, int y) {
        currentPoint.x = x;
        currentPoint.y = y;
    }

    /**
     * Offset of (x, y) from the current point, e.g. (105, 90) from (100, 100) gives (5, -10). The
     * current point does not move.
     */
    public Point toRelativePoint(int x, int y) {
        return new Point(x - currentPoint.x, y - currentPoint.y);
    }


    ///////////// primitives /////////////

    public void writeByte(int value) throws DwfException {
        try {
            // Only 0..255 is accepted; any other value throws before anything is written.
            if (value < 0 || value > 255) throw new DwfException();

            write(value);
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeBytes(byte[] values) throws DwfException {
        try {
            // Goes to the underlying stream directly, not through this filter's write.
            out.write(values);
        } catch(IOException e) { throw new DwfException("writeBytes"); }
    }

    public void writeByteValues(int[] values) throws DwfException {
        try {
            byte[] bytes = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                // The cast keeps only the low eight bits of each value, so 256 is written as 0x00
                // and 255 as 0xFF.
                bytes[i] = (byte)values[i];
            }
            write(bytes);
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeShort(int value) throws DwfException {
        try {
            if (value < Short.MIN_VALUE || Short.MAX_VALUE < value)
                throw new DwfException(Integer.toString(value));

            // Low byte first, so -2 is written as 0xFE, 0xFF.
            int b0 = (value     ) & 0xFF;
            int b1 = (value >> 8) & 0xFF;

            write(b0);
            write(b1);
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeUnsignedShort(int value) throws DwfException {
        try {
            // Only the low 16 bits are written, low byte first, e.g. 0x1234 becomes 0x34, 0x12.
            int b0 = (value     ) & 0xFF;
            int b1 = (value >> 8) & 0xFF;

            write(b0);
            write(b1);
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeInt(long value) throws DwfException {
        try {
            if (value < Integer.MIN_VALUE || Integer.MAX_VALUE < value)
                throw new DwfException();

            // Four bytes, least significant first, written after the value is checked to fit a
            // signed int.
            int b0 = (int)(value     ) & 0xFF;
            int b1 = (int)(value >>  8) & 0xFF;
            int b2 = (int)(value >> 16) & 0xFF;
            int b3 = (int)(value >> 24) & 0xFF;

            write(b0);
            write(b1);
            write(b2);
            write(b3);
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeUnsignedInt(long value) throws DwfException {
        try {
            // Accepts 0 through 2^32 - 1, in the same little-endian byte order as writeInt.
            if (value < 0 || (1l << 32) <= value)
                throw new DwfException();

            int b0 = (int)(value     ) & 0xFF;
            int b1 = (int)(value >>  8) & 0xFF;
            int b2 = (int)(value >> 16) & 0xFF;
            int b3 = (int)(value >> 24) & 0xFF;

            write(b0);
            write(b1);
            write(b2);
            write(b3);
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeIntegerText(int value) throws DwfException {
        try {
            // Plain decimal text with a leading '-' for negative values and no padding.
            write(toAsciiBytes(new Integer(value).toString()));
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeByteAsHex(byte value) throws DwfException {
        int i = value;
        // Converts the signed byte to 0..255, e.g. -1 becomes 255 and is written as "FF".
        if (i < 0) i += 256;
        writeHexByte(i);
    }

    public void writeHexByte(int value) throws DwfException {
        try {
            if (value < 0 || 255 < value)
                throw new DwfException();

            // Two uppercase hex digits, high nibble first, e.g. 233 gives "E9".
            int hi = (value>>4) & 0xF;
            int lo = (value   ) & 0xF;

            write(hexDigit(hi));
            write(hexDigit(lo));
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeFloat(float value) throws DwfException {
        try {
            // Uses Float.toString, so 1.5f gives "1.5" and very large or small magnitudes take an
            // exponent form such as "1.0E10".
            write(toAsciiBytes(new Float(value).toString()));
        } catch(IOException e) { throw new DwfException(); }
    }

    ///////////// strings /////////////

    public void writeString(String s) throws DwfException {
        // Chooses one of four forms. An empty string is written as ''. ASCII without special
        // characters is written bare, and ASCII that needs quoting goes in single quotes with
        // escapes. Anything else goes in double quotes as four hex digits per UTF-16 char, e.g. é
        // becomes 00E9.
        try {
            if (s.length() == 0) {
                write('\'');
                write('\'');
            } else {
                if (isAscii(s)) {
                    if (needsQuoting(s)) {
                        write('\'');
                        write(toAsciiBytes(escapeString(s)));
                        write('\'');
                    } else {
                        write(toAsciiBytes(s));
                    }
                } else {
                    write('\"');
                    char[] chars = new char[s.length()];
                    s.getChars(0, s.length(), chars, 0);
                    for (int i = 0; i < chars.length; i++) {
                        writeHexByte((chars[i]>>8) & 0xFF);
                        writeHexByte( chars[i]     & 0xFF);
                    }
                    write('\"');
                }
            }
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeBracedString(String value) throws DwfException {
        try {
            // Non-ASCII text is written in binary: '{', the length as a 4-byte little-endian int,
            // each char as a little-endian 16-bit value, then '}'. Empty and ASCII strings take
            // the single-quoted form instead.
            if (value.length() == 0 || isAscii(value)) {
                writeQuotedAscii(value);
            } else {
                write('{');
                writeInt(value.length());
                for (int i = 0; i < value.length(); ++i) {
                    writeUnsignedShort(value.charAt(i));
                }
                write('}');
            }
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeAsciiToken(String value) throws DwfException {
        try {
            // Throws instead of writing a token that contains a character above 127.
            if (!isAscii(value)) throw new DwfException();
            write(toAsciiBytes(value));
        } catch (IOException e) { throw new DwfException(); }
    }

    public void writeRawAscii(String value) throws DwfException {
        try {
            write(toAsciiBytes(value));
        } catch(IOException e) { throw new DwfException(); }
    }

    public void writeStringValue(String value) throws DwfException {
        // Unlike writeString, ASCII is always quoted here even without special characters, so abc
        // becomes 'abc'. Non-ASCII text takes the double-quoted hex form.
        if (value.length() == 0 || isAscii(value)) {
            writeQuotedAscii(value);
        } else {
            writeUnicodeString(value);
        }
    }

    public void writeQuotedAscii(String value) throws DwfException {
        try {
            if (value.length() == 0) {
                write('\'');
                write('\'');
            } else if (isAscii(value)) {
                write('\'');
                write(toAsciiBytes(escapeString(value)));
                write('\'');
            } else {
                // Non-ASCII text is refused; writeStringValue sends such text to
                // writeUnicodeString instead.
                throw new DwfException();
            }
        } catch(IOException e) { throw new DwfException(); }
    }

    /**
     * The same double-quoted hex form as writeString's non-ASCII branch, with the high byte of
     * each char first.
     */
    public void writeUnicodeString(String value) throws DwfException {
        try {
            write('\"');
            char[] chars = new char[value.length()];
            value.getChars(0, value.length(), chars, 0);
            for (int i = 0; i < chars.length; ++i) {
                writeHexByte((chars[i]>>8) & 0xFF);
                writeHexByte( chars[i]     & 0xFF);
            }
            write('\"');
        } catch (IOException e) { throw new DwfException(); }
    }

    ///////////// text formatting /////////////

    public void writeSpace() throws DwfException {
        try {
            write(' ');
        } catch(IOException e) { throw new DwfException("writeSpace"); }
    }

    public void writeTab() throws DwfException {
        try {
            write('\t');
        } catch(IOException e) { throw new DwfException("writeTab"); }
    }

    public void writeTabs(int count) throws DwfException {
        try {
            for (int i = 0; i < count; i++) {
                write('\t');
            }
        } catch(IOException e) { throw new DwfException("writeTabs"); }
    }

    public void writeNewLine() throws DwfException {
        try {
            // Lines end with a carriage return followed by a line feed.
            write('\r');
            write('\n');
        } catch (IOException e) { throw new DwfException(); }
    }

    /**
     * Produces " (token value)" with a leading space, encoding the value through writeString.
     */
    public void writeTokenAndString(String token, String s) throws DwfException {
        writeSpace();
        writeByte('(');
        writeAsciiToken(token);
        writeByte(' ');
        writeString(s);
        writeByte(')');
    }

    /**
     * Same layout, but the value goes through writeStringValue, so ASCII values are always quoted.
     */
    public void writeTokenAndStringValue(String token, String s) throws DwfException {
        writeSpace();
        writeByte('(');
        writeAsciiToken(token);
        writeByte(' ');
        writeStringValue(s);
        writeByte(')');
    }

    public void writeTokenAndInteger(String token, int value) throws DwfException {
        writeSpace();
        writeByte('(');
        writeAsciiToken(token);
        writeByte(' ');
        writeIntegerText(value);
        writeByte(')');
    }

    public void writeOpCode(int value) throws DwfException {
        // Values up to 255 take one byte. Larger values are a zero byte followed by value - 256 as
        // an unsigned short, so 300 becomes 0x00, 0x2C, 0x00. A negative value throws inside
        // writeByte.
        if (value > 255) {
            writeByte(0);
            writeUnsignedShort(value - 256);
        } else {
            writeByte(value);
        }
    }

    /**
     * Text form " x,y" with a leading space.
     */
    public void writePoint(Point pt) throws DwfException {
        try {
            write(' ');
            writeIntegerText(pt.x);
            write(',');
            writeIntegerText(pt.y);
        } catch (IOException e) { throw new DwfException(); }
    }

    ///////////// point formatting /////////////

    public void writeDeltaPoint(Point pt) throws DwfException {
        // Both offsets are computed before the current point moves, so each call writes the step
        // from the previous point.
        writeInt(pt.x - currentPoint.x);
        writeInt(pt.y - currentPoint.y);
        currentPoint.x = pt.x;
        currentPoint.y = pt.y;
    }

    public void writeDeltaPointShort(Point pt) throws DwfException {
        // An offset outside -32768..32767 throws in writeShort before the current point is moved.
        writeShort(pt.x - currentPoint.x);
        writeShort(pt.y - currentPoint.y);
        currentPoint.x = pt.x;
        currentPoint.y = pt.y;
    }

    /**
     * Returns true when every step between consecutive points fits a signed 16-bit value, stopping
     * at the first step that does not. The walk starts from p, or from the first point when p is
     * null, in which case the first step is zero. For example, x = {0, 40000} fails because 40000
     * exceeds 32767.
     */
    public boolean fitsDeltaRange(Point p, int count, int[] x, int[] y) {
        int px = p == null ? x[0] : p.x;
        int py = p == null ? y[0] : p.y;
        for (int i = 0; i < count; i++) {
            if (isShortRange(x[i] - px) && isShortRange(y[i] - py)) {
                px = x[i];
                py = y[i];
            }
            else
                return false;
        }
        return true;
    }

    public void writePointList(int n, int[] x, int[] y) throws DwfException {
        try {
            for (int i = 0; i < n; i++) {
                // A newline and two tabs come before the points at i = 3, 7 and so on. The first
                // line therefore holds three points and each later line four.
                if ((i & 3) == 3) {
                    writeNewLine();
                    writeTabs(2);
                }
                // The separators go straight to the underlying stream, while the numbers go
                // through writeIntegerText.
                out.write(' ');
                writeIntegerText(x[i]);
                out.write(',');
                writeIntegerText(y[i]);
            }
        } catch(IOException e) { throw new DwfException(); }
    }

    /**
     * Each offset is taken from the previous point. From (10,10), the points (15,12) and (20,20)
     * give (5,2) then (5,8), and the current point ends at the last point.
     */
    public void writeDeltaPointList(int n, int[] x, int[] y) throws DwfException {
        for (int i = 0; i < n; i++) {
            writeInt(x[i] - currentPoint.x);
            writeInt(y[i] - currentPoint.y);
            currentPoint.x = x[i];
            currentPoint.y = y[i];
        }
    }

    public void writeDeltaPointShortList(int n, int[] x, int[] y) throws DwfException {
        for (int i = 0; i < n; i++) {
            // writeShort throws on an out-of-range offset, which is why callers check
            // fitsDeltaRange first. Points written before the failure stay written.
            writeShort(x[i] - currentPoint.x);
            writeShort(y[i] - currentPoint.y);
            currentPoint.x = x[i];
            currentPoint.y = y[i];
        }
    }

    /**
     * Writes "(token " and leaves the value and the closing ')' to the caller.
     */
    public void writeTokenHeader(String token) throws DwfException {
        writeByte('(');
        writeAsciiToken(token);
        writeByte(' ');
    }

    public static byte[] toAsciiBytes(String value) throws DwfException {
        try {
            // Uses the ISO 8859-1 encoding, so each char up to 255 becomes one byte with the same
            // value.
            return value.getBytes("8859_1");
        } catch(UnsupportedEncodingException e) { throw new DwfException("unicodeStringToAscii"); }
    }

    public static boolean isAscii(String value) {
        for (int i = 0; i < value.length(); ++i) {
            // ASCII here means every char is 127 or below, so an empty string counts as ASCII.
            if (value.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }


    public static boolean needsQuoting(String value) {
        for (int i = 0; i < value.length(); ++i) {
            final char ch = value.charAt(i);
            // Whitespace, parentheses, braces, a backslash or either quote makes writeString use
            // the quoted form.
            if (Character.isWhitespace(ch) ||
                    ch == '(' || ch == ')' ||
                    ch == '{' || ch == '}' ||
                    ch == '\\' || ch == '\'' || ch == '\"') {
                return true;
            }
        }
        return false;
    }


    public static boolean isShortRange(int i) {
        return Short.MIN_VALUE <= i && i <= Short.MAX_VALUE;
    }

    public static boolean isUnsignedShortRange(int i) {
        return 0 <= i && i <= 65535;
    }

    public static char hexDigit(int i) {
        // Meant for 0..15: 0..9 map to '0'..'9' and 10..15 to 'A'..'F'.
        if (0 <= i && i <= 9) return (char)('0' + i);
        else                  return (char)('A' + i - 10); // A is 65, after offset we want 10
    }

    /**
     * Puts a backslash before each backslash, single quote and double quote, so it's becomes
     * it\'s; other chars pass through unchanged.
     */
    public static String escapeString(String value) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            if (ch == '\\') {
                buf.append("\\\\");
            } else if (ch == '\'') {
                buf.append("\\\'");
            } else if (ch == '\"') {
                buf.append("\\\"");
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }


}
