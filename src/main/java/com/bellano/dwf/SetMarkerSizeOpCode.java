/*
 * Holds one marker size and reads or writes it in two forms: 'S' then whitespace and a decimal
 * integer, or byte 19 then a four-byte little-endian unsigned int. parse reads the lead byte
 * itself and rejects any other. write sends the text form for pass 0 and the binary form for pass
 * 1.
 */
package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This opcode sets the size of the marker symbols
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class SetMarkerSizeOpCode extends OpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private int size;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * <b>Parse the object's source from an <code>DwfInputStream</code>. Report
     * a <code>DwfException</code> on input errors.</b>
     *
     */

    public void parse(DwfInputStream dwfIn) throws DwfException {

        int token = dwfIn.readByte();

        switch(token) {

            case 'S' :

    			// The whitespace count is not checked, so both "S12" and "S 12" parse, and readInt
    			// also accepts a leading '-'.
    			dwfIn.skipWhitespace();
                size = dwfIn.readInt();
                break;

            case 19 :

                // readUnsignedInt returns up to 4294967295 as a long; the int cast wraps values
                // above Integer.MAX_VALUE, so 4294967295 becomes -1.
                size = (int)dwfIn.readUnsignedInt();
                break;

            default :

                throw new DwfException("SetMarkerSizeOpCode : unexpected token '" + (char)token + "'");

        }

    }


    /**
     * <b>Write an object into an <code>DwfWriter</code>. Report a
     * <code>DwfException</code> on output errors.</b>
     *
     */

    public void write(DwfWriter dwfOut, int pass) throws DwfException {

        // Any pass other than 0 or 1 writes nothing at all.
        switch(pass) {

            // ASCII pass
            case 0 :

                dwfOut.writeByte('S');
    			dwfOut.writeByte(' ');
                dwfOut.writeIntegerText(size);
                break;

            // Binary pass
            case 1 :

                // Byte 19 is the lead parse checks before handing the following bytes to
                // readUnsignedInt.
                dwfOut.writeByte(19);
                dwfOut.writeUnsignedInt((long)size);
                break;

        }

    }


    public String toString() { return "SetMarkerSizeOpCode : [Size = " + size + " ]"; }


    /**
     * <b>Signature handling.</b>
     *
     */

    public static int[] getOpCodes() {

        // 'S' and 19 are exactly the two lead bytes parse switches on.
        return new int[] {'S', 19};

    }


}
