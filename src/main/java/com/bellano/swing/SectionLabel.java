package com.bellano.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
 * A section heading: bold text followed by an etched line to the right edge.
 * 
 */
public class SectionLabel extends JLabel {

	/**
	 * Creates a new <code>SectionLabel</code> instance.
	 * 
	 * @param text
	 *            the heading text
	 */
	public SectionLabel(String text) {
		super(text);
		setFont(getFont().deriveFont(Font.BOLD));
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Insets insets = getInsets();
		// The line starts after the text and a small gap, and runs through the
		// middle of the label's height.
		int x = insets.left + g.getFontMetrics(getFont()).stringWidth(getText() != null ? getText() : "") + 6;
		int y = getHeight() / 2;
		int x2 = getWidth() - insets.right;

		if (x < x2) {
			g.setColor(SystemColor.controlShadow);
			g.drawLine(x, y, x2, y);
			g.setColor(SystemColor.controlLtHighlight);
			g.drawLine(x, y + 1, x2, y + 1);
		}
	}
}
