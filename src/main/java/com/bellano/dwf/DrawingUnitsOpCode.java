package com.bellano.dwf;

/**
 *
 * OpCode class for units and transform matrix.
 *
 */
public class DrawingUnitsOpCode
extends OpCode
{
    // access methods for the bean properties --------------------------------------------------

    /**
     * Return the units name.
     * @return units name.
     */
    public final String getUnits()
    {
        return units;
    }

    /**
     * Set the units name.
     * @param units units name.
     */
    public final void setUnits(String units)
    {
        this.units = units;
    }

    /**
     * Return 4x4 float array describing the transformation matrix.
     * @return transformation matrix
     */
    public final float[][] getTransformMatrix()
    {
        // The internal array is returned without a copy, so changes made by the caller alter this
        // opcode.
        return transformMatrix;
    }

    /**
     * Set 4x4 float array describing the transformation matrix.
     * @param transformMatrix transformation matrix
     */
    public final void setTransformMatrix(float[][] transformMatrix)
    {
        // The array is kept by reference. parse writes into it as a 4x4 matrix, so it must be at
        // least that size.
        this.transformMatrix = transformMatrix;
    }

    // constructor methods --------------------------------------------------

    /**
     * Create and empty object instance.
     */
    public DrawingUnitsOpCode() { }

    /**
     * Create object with initialization values.
     * @param units units name.
     * @param transformMatrix transformation matrix.
     */
    public DrawingUnitsOpCode(String units, float[][] transformMatrix)
    {
        setUnits(units);
        setTransformMatrix(transformMatrix);
    }

    /**
     * Convert the opcode object data to a DrawingUnits instance.
     * @return converted drawing units object.
     */
    public DrawingUnits toDrawingUnits()
    {
        // DrawingUnits rejects a matrix that is not 4x4 and a null or empty unit string. Both must
        // be set, by parse or by the setters, before this is called.
        return new DrawingUnits(transformMatrix, units);
    }

    // work methods --------------------------------------------------

    /**
     * Parse DWF OpCode stream and initialize the action.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */
    public void parse(DwfInputStream in) throws DwfException
    {
        if ( in.readOpCode() != '(' )
        {
            throw new DwfException("DefineDrawingUnitsOpCode : expected '('");
        } 
        in.expect("Units");
                
        units = in.readString();
        // The unit string must be followed by whitespace before the matrix starts.
        if ( in.skipWhitespace() == 0 )
        {
            throw new DwfException("DefineDrawingUnitsOpCode : expected white space(s)");
        }
        
        // transform matrix parsing --------

        if ( in.readOpCode() != '(' )
        {
            throw new DwfException("DefineDrawingUnitsOpCode : expected '('");
        }

        // The matrix is four parenthesised rows of four floats. Whitespace before the first value
        // of a row and after each row is optional.
        for (int i = 0; i < 4; i++)
        {
            if ( in.readOpCode() != '(' )
            {
                throw new DwfException("DefineDrawingUnitsOpCode : expected '('");
            }
            
            for (int j = 0; j < 4; j++)
            {
                in.skipWhitespace();
                transformMatrix[i][j] = in.readFloat();        
                // Whitespace is required only between values, not after the last value of a row.
                if ( j != 3 )
                {
                    if ( in.skipWhitespace() == 0 )
                    {
                        throw new DwfException("DefineDrawingUnitsOpCode : expected white space(s)");
                    }        
                }
            }
            
            if ( in.readOpCode() != ')' )
            {
                throw new DwfException("DefineDrawingUnitsOpCode : expected ')'");
            }
            in.skipWhitespace();
        }        
        // The first ')' closes the matrix and the second closes the opcode.
        if ( in.readOpCode() != ')' )
        {
            throw new DwfException("DefineDrawingUnitsOpCode : expected ')'");
        }
        if ( in.readOpCode() != ')' )
        {
            throw new DwfException("DefineDrawingUnitsOpCode : expected ')'");
        }
    }

    /**
     * Write DWF OpCode stream.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format) 
    throws DwfException
    {
        // units
        out.writeTokenHeader("Units");
        out.writeStringValue(units);
        out.writeNewLine();
        out.writeTab();
        
        // matrix
        out.writeByte('(');
        for (int i = 0; i < 4; i++)
        {   
            // Rows after the first start on a new indented line. parse accepts this because it
            // skips whitespace between rows.
            if (i != 0)
            {
                out.writeNewLine();
                out.writeTab();
            }
            
            out.writeByte('(');
            out.writeFloat(transformMatrix[i][0]);
            out.writeByte(' ');
            out.writeFloat(transformMatrix[i][1]);
            out.writeByte(' ');
            out.writeFloat(transformMatrix[i][2]);
            out.writeByte(' ');
            out.writeFloat(transformMatrix[i][3]);
            out.writeByte(')');
        }
        // The first ')' closes the matrix and the second closes the opcode, mirroring parse.
        out.writeByte(')');
        out.writeByte(')');
    }

    /**
     * Create a human-readable string object.
     * @return human-readable string representation of the object.
     */
    public String toString()
    {
        String sMatrix = " { ";
        for (int j = 0; j < 4; j++)
        {
            sMatrix += " { ";
            for (int k = 0; k < 4; k++)
            {
                sMatrix += " " + transformMatrix[j][k];
            }
            sMatrix += " } ";
        }
        sMatrix += " }";

        return new StringBuffer()
        .append("Define Drawing Units opcode : [Units = ")
        .append(units)
        .append(" transformMatrix = ")
        .append(sMatrix)
        .append(" ]")
        .toString();
    }

    /**
     * Return list of tokens handled by the class.
     * @return tokens handled by the class.
     */
    public static String[] getTokens()
    {
        String[] tokens = { "Units" };
        return tokens;
    }

    // instance variables --------------------------------------------------

    private String      units = "";
    private float[][]   transformMatrix = new float[4][4];
}
