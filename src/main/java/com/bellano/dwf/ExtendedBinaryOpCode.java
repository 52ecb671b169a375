package com.bellano.dwf;

import java.util.Vector;

/**
 * Class for holding the ExtendedBinaryOpcode object type
 *
 */

public class ExtendedBinaryOpCode extends OpCode{

	// ************************************************************
	// Fields
	// ************************************************************

	// Instance fields
	private int	operand;
	private int operands[];

	// ************************************************************
	// Methods
	// ************************************************************

	/**
	 * 	Reads the object using the given DwfInputStream.
	 * 
	 *  @param  stream
	 *          The stream to read data from.
	 *          
	 *  @throws DwfException
	 */

	public void parse(DwfInputStream stream) throws DwfException{
		int rc = stream.readByte();

		if (rc != '{')
			throw new DwfException("ExtendedBinaryOpCode : expected '{'");

		int count = (int)stream.readSignedInt();
		operand = stream.readUnsignedShort();

		if (count == 0)
		{
			int closedLevels = 0;
			int   b;
			int	level = 0;
			Vector tempBytes = new Vector(200);

			while (true)
			{
				b = stream.readByte();

				if (b == '{')
				{
					level++;
				}
				else if (b == '}')
				{
					if (level == closedLevels)
						break;
					closedLevels++;
				}

				tempBytes.addElement(new Integer(b));
			}

			operands = new int[tempBytes.size()];
			for (int i = 0; i < tempBytes.size();i++)
				operands[i] = ((Integer)tempBytes.elementAt(i)).intValue();
		}
		else
		{
			if (count < 3)
				throw new DwfException("ExtendedBinaryOpCode : invalid length operand");

			operands = new int[count-3];

			if (operands.length < stream.readBytes(operands))
				throw new DwfException("ExtendedBinaryOpCode : invalid length operand");

			if ((rc = stream.readByte()) != '}')
				throw new DwfException("ExtendedBinaryOpCode : expected '}'");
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
	 *  
	 */

	public void write(DwfWriter writer,int version) throws DwfException{
		writer.writeByte('{');		// Open brace
		if (operands != null)
		{
			writer.writeInt( operands.length + 3 );		// Length
			writer.writeUnsignedShort(operand);		// Sub opcode
			writer.writeByteValues(operands);		// Parameters
		}
		else
		{
			writer.writeInt(3);		// Length without parameters
			writer.writeUnsignedShort(operand);		// Sub opcode
		}
		writer.writeByte('}');		// Close brace
	}
}
