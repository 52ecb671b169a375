package com.bellano.dwf;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

/**
 * Scaled fontmetrics.
 * 
 */

public class ScaledFontMetrics extends FontMetrics {
	// ************************************************************
	// Fields
	// ************************************************************

	// Instance fields
	private double		scale;
	private FontMetrics	metrics;

	// ************************************************************
	// Constructor
	// ************************************************************

	/**
	 *  Creates a new object with the given font, fontMetric and a scale factor.
	 *  
	 *  @param  font
	 *          The font to be used.
	 *          
	 *  @param  metrics
	 *          The fontMetrics that should be scaled.
	 *          
	 *  @param scale
	 *          The factor of the scale.
	 */
	private ScaledFontMetrics(Font font, FontMetrics metrics, double scale) {
		super(font);
		this.metrics = metrics;
		this.scale	 = scale;
	}

	// ************************************************************
	// Methods
	// ************************************************************

	/**
	 *  Returns the total advance width for showing the specified array of bytes in
	 *  this FontMetrics object.
	 *  
	 *  @param  data
	 *          The byte array to use for measuring.
	 *  @param  off
	 *          The starting offset of the data.
	 *  @param  len
	 * 			The number of bytes in the array to use for measuring.
	 * 
	 *	@return The total advance width.
	 */

	public int bytesWidth(byte [] data, int off, int len){
		return (int)(scale * metrics.bytesWidth(data, off, len));
	}
	
	/**
	 *  Returns the total advance width for showing the specified array of characters
	 *  in this FontMetrics object.
	 * 
	 *  @param  data
	 *          The char array to use for measuring.
	 *  @param  off
	 *          The starting offset of the data.
	 *  @param  len
	 *          The number of chars in the array to use for measuring.
	 * 	
	 *  @return The total advance width.
	 */

	public int charsWidth(char [] data, int off, int len){
		return (int)(scale * metrics.charsWidth(data, off, len));
	}

	/**
	 * 	Returns the advance width of the specified character in this Font.
	 * 
	 *  @param  ch
	 *          The char to be measured.
	 * 
	 *  @return The advance width of char.
	 */


	public int charWidth(char ch){
		return (int)(scale * metrics.charWidth(ch));
	}

	/**
	 *  Returns the advance width of the specified character in this Font. The width
	 *  is returned for the concrete subclass of the Font which this FontMetrics
	 *  object describes.
	 * @param cp
	 *        The character to to be measured.
	 *        
	 * @return The advance width of char.
	 */

	public int charWidth(int cp){
		return (int)(scale * metrics.charWidth(cp));
	}

	/**
	 *  Determines the ascent of the Font which the glyphs will reach.
	 * 
	 *  @return The ascent of the font.
	 */


	public int getAscent(){
		return (int)(scale * metrics.getAscent());
	}

	/**
	 * 	Determines the descent of the Font reach below the baseline.
	 * 
	 *  @return The descent of the font.
	 */

	public int getDescent(){
		return (int)(scale * metrics.getDescent());
	}

	/**
	 *  Gets the Font described by this FontMetrics object.
	 * 
	 *  @return The Font described by this FontMetrics object.
	 */

	public Font getFont(){
		return font;
	}

	/**
	 * 	Gets the standard height of a line of text in this font.
	 * 
	 *  @return The height of the font.
	 */

	public int getHeight(){
		return (int)(scale * metrics.getHeight());
	}

	/**
	 *  Determines the leading of the Font.
	 * 
	 *  @return The leading of the font.
	 */

	public int getLeading(){
		return (int)(scale * metrics.getLeading());
	}

	/**
	 *  Gets the maximum advance width of any character in this Font.
	 * 	
	 *  @return The maximum advance width.
	 */

	public int getMaxAdvance(){
		return (int)(scale * metrics.getMaxAdvance());
	}

	/**
	 *  Determines the maximum ascent of the Font.
	 * 
	 *  @return The maximum ascent of the font.
	 */

	public int getMaxAscent(){
		return (int)(scale * metrics.getMaxAscent());
	}

	/**
	 *  Determines the maximum descent of the Font.
	 * 
	 *  @return The maximum descent of the font.
	 */

	public int getMaxDescent(){
		return (int)(scale * metrics.getMaxDescent());
	}

	/**
	 *  Gets the advance widths of the first 256 characters in the Font.
	 * 
	 *  @return An array with the advance widths of the first 256 characters in the Font.
	 */
	public int[] getWidths(){
		int [] widths = metrics.getWidths();

		for (int i = 0; i < widths.length; i++)
			widths[i] = (int)(scale * widths[i]);

		return widths;
	}

	/**
	 *  Returns the total advance width for showing the specified String in this
	 *  Font.
	 * 
	 *  @param  str
	 *          The String to use for measuring.
	 *  @return The total advance width.
	 */

	public int stringWidth(String str){
		return (str == null) ? 0 : (int)(scale * metrics.stringWidth(str));
	}

	// ************************************************************
	// Static methods
	// ************************************************************

	/**
	 *  Returns the scaled fontmetric for the given Font object.
	 * 
	 *  @param f
	 *         The Font object to be used.
	 *  
	 *  @return ScaledFontMetrics
	 *          The scaled fontmetrics for the given font.
	 */
	public static final ScaledFontMetrics forFont(Font f){
		if (f == null)
			return null;

		if (f.getSize() < 1000)
			return new ScaledFontMetrics(f, Toolkit.getDefaultToolkit().getFontMetrics(f), 1.0);
		else
			return new ScaledFontMetrics(f, Toolkit.getDefaultToolkit().getFontMetrics(new Font(f.getName(), f.getStyle(), 1000)), (double)f.getSize() / 1000.0);
	}
}
