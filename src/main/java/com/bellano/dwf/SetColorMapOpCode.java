package com.bellano.dwf;

import java.awt.Color;

/**
 * Class for holding the SetColorMapOpcode object type
 *
 */

public class SetColorMapOpCode extends OpCode{

	// ************************************************************
	// Fields
	// ************************************************************

	// Instance fields
	protected DwfColorMap colorMap;

	// ************************************************************
	// Constructors
	// ************************************************************

	/**
	 *  Creates an empty SetColorMapOpCode object.
	 */
	public SetColorMapOpCode(){
	}
	
	/**
	 *  Creates an the SetColorMapOpCode object with the given ColorMap.
	 *  
	 *  @param colorMap
	 *         The ColorMap to be set.
	 */
	public SetColorMapOpCode(DwfColorMap colorMap){
		setColorMap(colorMap);
	}

	// ************************************************************
	// Properties
	// ************************************************************

	/**
	 *  Returns the ColorMap.
	 * 
	 *  @return colorMap
	 *          The ColorMap to be returned.
	 *
	 */
	public final DwfColorMap getColorMap(){
		return colorMap;
	}

	/**
	 *  Sets the ColorMap.
	 * 
	 *  @param colorMap
	 *          The ColorMap to be set.
	 *  
	 */
	public final void setColorMap(DwfColorMap colorMap){
		this.colorMap = colorMap;
	}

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
	 *  
	 */

	public void parse(DwfInputStream stream) throws DwfException{
		int rc = stream.readByte();

		switch (rc)
		{
			case '{':
				int length = (int)stream.readSignedInt();

				if (stream.readUnsignedShort() != 1)
					throw new DwfException("SetColorMapOpCode : expected extended opcode '1'");

				colorMap = new DwfColorMap();
				colorMap.readColorsCompact(stream);
	    
				if ((rc = stream.readByte()) != '}')
					throw new DwfException("SetColorMapOpCode : expected '}'");
				break;

			case '(':
				stream.expect("ColorMap");
				colorMap = new DwfColorMap();
				colorMap.readColorsWithCount(stream);
				stream.expectCloseParen();
				break;

			default:
				throw new DwfException("SetColorMapOpCode : unexpected token '" + (char)rc + "'");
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

	public void write(DwfWriter writer,int version) throws DwfException{
		if (colorMap != null)
		{    
			switch (version)
			{
				case 0:
					writer.writeTokenHeader("ColorMap");
					colorMap.writeColors(writer);
					writer.writeByte(')');
					break;

				case 1:
					writer.writeByte('{');
					writer.writeInt(3 + colorMap.getColorCount() * 4 + 1);
					writer.writeUnsignedShort(1);
					colorMap.writeColorsCompact(writer);
					writer.writeByte('}');
					break;
			}
		}
	}

	/**
	 *  Renders the ColorMap using the given RenderContext.
	 * 
	 *  @param  context
	 *          Renderer context to be used.
	 *           
	 */

	public void render(RenderContext context){
		if (colorMap != null)
		{
			Color [] colors = new Color[colorMap.getColorCount()];
			DwfColor [] dwfColors = colorMap.getColors();

			for (int i = 0; i < colors.length;++i)
			{
				colors[i] = dwfColors[i].toColor();
			}

			context.colorMap = new ColorMap(colors);
		}
	}

	/**
	 *  Returns a String that represents the value of this object.
	 *  
	 *  @return String
	 *          a String representation of this object.
	 */

	public String toString(){
		return "SetColorMapOpCode : [ColorMap = " + colorMap + " ]";
	}

	/**
	 *  Returns the token strings handled by this SetColorMapOpCode object.
	 * 
	 *  @return An array of string containing the token strings.
	 */
	public static String [] getTokens(){
		return new String[] {"ColorMap"};
	}

	/**
	 *  Returns the extended binary opcodes supported by this SetColorMapOpCode object.
	 * 
	 *  @return An array of integers containing the extendend binary opcodes.
	 */

	public static int [] getExtendedBinaryOpCodes(){
		return new int[] {1};
	}
}
