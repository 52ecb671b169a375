package com.bellano.dwf;

import java.util.Vector;

/**
 *  Class for holding an extended ASCII opcode object type.
 *
 */

public class ExtendedASCIIOpCode extends OpCode {

    // ************************************************************
    // Fields
    // ************************************************************

    // Instance fields
    private String name;
    private int [] values;

    // ************************************************************
    // Methods
    // ************************************************************

    /**
     *  Reads the object using the given DwfInputStream.
     * 
     *  @param  stream
     *          The stream to read data from.
     *  
     *  @throws DwfException
     *          Exception raised when the opcode type is not '(' or the stream is invalid.
     */
    public void parse(DwfInputStream stream) throws DwfException {
		int rc = stream.readByte();
		
		if (rc != '(')
			throw new DwfException("ExtendedASCIIOpCode: missing '('");

		name = stream.readTextToken();

		Vector tempBytes = new Vector(100);
		int   b;
		int	level = 0;
		int	closedLevels = 0;

		while (true)
		{
			b = stream.readByte();
			if (b == ')')
			{
				if (level > closedLevels)
				{
					closedLevels++;
				}
				else
				{
					break;
				}
			}
			else if (b == '(')
			{
				level++;
			}
			tempBytes.addElement(new Integer(b));
		}

		if (tempBytes.size() > 0)
		{
			values = new int[tempBytes.size()];
			for (int i = 0; i < tempBytes.size(); i++)
			{
				values[i] = ((Integer)tempBytes.elementAt(i)).intValue();
			}
		}
    }

    /**
     *  Writes the object to a DwfWriter object.
     * 
     *  @param  writer
     *          The stream where we want to write the object to.
     *  
     *  @param  version
     *          The version of the format.
     *          
     *  @throws DwfException
     */
    public void write(DwfWriter writer, int version) throws DwfException {
		writer.writeByte('(');
		writer.writeString(name);
		writer.writeByteValues(values);
		writer.writeByte(')');
    }

}
