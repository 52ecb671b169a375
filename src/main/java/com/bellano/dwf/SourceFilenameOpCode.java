package com.bellano.dwf;

/**
 *
 * OpCode class for setting a source filename.
 *
 */
public class SourceFilenameOpCode
extends OpCode
{
    /**
     * Parse DWF OpCode stream and initilaise the source filename.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */
    public void parse(DwfInputStream in) throws DwfException  
    {                                     
        // The opening parenthesis must come first, before the keyword.
        if ( in.readOpCode() != '(' )
        {
            throw new DwfException("DefineSourceDrawingFilenameOpCode : expected '('");
        } 
        in.expect("SourceFilename");
        // The filename is read with readString and written with writeString, so parse and write
        // use the same string encoding.
        filename = in.readString();                      
        in.expectCloseParen();
    }
        
    /**
     * Write DWF OpCode stream.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format) throws DwfException 
    {
        // The token header is followed by the filename and a single closing parenthesis.
        out.writeTokenHeader("SourceFilename");
        out.writeString(filename);
        out.writeByte(')');
    }            
    
    /**
     * Create a human-readable string object.
     * @return human-readable string representation of the object.
     */        
    public String toString()
    {     
        return new StringBuffer()
            .append("DefineSourceDrawingFilenameOpCode : [FileName = ")
            .append(filename)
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
        String[] tokens = { "SourceFilename" }; 
        return tokens;
    }

    // instance variables --------------------------------------------------
    
    private String filename = "";
}
