/*
 * Holds an array of contours and reads or writes them in one of three encodings. The text form is
 * '(' Contour, the contour count, each contour's point count, then all points and ')'. The binary
 * forms start with byte 11 or 107, then the counts as readOpCode values, then the points. write
 * picks the form by pass, and in the binary pass chooses 11 only when hasRoomIn holds for every
 * contour. render draws only inside bounds that computeBounds sets, and only while the context's
 * visible and layer flags are on.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This opcode draws sets of contours.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class DrawContourSetOpCode extends BoundedOpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    /** The contours */
    private Contour[] contours = new Contour[0];


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor(s)
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Default constructor */
    public DrawContourSetOpCode() {

    }

    /** Constructor with the contours */
    public DrawContourSetOpCode(Contour[] contours) {

        // Going through setContours means a null argument leaves the empty default array in place.
        setContours(contours);

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /** Getter for contours */
    public final Contour[] getContours() { return contours; }

    /** Setter for 'Contours' member */
    public final void setContours(Contour[] contours) {

        // The array is kept by reference, so later changes the caller makes to it show up here;
        // null is ignored rather than stored.
        if(contours != null) this.contours = contours;

    }


    /**
     * <b>Parse the object's source from an <code>DwfInputStream</code>. Report
     * a <code>DwfException</code> on input errors.</b>
     *
     */

    public void parse(DwfInputStream dwfIn) throws DwfException {

        // The first byte picks the encoding: '(' for text, or 11 or 107 for binary; any other byte
        // ends in DwfException at the default case.
        int token = dwfIn.readByte();

        switch(token) {

            case '(' :

                int i;
                int contourCount;
                int[] pointCounts;

                // expect demands the Contour token and at least one whitespace after it, so the
                // contour count must follow a separator.
                dwfIn.expect("Contour");

                // Counts are decimal text here; a negative one is rejected, and zero is allowed,
                // giving an empty set.
                contourCount = dwfIn.readInt();
                if(contourCount < 0)
                    throw new DwfException("DrawContourSetOpCode : invalid contour count");

                Vector counts = new Vector();

                for(i=0; i<contourCount; i++) {
                    // Every point count needs leading whitespace, matching the spaces write puts
                    // between counts; two contours of 3 and 4 points read as 2 3 4 before any
                    // point.
                    if(dwfIn.skipWhitespace() == 0)
                        throw new DwfException("DrawContourSetOpCode : expected white space(s)");
                    int pointCount = dwfIn.readInt();
                    if(pointCount < 0)
                        throw new DwfException("DrawContourSetOpCode : invalid point count");
                    counts.addElement(new Integer(pointCount));
                }

                contours = new Contour[counts.size()];
                pointCounts = new int[counts.size()];

                for(i=0; i<contours.length; i++) {
                    contours[i] = new Contour();
                    pointCounts[i] = ((Integer)counts.elementAt(i)).intValue();
                }

                // All point counts come before any point, so points are read only once every count
                // is known, one contour after another.
                for(i=0; i<contours.length; i++)
                    contours[i].readPoints(dwfIn, pointCounts[i]);

                dwfIn.expectCloseParen();

                break;

            case 11 :

                // readOpCode takes one byte, or a zero byte then an unsigned short plus 256, so a
                // count of zero cannot be expressed in this form.
                contourCount = dwfIn.readOpCode();

                contours = new Contour[contourCount];
                pointCounts = new int[contourCount];

                for(i=0; i<contours.length; i++)
                    pointCounts[i] = dwfIn.readOpCode();

                // Opcode 11 passes true and 107 passes false to readPointsMode; write matches this
                // by sending pass 1 points after 11 and pass 2 points after 107.
                for(i=0; i<contours.length; i++)
                    (contours[i] = new Contour()).readPointsMode(dwfIn, pointCounts[i], true);

                break;

            case 107 :

                contourCount = dwfIn.readOpCode();

                contours = new Contour[contourCount];
                pointCounts = new int[contourCount];

                for(i=0; i<contours.length; i++)
                    pointCounts[i] = dwfIn.readOpCode();

                for(i=0; i<contours.length; i++)
                    (contours[i] = new Contour()).readPointsMode(dwfIn, pointCounts[i], false);

                break;

            default :

                throw new DwfException("DrawContourSetOpCode : unexpected token '" + (char)token + "'");

        }

    }


    /**
     * <b>Write an object into an <code>DwfWriter</code>. Report a
     * <code>DwfException</code> on output errors.</b>
     *
     */

     public void write(DwfWriter dwfOut, int pass) throws DwfException {

        int i;

        // Only passes 0 and 1 write anything; any other pass value leaves the output untouched.
        switch(pass) {

            // ASCII pass
            case 0 :

                // The layout mirrors the '(' branch of parse: the count, a space before each point
                // count, a space, the points, then ')'.
                dwfOut.writeTokenHeader("Contour");
                dwfOut.writeIntegerText(contours.length);
                for(i=0; i<contours.length; i++) {
                    dwfOut.writeSpace();
                    dwfOut.writeIntegerText(contours[i].getPointCount());
                }
                dwfOut.writeSpace();
                for(i=0; i<contours.length; i++) {
                    contours[i].writePoints(dwfOut, pass);
                }
                dwfOut.writeByte(')');
                break;

            // Binary pass
            case 1 :

                 // readOpCode reads a zero count as the escape of a larger one, so a set without
                 // contours or with an empty contour is written in text form instead.
                 boolean hasEmpty = contours.length == 0;
                 for(i=0; i<contours.length; i++)
                    hasEmpty |= contours[i].getPointCount() == 0;
                 if(hasEmpty) {
                    write(dwfOut, 0);
                    break;
                 }

                 // Assume all match for opcodes.

                 boolean allMatchOpCode = true;
                 // One contour failing hasRoomIn switches the whole set to 107. hasRoomIn moves the
                 // current point along as the writing will, so it is put back afterwards.
                 Point start = new Point(dwfOut.getCurrentPoint());
                 for(i=0; i<contours.length; i++) {
                    if(!contours[i].hasRoomIn(dwfOut)) {
                        allMatchOpCode = false;
                        break;
                    }
                 }
                 dwfOut.setCurrentPoint(start.x, start.y);

                 dwfOut.writeByte(allMatchOpCode ? 11 : 107);

                 // Contour count

                 if(contours.length > 255) {
                    // A count above 255 uses readOpCode's escape, a zero byte then the count minus
                    // 256, so 1000 contours are written as 0 followed by 744.
                    dwfOut.writeByte(0);
                    dwfOut.writeUnsignedShort(contours.length-256);
                 } else {
                    dwfOut.writeByte(contours.length);
                 }

                 // Point counts

                 for(i=0; i<contours.length; i++) {
                    // Point counts use the same escape, one per contour in order, all before any
                    // point data.
                    if(contours[i].getPointCount() > 255) {
                        dwfOut.writeByte(0);
                        dwfOut.writeUnsignedShort(contours[i].getPointCount()-256);
                    } else {
                        dwfOut.writeByte(contours[i].getPointCount());
                    }
                 }

                 // 107 is read as full points for every contour, so none is written as short ones.
                 for(i=0; i<contours.length; i++)
                    contours[i].writePoints(dwfOut, allMatchOpCode ? pass : 2);

                 break;

        }

    }


    /**
     * <b>Compute a bounding box for the object from its contours.</b>
     *
     */

    public void computeBounds(RenderContext rc) {

        if(contours == null) return;

        // The rectangle is seeded with extreme values for expandTo to grow from over each
        // contour's path; an empty set keeps the seed.
        bounds = new DwfRectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for(int i=0; i<contours.length; i++) {
            bounds.expandTo(contours[i].toPath());
        }

    }


    /**
     * <b>Render the objects to an <code>Graphics</code> context.</b>
     *
     */

    public void render(RenderContext rc) {

        // A null bounds draws nothing, so computeBounds has to have run first; rc.visible is among
        // the flags other opcodes set, such as SetVisibilityOpCode.
        if( (rc.visible && rc.layerVisible) && (bounds != null && rc.viewBounds.intersects(bounds))) {

            for(int i=0; i<contours.length; i++) {
                contours[i].draw(rc);
            }

        }

    }


    public String toString() {

        String str = getClass().getName() + " : [Contours = ";
        for(int i=0; i<contours.length; i++) {
            str += " { " + contours[i].toString() + " } ";
        }
        return str + " ]";

    }


    /** Signature handling */
    public static String[] getTokens() { return new String[] {"Contour"}; }
    /**
     * These lead bytes and the Contour token are the three forms parse accepts.
     */
    public static int[] getOpCodes() { return new int[] {107, 11}; }


}
