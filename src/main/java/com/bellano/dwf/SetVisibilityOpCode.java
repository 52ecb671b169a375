package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This opcode turns off and on the visibility of an object.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class SetVisibilityOpCode extends OpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Visibility on/off flag */
    private boolean visible;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor(s)
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Default constructor */
    public SetVisibilityOpCode() {

    }

    /** Constructor with the visibility flag */
    public SetVisibilityOpCode(boolean visible) {

        this.visible = visible;

    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public boolean isVisible() { return visible; }


    /**
     * <b>Parse the object's source from an <code>DwfInputStream</code>. Report
     * a <code>DwfException</code> on input errors.</b>
     *
     */

    public void parse(DwfInputStream dwfIn) throws DwfException {

        // The opcode byte itself carries the state: 'V' means visible, 'v' means hidden, and any
        // other byte fails.
        int token = dwfIn.readByte();

        switch(token) {

            case 'V' :

                visible = true;
                break;

            case 'v' :

                visible = false;
                break;

            default :

                throw new DwfException("SetVisibilityOpCode : unexpected token '" + (char)token + "'");

        }

    }


    /**
     * <b>Write an object into an <code>DwfWriter</code>. Report a
     * <code>DwfException</code> on output errors Write the object
     * after the tabs.</b>
     *
     */

    public void write(DwfWriter dwfOut, int pass) throws DwfException {

        // Writes the same single byte parse reads, in both passes, so writing and re-parsing keeps
        // the flag.
        dwfOut.writeTab();
        dwfOut.writeByte(visible ? 'V' : 'v');

    }


    /**
     * <b>Update the actual rendering contexts visibility.</b>
     *
     */

    public void render(RenderContext rc) {

        // The flag stays in the shared context for later opcodes until another visibility opcode
        // changes it. For example, contour sets skip drawing while it is false.
        rc.visible = visible;

    }


    public String toString() { return "SetVisibilityOpCode : [Turned on = "+visible+" ]"; }


    /**
     * Both bytes route to this class and must match the cases in parse.
     */
    public static int[] getOpCodes() { return new int[] {'V', 'v'}; }


}
