/*
 * Holds a layer number, 1 by default, and an optional name, and marks the current layer within an
 * op code stream. Parsing accepts the ASCII form "(Layer n [name])" or byte 172 followed by a
 * binary value. Writing emits one of these two forms, chosen by the output style.
 */
package com.bellano.dwf;

public class SetLayerOpCode extends OpCode
{
    private int     layer = 1;
    private String  name;

    public SetLayerOpCode()
    {
    }

    public SetLayerOpCode(int layer, String name)
    {
        setLayer(layer);
        setName(name);
    }

    public final int getLayer()
    {
        return layer;
    }

    public final void setLayer(int layer)
    {
        this.layer = layer;
    }

    public final String getName()
    {
        return (name == null) ? "" : name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public void parse(DwfInputStream in) throws DwfException
    {
        int b = in.readByte();
        // The name is reset first because the binary form carries no name, so a reused instance
        // can't keep an old one.
        name = null;
        switch (b)
        {
          case '(':
            in.expect("Layer");
            layer = in.readInt();
            // A name must be set apart from the number by whitespace: "(Layer 3)" has no name,
            // while "(Layer 3x" throws because there is no whitespace before x.
            int ws = in.skipWhitespace();
            if ((b = in.readByte()) != ')')
            {
                //If there are no whitspaces and we don't have a closing ')', then we have an invalid format
                if (ws == 0)
                    throw new DwfException("SetLayerOpCode : expected white space(s)");
                in.unreadByte(b);
                name = in.readString();
                if (in.readByte() != ')')
                    throw new DwfException("SetLayerOpCode : expected ')'");
            }
            break;
          case 172:
            layer = in.readOpCode();
            break;
          default:
            throw new DwfException("SetLayerOpCode : unexpected token '" + (char) b + "'");
        }
    }

    public void write(DwfWriter out, int outStyle) throws DwfException
    {
        switch (outStyle)
        {
          case 0:
            out.writeTokenHeader("Layer");
            out.writeIntegerText(layer);
            if (name != null)
            {
                out.writeByte(32);
                out.writeStringValue(name);
            }
            out.writeByte(41);
            break;
          // The binary form can't hold a name, so a named layer is written in the ASCII form
          // instead; styles other than 0 and 1 write nothing.
          case 1:
            if (name != null)
            {
                write(out, 0);
                break;
            }
            out.writeByte(172);
            out.writeOpCode(layer);
            break;
        }
    }

    public String toString()
    {
        return "SetLayerOpCode : [" +
               "Layer number = " + layer + ((name != null && name.length() > 0) ? " name " + name : "") +
               " ]";
    }

    public static String[] getTokens()
    {
        return new String[] {"Layer"};
    }

    public static int[] getOpCodes()
    {
        return new int[] {172};
    }
}
