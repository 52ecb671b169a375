package com.bellano.dwf;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Pushback input stream with integer keeping track of current position. This assumes that the coordinate
// system of a DWF document is 32 bit.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class DwfInputStream extends PushbackInputStream {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private Point position = new Point(0,0);


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor(s)
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Constructor with the default buffer size */
    public DwfInputStream(InputStream in) {

        // Pushback capacity is 1024 bytes. Unreading more than that fails, which bounds
        // unreadTextToken.
        this(in, 1024);

    }


    /** Constructor with the given buffer size */
    public DwfInputStream(InputStream in, int buffSize) {

        super(in, buffSize);

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * <b>Set current position. Get the deserialized point values from the
     * InputStream before calling this method.</b>
     *
     */

    public void setPosition(Point position) {

        // Copies the coordinates, so later changes to the caller's Point do not move the stream
        // position.
        this.position.x = position.x;
        this.position.y = position.y;

    }


    /**
     * <b>Set current position. Get the deserialized coordinate values from the
     * InputStream before calling this method.</b>
     *
     */

    public void setPosition(int x, int y) {

        this.position.x = x;
        this.position.y = y;

    }


    /**
     * <b>Get position in the current coordinate system.</b>
     *
     */

    public Point offsetPosition(Point offset) {

        // Does not change the stored position.
        return new Point(position.x+offset.x, position.y+offset.y);

    }


    /**
     * <b>Read a byte from the stream. Throw a <code>DwfException</code>
     * on error.</b>
     *
     */

    public int readByte() throws DwfException {

        try {
            // End of stream becomes an exception, so callers never see -1 from this method.
            int i = read();
            if(i == -1) throw new DwfException();
            return i;
        } catch (IOException ioe) {
            throw new DwfException();
        }

    }


    /**
     * <b>Read a number of bytes into an int array. Negative values (bytes
     * greater than 127) are converted into unsigned ints. Return the number
     * of bytes read. Throw a <code>DwfException</code> on error.</b>
     *
     */

    public int readBytes(int[] dest) throws DwfException {

        try {

            byte[] buffer = new byte[dest.length];
            int i;
            // The read may return fewer bytes than dest.length, or -1 at end. Only the first n
            // entries are filled.
            int n = read(buffer);

            for(i=0; i<n; i++) {
                // Restores the unsigned value, for example byte -1 becomes 255.
                dest[i] = (buffer[i] < 0) ? (256+(int)buffer[i]) : (int)buffer[i];
            }

            return n;

        } catch (IOException ioe) {
            throw new DwfException();
        }

    }


    /**
     * <b>Push back a byte into the stream. Throw a <code>DwfException</code>
     * on error.</b>
     *
     */

    public void unreadByte(int i) throws DwfException {

        try {
            unread(i);
        } catch (IOException ioe) {
            throw new DwfException();
        }

    }


    /**
     * <b>Read a signed short from the stream (LitteEndian). Throw an
     * <code>DwfException</code> on error. Return the value as an 32-bit
     * signed int.</b>
     *
     */

    public int readSignedShort() throws DwfException {

        // Get low and high bytes

        try {

            // Little-endian, low byte first. For example, 34 12 gives 0x1234, and FE FF gives -2.
            int i = read();
            int j = read();

            // Signed ?

            if((j & 0x80) == 0x80) return 0xffff0000 | (j << 8) | i;

            // Unsigned int short.

            return (j << 8) | i;

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Read an unsigned short from the stream (LitteEndian). Throw
     * a <code>DwfException</code> on error. Return the value as an int.</b>
     *
     */

    public int readUnsignedShort() throws DwfException {

        try {

            int i = read();
            int j = read();
            // For example, 34 12 gives 4660. Values always fall in 0..65535.
            return (j << 8) | i;

        } catch (IOException ioe) {
            throw new DwfException();
        }

    }


    /**
     * <b>Revert readUnsignedShort.</b>
     *
     */

    public void unreadShort(int data) throws DwfException {

        try {
            // High byte goes back first so the low byte is read first again, matching
            // readUnsignedShort.
            unread((data >> 8) & 0xff);
            unread((data) & 0xff);
        } catch (IOException ioe) {
            throw new DwfException();
        }

    }


    /**
     * <b>Read a signed int from the stream (LitteEndian). Throw a
     * <code>DwfException</code> on error. Return the value as a sign
     * extended long.</b>
     *
     */

    public long readSignedInt() throws DwfException {

        try {

            // Little-endian. For example, FF FF FF FF gives -1, and 10 00 00 00 gives 16.
            int i1 = read();
            int i2 = read();
            int i3 = read();
            int i4 = read();

            // Signed ?

            if((i4 & 0x80) == 0x80)
                return 0xffffffff00000000L | (i4 << 24) | (i3 << 16) | (i2 << 8) | i1;

            // Unsigned int.

            return (i4 << 24) | (i3 << 16) | (i2 << 8) | i1;

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Unread an unsigned int to the stream.</b>
     *
     */

    public void unreadInt(long data) throws DwfException {

        try {

            // Pushed from high to low byte, so the low byte comes out first on the next read.
            unread((int)(data >> 24) & 0xff);
            unread((int)(data >> 16) & 0xff);
            unread((int)(data >> 8) & 0xff);
            unread((int)(data) & 0xff);

        } catch(IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Read an unsigned int from the stream (LitteEndian). Throw a
     * <code>DwfException</code> on error. Return the value as an unsigned
     * long.</b>
     *
     */

    public long readUnsignedInt() throws DwfException {

        try {

            int i1 = read();
            int i2 = read();
            int i3 = read();
            int i4 = read();
            // Little-endian, low byte first. For example, 10 00 00 00 gives 16.
            return ((long)i4 << 24) | (i3 << 16) | (i2 << 8) | i1;

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Read an ASCII integer from the stream followed by a non numeric
     * character. Track the position based on the character stream whitout
     * any conversions.</b>
     *
     */

    public int readInt() throws DwfException {

        int i;

        try {

            // The first char must be a digit or '-'. Later chars must be digits. For example,
            // "-12," returns -12 and leaves ',' unread.
            i = read();

            StringBuffer numberBuffer = new StringBuffer();

            if(! (isDigit(i) || (i=='-')) )
                throw new DwfException();

            numberBuffer.append((char)i);

            while(isDigit(i = read()))
                numberBuffer.append((char)i);
            if(i != -1) unread(i);

            // A lone "-" or an out-of-range number fails in parseInt and is reported as
            // DwfException.
            return Integer.parseInt(numberBuffer.toString());

        } catch (Exception e) {

            throw new DwfException();

        }

    }


    /**
     * <b>Reads two hex digits as an unsigned byte. Throw a <code>DwfException</code>
     * on error. Return the unsigned value as an int.</b>
     *
     */

    public int readHexByte() throws DwfException {

        int i1, i2;

        try {

            i1 = read();
            i2 = read();

            if(isHexDigit(i1) && isHexDigit(i2)) {
                // The first digit is the high nibble. For example, "a0" gives 160.
                return hexValue(i1)*16 + hexValue(i2);
            }

        } catch (IOException ioe) {
            ; // Default behavior
        }

        throw new DwfException();

    }


    /**
     * <b>Read a 32 bit float ASCII representation from the stream followed
     * by any non numeric character. Track the position based on the character
     * stream whitout any conversions. The unreadable exponential values are
     * also tracked.</b>
     *
     */

    public float readFloat() throws DwfException {

        int i;

        try {

            i = read();

            StringBuffer numberBuffer = new StringBuffer();

            if(! (isDigit(i) || (i=='-')) )
                throw new DwfException();

            numberBuffer.append((char)i);

            // After the first char, '-', 'e', 'E' and '.' are also accepted, so "1.5e-3" is taken
            // whole.
            while(isDigit(i = read()) || (i=='-') || isExponentMarker(i) || (i=='.'))
                numberBuffer.append((char)i);
            if(i != -1) unread(i);

            return new Float(numberBuffer.toString()).floatValue();

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Reads an ASCII string text (quoted with apostrophes) or binary Unicode
     * string (enclosed in curly braces).</b>
     *
     */

    public String readString() throws DwfException {

        try {

            int delimeter;

            // The first byte picks the form: quote, double quote, brace, or a bare token that
            // includes that byte.
            if((delimeter = read()) == '\'') {

                // ASCII

                int i;
                StringBuffer buff = new StringBuffer();

                while(true) {

                    // Escape character ?

                    if((i = read()) == '\\') {
                        // A backslash makes the next char literal, so \' does not end the string.
                        buff.append((char)read());
                    } else if(i == '\'') {
                        break;
                    } else if(i == -1) {
                        throw new DwfException("readString - [ASCII format] unexpected end of stream");
                    } else {
                        buff.append((char)i);
                    }

                }

                return buff.toString();

            } else if(delimeter == '\"') {

                // ASCII Unicode, no length.

                int i;
                StringBuffer buff = new StringBuffer();

                // Each char is four hex digits. The probed byte is pushed back before decoding.
                // For example, "00410042" gives "AB".
                while((i = read()) != '\"') {
                    unread(i);
                    buff.append(readUnicodeChar());
                }

                return buff.toString();


            } else if (delimeter == '{') {

                // Binary Unicode format

                long length = readSignedInt();
                // The length counts 16-bit chars, each stored low byte then high byte. Negative
                // lengths are rejected.
                if(length < 0)
                    throw new DwfException("readString - [Binary Unicode format] invalid length");

                StringBuffer buff = new StringBuffer();
                for(long i=0; i<length; i++) {
                    int lo = read();
                    int hi = read();
                    if(lo == -1 || hi == -1)
                        throw new DwfException("readString - [Binary Unicode format] unexpected end of stream");
                    // For example, lo 0x41 and hi 0x00 give 'A'.
                    buff.append((char)((hi << 8) | lo));
                }
                // The closing brace must follow the last char directly.
                if(read() != '}')
                    throw new DwfException("readString - [Binary Unicode format] expected : '}'");

                return buff.toString();

            } else {

                // Token, ASCII

                int i;

                StringBuffer buff = new StringBuffer();
                buff.append((char)delimeter);
                // Stops at whitespace, ')' or the end of the stream. The terminator is pushed back
                // so expectCloseParen can still see ')'.
                while(!isWhitespace(i=read()) && (i != ')') && (i != -1)) {
                    buff.append((char)i);
                }
                if(i != -1) unread(i);

                return buff.toString();

            }

        } catch (IOException ioe) {

            throw new DwfException("I/O error.");

        }

    }


    /**
     * <b>Reads an ASCII string token. Throw a <code>DwfException</code> on error.
     * Do not interpret apostrophes as delimeters, assume a text token.</b>
     *
     */

    public String readTextToken() throws DwfException {

        try {

            int delimeter;

            // Quoted starts are refused. The first byte is part of the token.
            if(((delimeter = read()) == '\'') || (delimeter == '\"'))
                throw new DwfException("readTextToken : unexpected " + (char)delimeter);

            int i;

            StringBuffer buff = new StringBuffer();
            buff.append((char)delimeter);
            // The terminator is pushed back, so ')' is left for expectCloseParen. The end of the
            // stream also ends the token.
            while(!isWhitespace(i=read()) && (i != ')') && (i != -1)) {
                buff.append((char)i);
            }
            if(i != -1) unread(i);

            return buff.toString();

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Revert readTextToken</b>
     *
     */

    public void unreadTextToken(String token) throws DwfException {

        try {
            // Only ASCII tokens can be pushed back. After the whole array is unread, the next read
            // returns the token's first char.
            if(!DwfWriter.isAscii(token)) throw new DwfException("unreadTextToken : expected ASCII string");
            unread(DwfWriter.toAsciiBytes(token));
        } catch (IOException ioe) {
            throw new DwfException();
        }

    }


    /**
     * <b>Read an ASCII string reading to first whitespace character. Throw a
     * <code>DwfException</code> on error. Do not interpret apostrophes as
     * delimeters, assume a text token.</b>
     *
     */

    public String readAsciiString() throws DwfException {


        try {

            int i;

            // Unlike readTextToken, ')' does not end the string; only whitespace or the end of the
            // stream does.
            if(((i = read()) == '\'') || (i == '\"'))
                throw new DwfException("readAsciiString : unexpected " + (char)i);

            StringBuffer buff = new StringBuffer();
            buff.append((char)i);
            while(!isWhitespace(i=read()) && (i != -1)) {
                buff.append((char)i);
            }
            if(i != -1) unread(i);

            return buff.toString();

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Skip all white space characters until the first non-whitespace character.
     * Return the count of the skipped characters.</b>
     *
     */

    public int skipWhitespace() throws DwfException {

        try {

            int i;
            int whiteSpaceCount = 0;

            // Only space, tab, CR and LF count as whitespace.
            while(isWhitespace(i=read())) {
                whiteSpaceCount++;
            }

            // Put the first nonwhite back into stream. The end of the stream is not pushed back.

            if(i != -1) unread(i);

            // A count of 0 means no whitespace was present; callers use that to reject missing
            // separators.
            return whiteSpaceCount;

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Reads four hex digits as Unicode char. Throw a <code>DwfException</code>
     * on error.</b>
     *
     */

    public char readUnicodeChar() throws DwfException {

        try {

            int i1;
            int i2;
            int i3;
            int i4;

            i1 = read();
            i2 = read();
            i3 = read();
            i4 = read();

            // All four digits must be hex.
            if(!(isHexDigit(i1) && isHexDigit(i2) && isHexDigit(i3) && isHexDigit(i4)))
                throw new DwfException();

            // The first digit is most significant. For example, "00e9" gives 0x00E9.
            return (char)((hexValue(i1) << 12) | (hexValue(i2) << 8) | (hexValue(i3) << 4) | hexValue(i4));

        } catch (IOException ioe) {

            throw new DwfException();

        }

    }


    /**
     * <b>Return the next opcode. A zero byte is followed by an unsigned
     * short, which is returned offset by 256.</b>
     *
     */

    public int readOpCode() throws DwfException {

        int i = readByte();
        // A 0 byte escapes a larger value. For example, 00 2C 01 gives 256+300 = 556.
        if(i == 0) return 256+readUnsignedShort();
        return i;

    }


    /**
     * <b>Reads a point in ascii form: int,int</b>
     *
     */

    public Point readPointAscii() throws DwfException {

        Point p = new Point();
        // At least one whitespace is required before each point. No spaces are allowed around the
        // comma.
        if(skipWhitespace() == 0)
            throw new DwfException("readPointAscii : expected white space(s)");
        p.x = readInt();
        if(readByte() != ',')
            throw new DwfException("readPointAscii : expected ','");
        p.y = readInt();

        return p;

    }


    /**
     * <b>Reads a signed long relative point.</b>
     *
     */

    public Point readRelativeLongPoint() throws DwfException {


        Point p = new Point();
        // The delta is added to the current position, and the result becomes the new position. For
        // example, (100,50) with deltas (5,-3) gives (105,47).
        p.x = position.x + (int)readSignedInt();
        p.y = position.y + (int)readSignedInt();
        position.x = p.x;
        position.y = p.y;

        return p;

    }


    /**
     * <b>Reads a signed short relative point.</b>
     *
     */

    public Point readRelativeShortPoint() throws DwfException {

        Point p = new Point();
        // Same chaining as the long form, but with 16-bit deltas.
        p.x = position.x + readSignedShort();
        p.y = position.y + readSignedShort();
        position.x = p.x;
        position.y = p.y;

        return p;

    }


    /**
     * <b>Reads a list of points in ascii form: x1,y1 x2,y2 ...</b>
     *
     */

    public void readPointListAscii(int pointCount, int[] xs, int[] ys) throws DwfException {

        // Both arrays must hold pointCount entries. ASCII points are absolute and leave the
        // position untouched.
        for(int i=0; i<pointCount; i++) {

            if(skipWhitespace() == 0)
                throw new DwfException("readPointListAscii : expected white space(s)");
            xs[i] = readInt();
            if(readByte() != ',')
                throw new DwfException("readPointListAscii : expected ','");
            ys[i] = readInt();

        }

    }


    /**
     * <b>Read a list of long points.</b>
     *
     */

    public void readLongPointList(int pointCount, int[] xs, int[] ys) throws DwfException {

        for(int i=0; i<pointCount; i++) {

            // Each point is relative to the previous one, and position ends at the last point.
            xs[i] = position.x + (int)readSignedInt();
            ys[i] = position.y + (int)readSignedInt();
            position.x = xs[i];
            position.y = ys[i];

        }

    }


    /**
     * <b>Read a list of short points.</b>
     *
     */

    public void readShortPointList(int pointCount, int[] xs, int[] ys) throws DwfException {

        for(int i=0; i<pointCount; i++) {

            xs[i] = position.x + readSignedShort();
            ys[i] = position.y + readSignedShort();
            position.x = xs[i];
            position.y = ys[i];

        }

    }


    /**
     * <b>Read the next token from the input stream till the first whitespace.
     * Compare it with the expected token string. If they are not equal then
     * throw an exception. If the two strings equal,read the whitespaces before
     * the end of the file or the first nonwhitespace character.</b>
     *
     */

    public void expect(String token) throws DwfException {


        // The token ends at whitespace or ')'. At least one whitespace must follow it.
        if(!readTextToken().equals(token)) {
            throw new DwfException("Expected '"+token+"'");
        }

        if(skipWhitespace() == 0) {
            throw new DwfException("Expected white space(s)");
        }

    }


    /**
     * <b>Skip the white space characters, then read a closing paranthesis.
     * Throw a <code>DwfException</code> if it is missing.</b>
     *
     */

    public void expectCloseParen() throws DwfException {

        // Whitespace before ')' is optional here.
        skipWhitespace();

        if(readByte() != ')') {
            throw new DwfException("Expected ')'");
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Static helpers
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Is the given character white space ? */
    public static final boolean isWhitespace(int ch) { return (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n'); }


    /** Is the given character digit ? */
    public static final boolean isDigit(int ch) { return ('0' <= ch && ch <= '9'); }


    /** Is the given character hex digit ? */
    public static final boolean isHexDigit(int ch) { return (isDigit(ch) || ('A' <= ch && ch <= 'F') || ('a' <= ch && ch <= 'f')) ; }


    /** Is the given char an exponential marker ? */
    public static final boolean isExponentMarker(int ch) { return (ch == 'e' || ch == 'E'); }


    /** Integer value of hex digit. */
    public static final int hexValue(int ch) {

        // Non-hex input gives 0, so callers test isHexDigit first.
        if('0' <= ch && ch <= '9') return ch-'0';
        if('A' <= ch && ch <= 'F') return ch+10-'A';
        if('a' <= ch && ch <= 'f') return ch+10-'a';

        return 0;

    }


}
