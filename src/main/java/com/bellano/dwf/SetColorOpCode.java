package com.bellano.dwf;

/**
 * OpCode class for setting color.
 */
public class SetColorOpCode
extends OpCode
{      
    /**
     * Return the color value property of the class.
     * @return color property of the class.
     */
    public final DwfColor getColor()
    {
        return color;
    }
    
    /**
     * Set the color value property of the class.
     * @param color new property.
     */    
    public final void setColor(DwfColor color)
    {
        this.color = color;
    }
        
    /**
     * Create action object without a color.
     */    
    public SetColorOpCode()
    { 
    }
    
    /**
     * Create a color setter OpCode object from a color instance.
     */    
    public SetColorOpCode(DwfColor color)
    {
        setColor(color);
    }

    /**
     * Parse DWF OpCode stream and initilaise the color.
     * @see com.bellano.dwf.OpCode#parse(DwfInputStream)
     */
    public void parse(DwfInputStream in) throws DwfException  
    {                               
        int r, g, b, a;    
    
        int op = in.readOpCode();
        switch (op)
        {                    
            // Opcode 3 is followed by four bytes in the order red, green, blue, alpha. write emits
            // them in the same order.
            case 3 :
                r = in.readByte();                    
                g = in.readByte();
                b = in.readByte();
                a = in.readByte();
                     
                color = new DwfColor(r, g, b, a);
                break;
                
            // Opcode 99 is followed by a single palette index byte.
            case 99 :
                // Indexed color.           
                color = new DwfColor( in.readByte() );
                break;

            // The text form is "(Color" followed by a value. Only the exact token "Color" is
            // accepted.
            case '(' : 
                if ( !in.readTextToken().equals("Color") )
                {
                    throw new DwfException("SetColorOpCode : expected 'Color'");
                }
                
                // A color with index 0 is created first and then filled by readValue.
                color = new DwfColor(0);
                color.parse(in);
                
                // The closing parenthesis is checked directly after the value, with no whitespace
                // skipped.
                if ( in.readOpCode() != ')' )
                {
                    throw new DwfException("SetColorOpCode : expected ')'");
                }
                break;

            // 'C' is the text form of an indexed color: the value follows with no parentheses.
            // write emits this form for indexed colors in text format.
            case 'C' :
                color = new DwfColor(0);
                color.parse(in);
                break;

            default:
                throw new DwfException("SetColorOpCode : unexpected token '"+ (char)op + "'");             
        }
    }

    /**
     * Write DWF OpCode stream and update color.
     * @see com.bellano.dwf.OpCode#write(DwfWriter, int)
     */
    public void write(DwfWriter out, int format) throws DwfException 
    {        
        // With no color set, nothing is written.
        if (color != null)
        {
            // Format values other than 0 and 1 write nothing.
            switch (format)
            {
                case 0 :
                    if (color.isIndexed())
                    {
                        out.writeTab();  
                        out.writeByte('C');
                        color.writeValue(out);
                    }
                    else
                    {
                        out.writeByte('(');
                        out.writeAsciiToken("Color");
                        color.writeValue(out);
                        out.writeByte(')');
                    }
                    
                    break;        
            
                case 1 :
                    if (color.isIndexed())
                    {
                        out.writeByte(99);  
                        out.writeByte(color.getIndex());
                    }
                    else
                    {
                        out.writeByte(3); 
                        out.writeByte(color.getRed());
                        out.writeByte(color.getGreen());
                        out.writeByte(color.getBlue());                    
                        out.writeByte(color.getAlpha());
                    }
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
        if (color != null)
        {
            if (color.isIndexed())
            {                    
                // An indexed color needs a palette. Without one, the current color is left
                // unchanged.
                if (context.colorMap != null) 
                {
                    context.currentColor = context.colorMap.getColor(color.getIndex());
                    context.graphics.setColor(context.currentColor);
                }            
            }
            else
            {
                context.currentColor = color.toColor();
                context.graphics.setColor(context.currentColor);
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
            .append("SetColorOpCode : [Color = ")
            .append(color)
            .append(" ]")
            .toString();
    }
    
    /**
     * Return list of tokens handled by the class.
     * @return tokens handled by the class.
     */
    public static String[] getTokens()
    {
        String[] tokens = { "Color" };
        return tokens;
    }
    
    /**
     * Return list of opcodes handled by the class.
     * @return opcodes handled by the class.
     */
    public static int[] getOpCodes()
    {
        // 67 is the character 'C'. The parenthesised form is handled through the "Color" token
        // instead.
        int[] opcodes = { 67, 99, 3 }; 
        return opcodes;
    }    
    
    // instance variables --------------------------------------------------    
    private DwfColor color;
}
