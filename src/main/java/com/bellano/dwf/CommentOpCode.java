package com.bellano.dwf;

/**
 * OpCode class for comment opcodes.
 */
public class CommentOpCode
extends OpCode
{     
    // access methods for the bean properties --------------------------------------------------
    
    /**
     * Return the internal DWF format string defining commments.
     * @return internal DWF format string defining commments.
     */
    public final String getComment()
    {
        return comment;
    }
    
    /**
     * Set the internal DWF format string defining commments.
     * @param comment internal DWF format string defining commments.
     */    
    public final void setComment(String comment)
    {
        this.comment = comment;
    }
        
    // constructor methods --------------------------------------------------
    
    /**
     * Create action object and initialise internal String object.
     */    
    public CommentOpCode() { }
    
    /**
     * Create a comment OpCode object from a string.
     * @param comment initialisation string.
     */
    public CommentOpCode(String comment)
    {
        setComment(comment);
    }
        
    
    // work methods --------------------------------------------------
    
    /**
     * Parse DWF OpCode stream and initilaise the comments.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */
    public void parse(DwfInputStream in) throws DwfException  
    {                                     
        // The opening parenthesis is consumed here, so the keyword that follows is read without
        // it.
        if (in.readOpCode() != '(')
        {
            throw new DwfException("CommentOpCode : expected '('");
        }
            
        // Both "Comment" and "Comments" are accepted. The flag records which spelling was read,
        // and only toString reports it.
        String token = in.readTextToken();
        if (token.equals("Comment"))
        {
            external = false;
        }
        else if (token.equals("Comments"))
        {
            external = true;
        }
        else
        {
            throw new DwfException("CommentOpCode : expected 'Comment or Comments'");
        }
            
        // At least one whitespace character must separate the keyword from the text. If no
        // characters are skipped, the opcode is rejected.
        if ( in.skipWhitespace() == 0 )
        {
            throw new DwfException("CommentOpCode : expected white space(s)");
        }
        
        comment = in.readString();
        
        // The comment text must be followed directly by the closing parenthesis of the opcode.
        in.expectCloseParen();
    }

    /**
     * Write DWF OpCode stream and fill up with current local comments.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format)
    throws DwfException 
    {      
        out.writeByte('('); 
        out.writeAsciiToken("Comments");
        out.writeByte(' ');  
        out.writeString(comment);
        out.writeByte(')');
    }           
    
    /**
     * Create a human-readable string object.
     * @return human-readable string representation of the object.
     */
    public String toString()
    {     
        return new StringBuffer()
            .append("Comment OpCode : [External = ")
            .append(external)
            .append(" Comment = ")
            .append(comment)
            .append(" ]")
            .toString();
    }

    /**
     * Return list of tokens handled by the class.
     * @return tokens handled by the class.
     */
    public static String[] getTokens()
    {
        // A new array is built on every call, so a caller can change the returned array without
        // affecting later calls.
        String[] tokens = { "Comment", "Comments" };
        return tokens;
    }    
        
    
    // instance variables --------------------------------------------------        
    
    private String  comment         = "";
    private boolean external;
}
