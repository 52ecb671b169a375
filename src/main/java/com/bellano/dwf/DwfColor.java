package com.bellano.dwf;

import java.awt.Color;

/** This class represents the color used in the DWF specification.
  * A DwfColor can be a truecolor (with channels for red, green, blue and alpha)
  * or a COLORMAP16 or COLORMAP256 color, represented as an index value.
  */

public class DwfColor {

	private int argb;  // Embedded 0xAARRGGBB
	private int index = -1;

	/** Creates a DwfColor from red, green, blue and alpha channels (0-255). */

	public DwfColor(int red, int green, int blue, int alpha) {
		setRgba(red, green, blue, alpha);
	}

	/** Creates a DwfColor from a java.awt.Color. */

	public DwfColor(Color color) {
		if (color == null)
			throw new IllegalArgumentException("color == null");
		setRgba(color.getRed(), color.getGreen(), color.getBlue(), 0xFF);
	}

	/** Creates a DwfColor with index color. */

	public DwfColor(int index) {
		setIndex(index);
	}

	/** Creates a DwfColor from a packed value. */

	public DwfColor(long packed) {
		index = -1;
		argb = (int)packed;
	}

	/** Returns whether this DwfColor uses COLORMAP. */

	public boolean isIndexed() {
		return (index != -1);
	}

	/** Returns whether this DwfColor uses rgba. */

	public boolean isRgba() {
		return (index == -1);
	}

	/** Returns the DwfColor's RGBA values. */

	public int getRed()   { return (argb >> 16) & 0xFF; }
	public int getGreen() { return (argb >>  8) & 0xFF; }
	public int getBlue()  { return (argb      ) & 0xFF; }
	public int getAlpha() { return (argb >> 24) & 0xFF;  }

	/** Sets the color values to red, green, blue, and alpha. In rgba mode. */

	public void setRgba(int red, int green, int blue, int alpha) {
		index = -1;
		argb  = ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
	}

	/** Returns the DwfColor's index value. */

	public int getIndex() {
		return index;
	}

	/** Sets the color value to be index. In indexed mode. */

	public void setIndex(int index) {
		if (index < 0)
			throw new IllegalArgumentException("Invalid color index.");
		this.index = index;
	}

	/** Returns the packed 0xAARRGGBB value as a long. */

	public long getPacked() {
		return argb & 0xFFFFFFFFL;
	}

	/** Creates a java.awt.Color from this DwfColor. */

	public Color toColor() {
		return new Color(argb);
	}

	/** Parses a DWF color from the stream. After white space(s) the color appears
	  * either as a single integer index or as four comma separated integers
	  * representing rgba.
	  * <pre>
	  * <color> ::= <int-val>
	  *           | <int-val> , <int-val> , <int-val> , <int-val>
	  * </pre>
	  */

	public void parse(DwfInputStream stream) throws DwfException {

		if (stream.skipWhitespace() == 0)
			throw new DwfException("DWFColor : expected white space(s)");

		int value0 = stream.readInt();
		int n      = stream.readByte();
		if (n == ',') {
			// S_Colorx color version rgba
			int red = value0;
			int green = stream.readInt();
			if (stream.readByte() != ',')
				throw new DwfException("DWFColor : expected ','");
			int blue = stream.readInt();
			if (stream.readByte() != ',')
				throw new DwfException("DWFColor : expected ','");
			int alpha = stream.readInt();
			stream.skipWhitespace();
			setRgba(red, green, blue, alpha);
		} else {
			stream.unreadByte(n);
			stream.skipWhitespace();
			index     = value0;
		}
	}

	/** Writes the value of this color. */

	public void writeValue(DwfWriter stream) throws DwfException {
		if (index != -1) {
			stream.writeByte(' ');
			stream.writeIntegerText(index);
		} else {
			stream.writeByte(' ');
			stream.writeIntegerText(getRed());
			stream.writeByte(',');
			stream.writeIntegerText(getGreen());
			stream.writeByte(',');
			stream.writeIntegerText(getBlue());
			stream.writeByte(',');
			stream.writeIntegerText(getAlpha());
		}
	}

	/** Writes this color in binary. */

	public void writeBinary(DwfWriter stream) throws DwfException {
		if (index != -1) {
			stream.writeByte(index);
		} else {
			stream.writeByte(getRed());
			stream.writeByte(getGreen());
			stream.writeByte(getBlue());
			stream.writeByte(getAlpha());
		}
	}

	/** Returns a textual description of the color. */

	public String toString() {
		if (index != -1) {
			return "Color [index = " + index + " ]";
		} else {
			return "Color [R = " + getRed() + " G = " + getGreen() + " B = " + getBlue() + " A = " + getAlpha() + " ]";
		}
	}

	/** Reads an RGBA color from an ASCII stream. */

	public static DwfColor readRgba(DwfInputStream stream) throws DwfException {

		if (stream.skipWhitespace() == 0)
			throw new DwfException("readRGBAAscii : expected white space(s)");
		int red = stream.readInt();
		if (stream.readByte() != ',')
			throw new DwfException("readRGBAAscii : expected ','");
		int green = stream.readInt();
		if (stream.readByte() != ',')
			throw new DwfException("readRGBAAscii : expected ','");
		int blue = stream.readInt();
		if (stream.readByte() != ',')
			throw new DwfException("readRGBAAscii : expected ','");
		int alpha = stream.readInt();
		return new DwfColor(red, green, blue, alpha);
	}

	/** Writes an RGBA color to an ASCII stream. */

	public static void writeRgbaAscii(DwfWriter stream, DwfColor value) throws DwfException {
		stream.writeByte(' ');
		stream.writeIntegerText(value.getRed());
		stream.writeByte(',');
		stream.writeIntegerText(value.getGreen());
		stream.writeByte(',');
		stream.writeIntegerText(value.getBlue());
		stream.writeByte(',');
		stream.writeIntegerText(value.getAlpha());
	}
}
