/*
 * Reads and writes the Projection setting of a DWF stream, turning between its three mode names
 * and their integer values. parse expects '(', the Projection token and a mode name, checks the
 * name with isModeName and stores its value from modeValue. write and toString turn the stored
 * value back into a name with modeName. modeNames and modeValues are parallel arrays, so the same
 * index pairs a name with its value.
 */
package com.bellano.dwf;

/**
 *
 * OpCode class for projection setting.
 *
 */
public class ProjectionOpCode
extends OpCode
{
    /**
     * Parse DWF OpCode stream and initilaise object members.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */
    public void parse(DwfInputStream in)
    throws DwfException  
    {                                     
        // Only '(' may open this opcode; any other first byte goes to the default case and is
        // reported as a character.
        int op = in.readOpCode();
        switch (op)
        {                    
            case '(' :                 
                in.expect("Projection");
                
                String name = in.readString();                   
                // Names are matched case-sensitively, so "Normal" is rejected and throws.
                if ( isModeName(name) )
                {
                    // For example, "stretch" sits at index 1 of modeNames, so projection becomes
                    // modeValues[1], which is 1.
                    projection = modeValue(name);
                    in.expectCloseParen();
                }
                else
                {
                    throw new DwfException("SetProjectionOpCode : unexpected token '"+ name + "'");
                }
                break;

            default:
                throw new DwfException("SetProjectionOpCode : unexpected token '"+ (char)op + "'");             
        }
    }
    
    /**
     * Write DWF OpCode stream.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format) throws DwfException 
    {
        out.writeTokenHeader("Projection");
        // A projection value not in modeValues is written as "normal", because modeName falls back
        // to index 0.
        out.writeString(modeName(projection));
        out.writeByte(')');
    }
    
    /**
     * Create a human-readable string object.
     * @return human-readable string representation of the object.
     */        
    public String toString()
    {     
        return new StringBuffer()
            .append("SetProjectionOpCode : [Projection mode = ")
            .append(modeName(projection))
            .append(" ]")
            .toString();
    }
    
    private static boolean isModeName(String selector)
    {
        for (int i = 0; i < modeNames.length; ++i)
        {
            if ( selector.equals(modeNames[i]) )
            {
                return true;
            }
        }
        return false;
    }
    
    private static int modeValue(String name)
    {
        for (int i = 0; i < modeNames.length; ++i)
        {
            if ( name.equals(modeNames[i]) )
            {
                return modeValues[i];
            }
        }
        // parse calls this only after isModeName has matched, so the fallback to the first value
        // is not reached from there.
        return modeValues[0];
    }
    
    private static String modeName(int mode)
    {
        for (int i = 0; i < modeValues.length; ++i)
        {
            if ( mode == modeValues[i] )
            {
                return modeNames[i];
            }
        }
        return modeNames[0];
    }
    
    /**
     * Return list of tokens handled by the class.
     * @return tohkens handled by the class.
     */
    public static String[] getTokens()
    {
        String[] tokens = { "Projection" };
        return tokens;
    }
    
    // Constants --------------------------------------------------------------
    
    private static final String[] modeNames = 
    {
        "normal",
        "stretch",
        "chop"
    };
    
    /**
     * Must keep the same length and order as modeNames, since both lookups pair entries by index.
     */
    private static final int[] modeValues = 
    {
        0,
        1,
        2
    };
    
    // instance variables --------------------------------------------------
    
    private int     projection = 0;

}
