/*
 * Reads and writes the text form of a code page setting, "(CodePage n)". It holds one integer,
 * which is 1252 until parse replaces it.
 */
package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////
// ------------------------------ CodePage ------------------------------
////////////////////////////////////////////////////////////////////////

public class CodePageOpCode extends OpCode {
    private int codePage = 1252; // a default character code

    // ----------------------------------------------------------- //
    //                         DWFInputStream                      //
    // ----------------------------------------------------------- //

    public void parse(DwfInputStream istream) throws DwfException {
        // Consumes the token name, then the integer, then the closing parenthesis, in that order.
        // A mismatch at any step ends the parse with DwfException.
        istream.expect("CodePage");
        codePage = istream.readInt();
        istream.expectCloseParen();
    }

    /**
     * The format argument is not used, so the text form is always written. writeTokenHeader
     * supplies the opening parenthesis, the token and the trailing space.
     */
    public void write(DwfWriter ostream, int format) throws DwfException {
        ostream.writeTokenHeader("CodePage");
        ostream.writeIntegerText(codePage);
        ostream.writeByte(')');
    }

    public static String[] getTokens() { return new String[] { "CodePage" }; }

    // ----------------------------------------------------------- //
    //                         Object                              //
    // ----------------------------------------------------------- //

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SetCodePageOpCode : ");
        buf.append("[Code page = ").append(codePage).append(" ]");
        return buf.toString();
    }
}
