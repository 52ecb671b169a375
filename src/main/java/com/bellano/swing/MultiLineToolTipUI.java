package com.bellano.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ToolTipUI;

/**
 * <code>MultiLineToolTipUI</code> paints multi-line tool tips.
 * 
 */
public class MultiLineToolTipUI extends ToolTipUI {
	/** The sole instance. */
	private static MultiLineToolTipUI instance = new MultiLineToolTipUI();

	/**
	 * Creates a new <code>MultiLineToolTipUI</code> instance.
	 */
	private MultiLineToolTipUI() {
		// Stateless, so one instance serves every tool tip.
		super();
	}

	/**
	 * Returns the sole instance as the requested delegate.
	 * 
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c) {
		// Ignores c and always returns the shared instance.
		return instance;
	}

	/**
	 * Installs default properties.
	 * 
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c) {
		// Colors, font and border come from the look and feel's ToolTip.* defaults.
		LookAndFeel.installColorsAndFont(c, "ToolTip.background",
				"ToolTip.foreground", "ToolTip.font");
		LookAndFeel.installBorder(c, "ToolTip.border");
	}

	/**
	 * Uninstalls the component's border.
	 * 
	 * @see javax.swing.plaf.ComponentUI#uninstallUI(javax.swing.JComponent)
	 */
	public void uninstallUI(JComponent c) {
		// Colors and font are left on the component; only the border is removed.
		LookAndFeel.uninstallBorder(c);
	}

	/**
	 * Calculates minimum size.
	 * 
	 * @see javax.swing.plaf.ComponentUI#getMinimumSize(javax.swing.JComponent)
	 */
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	/**
	 * Calculates preferred size.
	 * 
	 * @see javax.swing.plaf.ComponentUI#getPreferredSize(javax.swing.JComponent)
	 */
	public Dimension getPreferredSize(JComponent c) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics metrics = toolkit.getFontMetrics(c.getFont());
		String tipText = ((JToolTip) c).getTipText();

		if (tipText == null) {
			tipText = "";
		}

		// Must split the same way as paint so size and drawn lines agree.
		String[] tokens = splitLines(tipText);
		Insets insets = c.getInsets();

		int width;
		int textWidth = 0;

		for (int i = 0; i < tokens.length; i++) {
			textWidth = Math.max(textWidth, metrics.stringWidth(tokens[i]));
		}

		// The 6 is the 3 pixel left margin paint uses plus the same on the right.
		width = textWidth + insets.left + insets.right + 6;

		// Leading appears only between lines: 3 lines of height 15 with leading 2 give 3 * 15 + 2
		// * 2 = 49 before insets.
		int height = tokens.length * metrics.getHeight()
				+ (tokens.length - 1) * metrics.getLeading() + insets.top
				+ insets.bottom;

		return new Dimension(width, height);
	}

	/**
	 * Calculates maximum size.
	 * 
	 * @see javax.swing.plaf.ComponentUI#getMaximumSize(javax.swing.JComponent)
	 */
	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}

	/**
	 * Paints specified multi-line tool tip.
	 * 
	 * @param c
	 *            Tool tip to be painted
	 * 
	 * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics,
	 *      javax.swing.JComponent)
	 */
	public void paint(Graphics g, JComponent c) {
		Font font = c.getFont();
		FontMetrics metrics = Toolkit.getDefaultToolkit()
				.getFontMetrics(font);
		Dimension size = c.getSize();
		Insets insets = c.getInsets();
		String tipText = ((JToolTip) c).getTipText();

		if (tipText == null) {
			tipText = "";
		}

		// fill in background

		if (c.isOpaque()) {
			// Background is filled only when opaque; MultiLineToolTip sets itself opaque.
			g.setColor(c.getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}

		String[] tokens = splitLines(tipText);

		g.setColor(c.getForeground());
		g.setFont(font);

		// Matches the 3 pixel margin counted in getPreferredSize.
		int x = insets.left + 3; // left margin
		int y = insets.top + metrics.getAscent();

		// Same per-line step as getPreferredSize: line height plus leading.
		int lineHeight = metrics.getHeight() + metrics.getLeading();

		for (int i = 0; i < tokens.length; i++, y += lineHeight) {
			g.drawString(tokens[i], x, y);
		}
	}

	// Private Methods

	/**
	 * An array version of <code>StringTokenizer</code>.
	 * 
	 * @param s
	 *            string to tokenize; cannot be <code>null</code>
	 * @return an array of tokens; never null
	 */
	private final static String[] splitLines(String s) {
		// StringTokenizer skips empty tokens, so "a\n\nb" gives two lines and blank lines are
		// dropped; an empty string gives no lines.
		StringTokenizer tokenizer = new StringTokenizer(s, "\n");

		String[] lines = new String[tokenizer.countTokens()];

		for (int i = 0; tokenizer.hasMoreTokens(); i++) {
			lines[i] = tokenizer.nextToken();
		}

		return lines;
	}
}
