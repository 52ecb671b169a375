package com.bellano.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;

/**
 * <code>InsetLayeredPane</code> extends <code>JLayeredPane</code> by automatic 
 * maintenance of the size of its components, should the setter methods be used
 * for changing the size of the pane itself: every component gets the pane's
 * bounds less its insets.
 * 
 */
public class InsetLayeredPane extends JLayeredPane {
	/**
	 * @see javax.swing.JLayeredPane#setSize(java.awt.Dimension)
	 */
	public void setSize(Dimension d) {
		// Both setSize overloads and setBounds(Rectangle) route to setBounds(int, int, int, int)
		// so children are always resized.
		setBounds(getX(), getY(), d.width, d.height);
	}

	/**
	 * @see javax.swing.JLayeredPane#setSize(int, int)
	 */
	public void setSize(int width, int height) {
		setBounds(getX(), getY(), width, height);
	}

	/**
	 * @see javax.swing.JLayeredPane#setBounds(java.awt.Rectangle)
	 */
	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	/**
	 * @see javax.swing.JLayeredPane#setBounds(int, int, int, int)
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		Insets insets = getInsets();

		// Child bounds are relative to the pane, so the origin is the insets, not x and y. A 200 x
		// 100 pane with 5 pixel insets gives each child (5, 5, 190, 90).
		int x1 = insets.left;
		int y1 = insets.top;
		int width = w - (insets.left + insets.right);
		int height = h - (insets.top + insets.bottom);

		for (int i = 0, n = getComponentCount(); i < n; i++) {
			getComponent(i).setBounds(x1, y1, width, height);
		}
	}
}
