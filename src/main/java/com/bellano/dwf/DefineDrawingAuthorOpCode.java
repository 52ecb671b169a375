package com.bellano.dwf;

/**
 * <p/> Defines the author of the drawing.</p>
 */
public class DefineDrawingAuthorOpCode extends OpCode {
    private String author; // Drawing author

    // Creates a new DefineDrawingAuthorOpCode object
    public DefineDrawingAuthorOpCode() {
        // The empty default means write and toString never see a null from construction.
        author = "";
    }

    /**
     * Expects "(Author <string>)", with the string read by readString.
     */
    public void parse(DwfInputStream in) throws DwfException {
        if (in.readByte() != '(') {
            throw new DwfException("DefineDrawingAuthorOpCode : expected '('");
        }
        in.expect("Author");
        author = in.readString();
        in.expectCloseParen();
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        out.writeTokenHeader("Author");
        out.writeString(author);
        out.writeByte(')');
    }

    /**
     * @return author data
     */
    public String toString() {
        return "DefineDrawingAuthorOpCode : [" + "author = " + author + " ]";
    }

    /**
     * <p> Describe which tokens are the objects of this class.</p> <p> Class DefineDrawingAuthorOpCode is registered to these tokens.</p>
     * @return the tokens.
     */
    public static String[] getTokens() {
        return new String[] { "Author" };
    }
}
