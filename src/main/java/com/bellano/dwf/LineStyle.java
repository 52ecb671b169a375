package com.bellano.dwf;

/**
 *
 * Line style properties.
 *
 */
public class LineStyle
{

    /**
     * Return adaptation status of patterns when line width changes.
     * @return True if patterns are adapted to the current line width, false otherwise.
     */
    public boolean isAdaptPatterns()
    {
        return adaptPatterns;
    }

    /**
     * Return a factor to be applied to a line pattren when rendering.
     * @return pattern scale factor to be applied.
     */
    public float getScale()
    {
        return scale;
    }

    /**
     * Return the line start cap formatting.
     * @return Line start cap formatting.
     */
    public int getLineStartCap()
    {
        return lineStartCap;
    }

    /**
     * Return the line end cap formatting.
     * @return Line end cap formatting.
     */
    public int getLineEndCap()
    {
        return lineEndCap;
    }

    /**
     * Return the line dash start cap formatting.
     * @return Line dash start cap formatting.
     */
    public int getDashStartCap()
    {
        return dashStartCap;
    }

    /**
     * Return the line dash end cap formatting.
     * @return Line dash end cap formatting.
     */
    public int getDashEndCap()
    {
        return dashEndCap;
    }

    /**
     * Return line join formatting.
     * @return line join formatting.
     */
    public int getJoin()
    {
        return join;
    }

    /**
     * Return miter angle.
     * @return miter angle.
     */
    public int getMiterAngle()
    {
        return miterAngle;
    }

    /**
     * Return miter length.
     * @return miter length.
     */
    public int getMiterLength()
    {
        return miterLength;
    }

    /**
     * Collect properties string to produce a human-readable representation of the object.
     * @return human-readable string representation of the object.
     */
    public String toString()
    {
        // The initial capacity of 512 leaves room for the whole description without the buffer
        // having to grow.
        StringBuffer sb = new StringBuffer(512);
        sb.append("DWFLineStyle : [");
        sb.append(" adaptPatterns = ");
        sb.append(adaptPatterns);
        sb.append(" scale = ");
        sb.append(scale);
        sb.append(" lineStartCap = ");
        sb.append(lineStartCap);
        sb.append(" lineEndCap = ");
        sb.append(lineEndCap);
        sb.append(" dashStartCap = ");
        sb.append(dashStartCap);
        sb.append(" dashEndCap = ");
        sb.append(dashEndCap);
        sb.append(" join = ");
        sb.append(join);
        sb.append(" miterAngle = ");
        sb.append(miterAngle);
        sb.append(" miterLength = ");
        sb.append(miterLength);
        sb.append("]");
        return sb.toString();
    }

    // package visibility methods --------------------------------------------------

    void setAdaptPatterns(boolean adaptPatterns)
    {
        this.adaptPatterns = adaptPatterns;
    }

    /**
     * The setters are package-visible, so only this package can change a style. Other code reads
     * it through the getters.
     */
    void setScale(float scale)
    {
        this.scale = scale;
    }

    void setLineStartCap(int lineStartCap)
    {
        this.lineStartCap = lineStartCap;
    }

    void setLineEndCap(int lineEndCap)
    {
        this.lineEndCap = lineEndCap;
    }

    void setDashStartCap(int dashStartCap)
    {
        this.dashStartCap = dashStartCap;
    }

    void setDashEndCap(int dashEndCap)
    {
        this.dashEndCap = dashEndCap;
    }

    void setJoin(int join)
    {
        this.join = join;
    }

    void setMiterAngle(int miterAngle)
    {
        this.miterAngle = miterAngle;
    }

    void setMiterLength(int miterLength)
    {
        this.miterLength = miterLength;
    }

    // instance variables -----------------------------------------------------

    private boolean adaptPatterns;
    /**
     * A scale of 1 leaves the pattern size unchanged.
     */
    private float   scale = 1;
    /**
     * Cap, join and miter values are stored as plain ints with no range check. The values below
     * are what a new style holds until a setter changes them.
     */
    private int     lineStartCap = 1;
    private int     lineEndCap = 1;
    private int     dashStartCap = 1;
    private int     dashEndCap = 1;
    private int     join = 1;
    private int     miterAngle = 10;
    private int     miterLength = 6;
} // class LineStyle
