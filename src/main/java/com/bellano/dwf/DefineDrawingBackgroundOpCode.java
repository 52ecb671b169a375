/*
 * Holds the drawing background as a DwfColor that starts as 0,0,0,0, and reads or writes it as a
 * parenthesised Background token followed by the color value. parse consumes the opening
 * parenthesis itself, checks the token, lets DwfColor read the value and then requires ')'. write
 * ignores the pass, so text and binary output have the same shape.
 */
package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Set default background color.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class DefineDrawingBackgroundOpCode extends OpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // States
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private DwfColor background = new DwfColor(0, 0, 0, 0);


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Getter for 'Background' state */
    public final DwfColor getBackground() { return background; }


    /**
     * <b>Parse the object's source from an <code>DwfInputStream</code>. Report
     * a <code>DwfException</code> on input errors.</b>
     *
     */

    public void parse(DwfInputStream dwfIn) throws DwfException {

        // The '(' is read here rather than by the caller; any other byte, or the end of the
        // stream, raises DwfException.
        if(dwfIn.readByte() != '(')
            throw new DwfException("DefineDrawingBackgroundOpCode : expected '('");

        // readTextToken stops before whitespace or ')' and pushes it back, so the separator before
        // the color is left for DwfColor.parse to handle.
        if(!dwfIn.readTextToken().equals("Background"))
            throw new DwfException("DefineDrawingBackgroundOpCode : expected 'Background'");

        background.parse(dwfIn);

        dwfIn.expectCloseParen();

    }


    /**
     * <b>Write an object into an <code>DwfWriter</code>. Report a
     * <code>DwfException</code> on output errors.</b>
     *
     */

    public void write(DwfWriter dwfOut, int pass) throws DwfException {

        // The pass argument is never consulted, so both passes emit the header, the color and the
        // closing ')' written below.
        dwfOut.writeTokenHeader("Background");
        background.writeValue(dwfOut);
        dwfOut.writeByte(')');

    }



    public String toString() { return "DefineDrawingBackgroundOpCode : [Background = "+background+" ]"; }


    /**
     * <b>Signature handling.</b>
     *
     */

    public static String[] getTokens() {

        // The only token listed is Background, the one parse checks after '('.
        return new String[] {"Background"};

    }


}
