package com.bellano.dwf;

/**
 *
 * OpCode class for model description setting.
 *
 */
public class DescriptionOpCode
extends OpCode
{     
    /**
     * Parse DWF OpCode stream and initilaise the description.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */

    public void parse(DwfInputStream in) throws DwfException  
    {      
        // The opening parenthesis must come first, before the keyword.
        if ( in.readOpCode() != '(' )
        {
            throw new DwfException("DefineDrawingDescriptionOpCode : expected '('");
        } 
        in.expect("Description");
        // The parsed text replaces the default "unknown".
        description = in.readString();                      
        in.expectCloseParen();
    }
        
    /**
     * Write DWF OpCode stream.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format) throws DwfException 
    {
        // The token header is followed by the description and a single closing parenthesis.
        out.writeTokenHeader("Description");
        out.writeString(description);
        out.writeByte(')');
    }    
    
    /**
     * Create a human-readable string object.
     * @return human-readable string representation of the object.
     */        
    public String toString()
    {     
        return new StringBuffer()
            .append("DefineDrawingDescriptionOpCode : [Description = ")
            .append(description)
            .append(" ]")
            .toString();
    }    
    
    /**
     * Return list of tokens handled by the class.
     * @return tokens handled by the class.
     */
    public static String[] getTokens()
    {
        // A new array is built on every call, so callers may modify it.
        String[] tokens = { "Description" }; 
        return tokens;    
    }    
    
   
    // instance variables --------------------------------------------------    
    
    private String description = "unknown";
}
