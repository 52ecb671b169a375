package com.bellano.dwf;

import java.util.Vector;

/**
 * OpCode class for setting line patterns.
 */
public class LinePatternOpCode
extends OpCode
{
    // constructor methods --------------------------------------------------
    
    /**
     * Creates the action object with a default line pattern (1 - solid line).
     */    
    public LinePatternOpCode() { }
    
    /**
     * Creates the action object with a given line pattern.
     * @param pattern line pattern to initialise the object with.
     */
    public LinePatternOpCode(int pattern)
    {
        setPatternNumber(pattern);
    }
    

    // work methods --------------------------------------------------
    
    /**
     * Modify the line pattern in the opcode object.
     * @param pattern new local line pattern to set.
     */
    public void setPatternNumber(int pattern)
    {
        patternNumber = pattern;
    }
    
    /**
     * Parse DWF OpCode stream and initilaise the line pattern.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */    
    public void parse(DwfInputStream in) throws DwfException 
    {     
        int op = in.readOpCode(); 
        switch (op)
        {                    
            // The binary form is opcode 204 followed by a one-byte pattern number. A zero byte
            // escapes to a following unsigned short offset by 256, so a short of 4 gives pattern
            // 260.
            case 204 :
                patternNumber = in.readOpCode(); 
                if (patternNumber == 0)
                {
                    patternNumber = 256 + in.readUnsignedShort(); 
                }
                
                break;
    
            case '(' : 
                String token = in.readTextToken(); 
                if (token.equals("LinePattern"))
                {
                    // A named or numbered pattern clears the dash flag. render then uses the
                    // predefined styles, and write emits a LinePattern token.
                    isDash = false;
                    
                    if ( in.skipWhitespace() == 0 )
                    {
                        throw new DwfException("SetLinePatternOpCode : expected token white space(s)");
                    } 
                    
                    // One byte is peeked to choose between a number and a name. It is pushed back
                    // in both cases, so readInt or readString sees the whole value.
                    op = in.readOpCode();                
                    if ( DwfInputStream.isDigit(op) )
                    {
                        in.unreadByte(op);                    
                        patternNumber = in.readInt();    
                    }
                    else
                    {
                        in.unreadByte(op);
                        String name = in.readString();
                        if (isPatternName(name))
                        {
                            // Names map to 1-based numbers: "Solid" is 1 and "Sparse_Dot" is 17.
                            patternNumber = patternIndexOf(name);
                        }
                        else
                        {
                            throw new DwfException("SetLinePatternOpCode : unexpected token '"+ name + "'");
                        }
                    }                
                    
                    in.expectCloseParen();            
                }
                else if (token.equals("DashPattern"))
                {
                    isDash = true;
                    
                    // Read start of the "DashPattern" token.
                    if ( in.skipWhitespace() == 0 )
                    {
                        throw new DwfException("SetLinePatternOpCode : expected token white space(s)");
                    }
                    // The dash pattern number is the key under which render registers the pattern
                    // in the context.
                    patternNumber = in.readInt();
                    
                    in.skipWhitespace();
                    
                    Vector dashLengthList = new Vector(5);
                    Vector gapLengthList = new Vector(5);
                    // Dash,gap pairs are read until ')' ends the opcode, and the loop test
                    // consumes that ')'. A comma before a pair is tolerated, because the byte is
                    // pushed back only when it is not ','.
                    while ((op = in.readOpCode()) != ')') 
                    {
                        if (op != ',') in.unreadByte(op);
                        int dashLength = in.readInt();
                        
                        // Each dash length must be followed directly by a comma and a gap length.
                        // A dash without a gap raises an exception.
                        if (in.readOpCode() == ',')
                        {
                            int gapLength = in.readInt();
                            
                            dashLengthList.addElement(new Integer(dashLength));
                            gapLengthList.addElement(new Integer(gapLength));
                        }
                        else
                        {
                            throw new DwfException("SetLinePatternOpCode : expected ','");
                        }
                        in.skipWhitespace();
                    }
                    // set the dash and gap length members
                    dashLengths = new int[dashLengthList.size()];
                    // Both arrays are sized from the dash list. The two lists always grow
                    // together, so their sizes are equal.
                    gapLengths = new int[dashLengthList.size()];
                    for (int i=0; i<dashLengthList.size(); i++)
                    {
                        dashLengths[i] = ((Integer)dashLengthList.elementAt(i)).intValue();
                        gapLengths[i] = ((Integer)gapLengthList.elementAt(i)).intValue();
                    }
                }
                else
                {
                    throw new DwfException("SetLinePatternOpCode : unexpected token '"+ token + "'");
                }
                
                break;
                
            default:
                throw new DwfException("SetLinePatternOpCode : unexpected token '"+ (char)op + "'");             
        }
    }

    /**
     * Write DWF OpCode stream and update line pattern.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format) throws DwfException 
    {        
        // Dash patterns are written the same way whatever the format value.
        if (isDash)
        {
            out.writeTokenHeader("DashPattern");
            out.writeIntegerText(patternNumber);
            // With no pairs, only the pattern number precedes the closing parenthesis.
            if (dashLengths.length != 0 && gapLengths.length != 0)
            {
                out.writeByte(' ');
                
                for (int i=0; i<dashLengths.length; i++)
                {
                    if (i!=0) out.writeByte(' ');
                    out.writeIntegerText(dashLengths[i]);
                    out.writeByte(',');
                    out.writeIntegerText(gapLengths[i]);
                }   
            }
            out.writeByte(')');
        }
        else
        {
            // For named patterns, format values other than 0 and 1 write nothing.
            switch (format)
            {
                case 0 :
                    out.writeTokenHeader("LinePattern");
        
                    // Numbers within the name table are written as names. Other numbers are
                    // written as integers.
                    if (1 <= patternNumber && patternNumber <= patternNames.length)
                    {
                        out.writeString(patternNames[patternNumber-1]);
                        out.writeByte(')');            
                    }
                    else
                    {
                        out.writeIntegerText(patternNumber);
                        out.writeByte(')');            
                    }
                    break;
        
                case 1 :
                    // Binary output is opcode byte 204 followed by the pattern number.
                    out.writeByte(204);  
                    out.writeOpCode(patternNumber);
                    break;
            }
        }
    }
    
    /**
     * Set rendering properties in the RenderContext object.
     * @param context object to set the rendering properties of.
     */
    public void render(RenderContext context)
    {  
        ArgumentPattern argumentPattern;
        
        if (isDash)
        {
            // The first dash pattern registered for a number is kept. A later DashPattern with the
            // same number does not replace it in the context.
            if (!context.hasPattern(patternNumber))
            {
                ArgumentPattern newPattern = new ArgumentPattern(dashLengths, gapLengths);
                context.addPattern(patternNumber, newPattern);
            }
            
            argumentPattern = null;
            // If the lookup fails, the line pattern is left as it was. The positive-size branch
            // then scales by patternSize without normalising it.
            try { 
                argumentPattern = context.getPattern(patternNumber);
                context.graphics.setDashStyle(argumentPattern);
            } 
            catch(DwfException e) { };
            
            context.graphics.setScaleDashes(true);            
            
            // A negative pattern size gives a fixed scale of 1. Zero makes the pattern follow the
            // drawing scale. A positive size normalises the pattern length, e.g. patternSize 20,
            // pattern length 10, scale 0.5 gives 0.5 * 2 = 1.0.
            if (context.patternSize < 0)
            {
                context.graphics.setScale(1.0);                
            }
            else if (context.patternSize == 0)
            {
                context.graphics.setScale(context.scale);
            }
            else
            {
                double current;
                if (argumentPattern != null) 
                {
                    current = context.patternSize / argumentPattern.sumPattern();
                }
                else
                {
                    current = context.patternSize;
                }
                context.graphics.setScale(context.scale * current);
            }
            
        } else {
            context.graphics.setScaleDashes(false);
            context.graphics.setScale(context.scale); 
            
            // Only numbers 1 to 17 select a predefined style. Other numbers keep the current line
            // pattern but still switch dashing off.
            if (1<=patternNumber && patternNumber<=17)
            {
                context.graphics.setDashStyle(patternStyles[patternNumber - 1]); 
            }
        }
    }

    /**
     * Create a human-readable string object.
     * @return human-readable string representation of the object.
     */        
    public String toString()
    {     
        return new StringBuffer()
            .append("Set Line Pattern opcode : [Pattern number = ")
            .append(patternNumber)
            .append(" ]")
            .toString();
    }
    
    /**
     * Check whether the passed selector string is a valid line pattern name.
     * @param selector string selecting a line pattern.
     * @return true if the string selects a valid line pattern, false otherwise.
     */
    private static boolean isPatternName(String selector)
    {
        for (int i = 0; i < patternNames.length; ++i)
        {
            if ( selector.equals(patternNames[i]) )
                return true;
        }
        return false;
    }
    
    /**
     * Translate the passed selector string to a line pattern index.
     * @param selector string selecting a line pattern.
     * @return index of the line pattern.
     */
    private static int patternIndexOf(String selector)
    {
        for (int i = 0; i < patternNames.length; ++i)
        {
            if ( selector.equals(patternNames[i]) )
                return i + 1;
        }
        // parse calls isPatternName first, so it never receives -1 from here.
        return -1;
    }

    /**
     * Return list of tokens handled by the class.
     * @return tokens handled by the class.
     */
    public static String[] getTokens()
    {
        String[] tokens = { "LinePattern", "DashPattern" };
        return tokens;
    }
    
    /**
     * Return list of opcodes handled by the class.
     * @return opcodes handled by the class.
     */
    public static int[] getOpCodes()
    {
        int[] opcodes = { 204 }; 
        return opcodes;
    }    
    
    // Contants --------------------------------------------------------------
    
    private static final String[] patternNames = 
    {           
        "Solid",
        "Dashed",
        "Dotted",
        "Dash_Dot",
        "Short_Dash",
        "Medium_Dash",
        "Long_Dash",
        "Short_Dash_X2",
        "Medium_Dash_X2",
        "Long_Dash_X2",
        "Medium_Dash_Long_Dash",
        "Medium_Dash_Short_Dash_Short_Dash",
        "Long_Dash_Short_Dash",
        "Long_Dash_Dot_Dot",
        "Long_Dash_Dot",
        "Medium_Dash_Dot_Short_Dash_Dot",
        "Sparse_Dot",
    };
    
    /**
     * This order must match patternNames: entry i serves pattern number i + 1.
     */
    private static final ArgumentPattern[] patternStyles = {
         ArgumentPattern.NULL_ARGS,                      // Solid
         ArgumentPattern.ARGS_4_2,                   // Dashed
         ArgumentPattern.ARGS_1_3,                   // Dotted
        ArgumentPattern.ARGS_4_3_1_3,               // Dash_Dot
         ArgumentPattern.ARGS_2_2,                   // Short_Dash
         ArgumentPattern.ARGS_4_2_ALT,               // Medium_Dash
         ArgumentPattern.ARGS_8_2,                   // Long_Dash
         ArgumentPattern.ARGS_2_2_2_4,               // Short_Dash_X2
         ArgumentPattern.ARGS_4_2_4_4,               // Medium_Dash_X2
         ArgumentPattern.ARGS_8_2_8_4,               // Long_Dash_X2
         ArgumentPattern.ARGS_4_2_8_2,               // Medium_Dash_Long_Dash
         ArgumentPattern.ARGS_4_2_2_2_2_2,           // Medium_Dash_Short_Dash_Short_Dash
         ArgumentPattern.ARGS_8_2_2_2,               // Long_Dash_Short_Dash
         ArgumentPattern.ARGS_8_3_1_3_1_3,           // Long_Dash_Dot_Dot
         ArgumentPattern.ARGS_8_3_1_3,               // Long_Dash_Dot
        ArgumentPattern.ARGS_4_3_1_3_2_3_1_3,       // Medium_Dash_Dot_Short_Dash_Dot
        ArgumentPattern.ARGS_1_5                    // Sparse_Dot
    };
    
    // instance variables --------------------------------------------------
    
    private boolean isDash;
    /**
     * The default of 1 selects the solid pattern.
     */
    private int     patternNumber = 1;
    private int[]   dashLengths = new int[0];
    private int[]   gapLengths = new int[0];
}
