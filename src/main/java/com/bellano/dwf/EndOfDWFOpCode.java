package com.bellano.dwf;

/**
 * <p/> Signifies the end of renderable imagery for the entire DWF file.</p>
 */
public class EndOfDWFOpCode extends OpCode {
    // Creates a new EndOfDWFOpCode object
    public EndOfDWFOpCode() {
    }

    /**
     * Accepts exactly "(EndOfDWF)". Any byte other than ')' directly after the token fails.
     */
    public void parse(DwfInputStream in) throws DwfException {
        if (in.readByte() != '(') {
            throw new DwfException("EndOfDWFOpCode : expected '('");
        }
        if (!in.readTextToken().equals("EndOfDWF")) {
            throw new DwfException("EndOfDWFOpCode : expected 'EndOfDWF'");
        }

        if (in.readByte() != ')') {
            throw new DwfException("EndOfDWFOpCode : expected ')'");
        }
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        // Writes the same compact form that parse requires.
        out.writeByte('(');
        out.writeAsciiToken("EndOfDWF");
        out.writeByte(')');
    }

    /**
     * @return the name of the class
     */
    public String toString() {
        return "EndOfDWFOpCode";
    }

    /**
     * <p> Describe which tokens are the objects of this class.</p> <p> Class EndOfDWFOpCode is registered to these tokens.</p>
     * @return the tokens.
     */
    public static String[] getTokens() {
        return new String[] { "EndOfDWF" };
    }

}
