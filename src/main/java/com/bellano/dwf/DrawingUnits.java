package com.bellano.dwf;

import com.bellano.util.MessageBundle;

/**
 *
 * Drawing units encompassing scale and unit strings.
 *
 */
public class DrawingUnits
{
    /**
     * Create a DrawingUnits instance.
     * @param transformMatrix 4x4 transformation matrix of the drawing.
     * @param units unit information extracted from drawing.
     */
    public DrawingUnits(float[][] transformMatrix, String units)
    {
        // Each row is checked separately because a Java float[][] may have rows of different
        // lengths.
        if (transformMatrix == null || transformMatrix.length != 4
                || transformMatrix[0].length != 4 || transformMatrix[1].length != 4
                || transformMatrix[2].length != 4 || transformMatrix[3].length != 4)
        {
            throw new IllegalArgumentException("Invalid transformation matrix.");
        }
        // An empty unit string is rejected because the unit names below are derived from it.
        if (units == null || units.length() == 0)
        {
            throw new IllegalArgumentException("Invalid unit string.");
        }
        // clone copies only the outer array. The row arrays stay shared with the caller.
        this.transformMatrix = (float[][])transformMatrix.clone();
        lengthUnit = lengthUnitName(units);
        areaUnit = areaUnitName(units);
        angleUnit = resources().getString("unit.angle.degree");
    }

    /**
     * Return the transformation matrix of the drawing.
     * @return transformation matrix.
     */
    public float[][] getTransformMatrix()
    {
        // The stored matrix is returned without a copy.
        return transformMatrix;
    }

    /**
     * Return the user-readable name of the unit of length.
     * @return name of unit of length.
     */
    public String getLengthUnit()
    {
        return lengthUnit;
    }

    /**
     * Return the user-readable name of the unit of area.
     * @return name of unit of area.
     */
    public String getAreaUnit()
    {
        return areaUnit;
    }

    /**
     * Return the user-readable name of the unit of angle.
     * @return name of unit of angle.
     */
    public String getAngleUnit()
    {
        return angleUnit;
    }

    private String lengthUnitName(String units)
    {
        MessageBundle r = resources();
        // Matching ignores case. An unrecognised name is shown lower-cased, e.g. "Yards" becomes
        // "yards".
        if (units.equalsIgnoreCase("Millimeters"))
            return r.getString("unit.length.millimeter");
        else if (units.equalsIgnoreCase("Centimeters"))
            return r.getString("unit.length.centimeter");
        else if (units.equalsIgnoreCase("Meters"))
            return r.getString("unit.length.meter");
        else if (units.equalsIgnoreCase("Foot"))
            return r.getString("unit.length.foot");
        else if (units.equalsIgnoreCase("Inch"))
            return r.getString("unit.length.inch");
        else
            return units.toLowerCase();
    }

    private String areaUnitName(String units)
    {
        MessageBundle r = resources();
        // An unrecognised unit gets the localized "square" word as a prefix, followed by a space
        // and the lower-cased name.
        if (units.equalsIgnoreCase("Millimeters"))
            return r.getString("unit.area.squaremillimeter");
        else if (units.equalsIgnoreCase("Centimeters"))
            return r.getString("unit.area.squarecentimeter");
        else if (units.equalsIgnoreCase("Meters"))
            return r.getString("unit.area.squaremeter");
        else if (units.equalsIgnoreCase("Foot"))
            return r.getString("unit.area.squarefoot");
        else if (units.equalsIgnoreCase("Inch"))
            return r.getString("unit.area.squareinch");
        else
            return r.getString("unit.area.square") + " " + units.toLowerCase();
    }

    private static final MessageBundle resources()
    {
        // The bundle is fetched on every call rather than held in a field.
        return MessageBundle.getBundle("com.bellano.dwf.resource.Unit");
    }

    // instance variables --------------------------------------------------

    private float[][]   transformMatrix;
    private String      lengthUnit;
    private String      areaUnit;
    private String      angleUnit;
}
