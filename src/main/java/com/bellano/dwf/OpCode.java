package com.bellano.dwf;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Base class for renderable objects.
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


abstract public class OpCode {


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Abstracts
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    /**
     * <b>Parse the object's source from an <code>DwfInputStream</code>. Report
     * a <code>DwfException</code> on input errors.</b>
     *
     */

    abstract public void parse(DwfInputStream dwfIn) throws DwfException;


    /**
     * <b>Write an object into an <code>DwfWriter</code>. Report a
     * <code>DwfException</code> on output errors.</b>
     *
     */

    abstract public void write(DwfWriter dwfOut, int pass) throws DwfException;


    /**
     * <b>Compute a bounding box for the object.</b>
     *
     */

    public void computeBounds(RenderContext rc) {}
    /**
     * Null by default, meaning no extent, so callers must allow null. State-only opcodes override
     * just parse and write.
     */
    public DwfRectangle getBounds() { return null; }


    /**
     * <b>Render the objects to an <code>Graphics</code> context.</b>
     *
     */

    public void render(RenderContext rc) {}

}
