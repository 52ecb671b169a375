package com.bellano.dwf;

import java.awt.Point;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Textured polytriangle, read as a list of points.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



public class DrawTexturedPolytriangleOpCode extends BoundedOpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private int[] xs;
    /**
     * Parallel arrays of equal length. Both stay null until a parse succeeds.
     */
    private int[] ys;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * <b>Parse the object's source from an DwfInputStream.
     * Report an DwfException on erros</b>
     *
     */

    public void parse(DwfInputStream dwfIn) throws DwfException {

        // '(' must come immediately; no whitespace is skipped before it.
        if(dwfIn.readByte() != '(')
            throw new DwfException("DrawTexturedPolytrinagleOpCode : expected '('");

        // Consumes "Texture" and the whitespace required before the count.
        dwfIn.expect("Texture");

        int pointCount = dwfIn.readInt();
        // A negative count is rejected. Zero gives empty arrays.
        if(pointCount < 0)
            throw new DwfException("DrawTexturedPolytrinagleOpCode : invalid point count");

        Vector points = new Vector();
        for(int i=0; i<pointCount; i++) {
            points.addElement(dwfIn.readPointAscii());
        }

        // The arrays are replaced only after all points are read, so a failed parse keeps the
        // previous points.
        int[] newXs = new int[points.size()];
        int[] newYs = new int[points.size()];
        for(int i=0; i<newXs.length; i++) {
            Point p = (Point)points.elementAt(i);
            newXs[i] = p.x;
            newYs[i] = p.y;
        }
        xs = newXs;
        ys = newYs;

        dwfIn.expectCloseParen();

    }


    /**
     * <b>Write the object into an DwfWriter.
     * Report an DwfException on erros</b>
     *
     */

    public void write(DwfWriter dwfOut, int pass) throws DwfException {

        // Writes nothing before a successful parse.
        if(xs == null) return;

        switch(pass) {

            // ASCII pass
            case 0 :

                dwfOut.writeTokenHeader("Texture");
                dwfOut.writeIntegerText(xs.length);
                dwfOut.writePointList(xs.length, xs, ys);
                dwfOut.writeByte(')');
                break;

            // Binary pass
            case 1 :

                // There is no binary form, so the text form is written, as parse reads it anywhere.
                write(dwfOut, 0);
                break;

        }

    }


    /**
     * <b>Compute a bounding box for the object from its points.</b>
     *
     */

    public void computeBounds(RenderContext rc) {

        // With no points, bounds keeps its previous value.
        if(xs != null) bounds = BoundedOpCode.computeBounds(xs.length, xs, ys);

    }


    /**
     * <b>Render the objects to an <code>Graphics</code> context.</b>
     *
     */

    public void render(RenderContext rc) {}


    /**
     * <b>String representation for debugging and print.</b>
     *
     */

    public String toString() {

        StringBuffer buff = new StringBuffer("DrawTexturedPolytriangleOpCode : [Points = ");
        if(xs == null) {
            buff.append("null ]");
        } else {
            for(int i=0; i<xs.length; i++) {
                buff.append(" < X = ");
                buff.append(xs[i]);
                buff.append(" Y = ");
                buff.append(ys[i]);
                buff.append(" > ");
            }
            buff.append(" ]");
        }

        return buff.toString();

    }


    /**
     * Must match the token checked by expect in parse.
     */
    public static String[] getTokens() { return new String[] {"Texture"}; }


}
