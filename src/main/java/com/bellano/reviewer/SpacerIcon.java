package com.bellano.reviewer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**Implements an <b>Icon</b> which displays nothing, but enforces
 * specific width and height to the context component.*/
class SpacerIcon implements Icon {

	/**Icon width.*/
	private int width;
	/**Icon height.*/
	private int height;

	/**Creates a new <b>SpacerIcon</b> instance with specified gap width and height.*/
	public SpacerIcon(int width, int height) {
		// No validation is done. The icon only reserves width by height pixels in the component
		// layout, and paintIcon draws nothing.
		this.width = width;
		this.height = height;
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
	}
}
