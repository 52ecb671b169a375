package com.bellano.reviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**Implements an <b>Icon</b> which is filled with certain <b>Color</b>.*/
public class ColorSwatchIcon implements Icon {

	/**Tile width.*/
	private int width;
	/**Tile height.*/
	private int height;
	/**Fill color.*/
	private Color fillColor;
	/**Border color.*/
	private Color borderColor;

	/**Creates a new <b>ColorSwatchIcon</b> instance with specified icon size, fill color and border color.*/
	public ColorSwatchIcon(int width, int height, Color fillColor, Color borderColor) {
		// Size and fill color are required, but a null border color is allowed and means no
		// outline is drawn.
		if (width <= 0) throw new IllegalArgumentException("Invalid icon width.");
		if (height <= 0) throw new IllegalArgumentException("Invalid icon height.");
		if (fillColor == null) throw new IllegalArgumentException("Invalid color.");
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.borderColor = borderColor;
	}

	/*@override*/
	public int getIconWidth() {
		return width;
	}

	/*@override*/
	public int getIconHeight() {
		return height;
	}

	/*@override*/
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);
		if (borderColor != null) {
			g.setColor(borderColor);
			// drawRect outlines width+1 by height+1 pixels, so the border reaches one pixel past
			// the filled area on the right and bottom.
			g.drawRect(x, y, width, height);
		}
	}
}
