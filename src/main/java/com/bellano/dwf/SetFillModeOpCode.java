package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This opcode turns filling on and off on objects succeeding it.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class SetFillModeOpCode extends OpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Fill mode on/off flag  */
    private boolean filled;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor(s)
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Default constructor */
    public SetFillModeOpCode() {

    }

    /** Constructor with the fill mode flag */
    public SetFillModeOpCode(boolean filled) {

        // Goes through the final setter, so subclasses cannot change how the flag is set here.
        setFilled(filled);

    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public final void setFilled(boolean filled) { this.filled = filled; }


    /**
     * <b>Parse the object's source from an <code>DwfInputStream</code>. Report
     * a <code>DwfException</code> on input errors.</b>
     *
     */

    public void parse(DwfInputStream dwfIn) throws DwfException {

        // The opcode byte itself carries the state: 'F' means filled, 'f' means unfilled, and any
        // other byte fails.
        int token = dwfIn.readByte();

        switch(token) {

            case 'F' :

                filled = true;
                break;

            case 'f' :

                filled = false;
                break;

            default :

                throw new DwfException("SetFillModeOpCode : unexpected token '" + (char)token + "'");

        }

    }


    /**
     * <b>Write an object into an <code>DwfWriter</code>. Report a
     * <code>DwfException</code> on output errors. Write the object
     * after the tabs.</b>
     *
     */

    public void write(DwfWriter dwfOut, int pass) throws DwfException {

        // Writes the same single byte parse reads, in both passes.
        dwfOut.writeTab();
        dwfOut.writeByte(filled ? 'F' : 'f');

    }


    /**
     * <b>Update the actual rendering context's fill mode.</b>
     *
     */

    public void render(RenderContext rc) {

        // The mode stays in the shared context for following objects until another fill opcode
        // changes it.
        rc.fill = filled;

    }


    public String toString() { return "SetFillModeOpCode : [ " + (filled ? "ON" : "OFF") + " ]"; }


    /**
     * <b>Signature handling.</b>
     *
     */

    public static int[] getOpCodes() { return new int[] {'F', 'f'}; }


}
