/*
 * Reads and writes an extended "DrawingInfo" block that groups other op codes. Parsing requires
 * "(" and the token, then reads nested op codes through OpCodeFactory until a closing ")" and
 * keeps them in stream order. Writing emits the header, then each nested op code on its own
 * indented line, then byte 41 (')').
 */
package com.bellano.dwf;

import java.util.Vector;

public class DefineDrawingInformationBlockOpCode extends OpCode
{
    private Vector nestedOpCodes = new Vector();

    public final Vector getNestedOpCodes()
    {
        return nestedOpCodes;
    }

    public void parse(DwfInputStream in) throws DwfException
    {
        if (in.readByte() != '(')
            throw new DwfException("DefineDrawingInformationBlockOpCode : expected '('");
        in.expect("DrawingInfo");
        int b;
        // Each loop byte is pushed back unless it is ")", so the factory reads the nested op code
        // from its first byte; a null result is dropped and the block continues.
        while ((b = in.readByte()) != ')')
        {
            in.unreadByte(b);
            OpCode opCode = OpCodeFactory.readOpCode(in);
            if (opCode!=null)
            	nestedOpCodes.addElement(opCode);
            in.skipWhitespace();
        }
    }

    public void write(DwfWriter out, int outStyle) throws DwfException
    {
        out.writeTokenHeader("DrawingInfo");
        for (int i = 0; i < nestedOpCodes.size(); i++)
        {
            out.writeNewLine();
            out.writeTabs(2);
            ((OpCode) nestedOpCodes.elementAt(i)).write(out, outStyle);
        }
        out.writeByte(41);
    }

    public String toString()
    {
        String str = "DefineDrawingInformationBlockOpCode : [Nested OpCodes : ";
        for (int i = 0; i < nestedOpCodes.size(); i++)
            str = str + " " + nestedOpCodes.elementAt(i).toString();
        str += " ]";
        return str;
    }

    public static String[] getTokens()
    {
        return new String[] {"DrawingInfo"};
    }
}
