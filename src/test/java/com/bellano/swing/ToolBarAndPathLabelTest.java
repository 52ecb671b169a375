package com.bellano.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.Test;

/**
 * The document panel's tool bar and the info viewer's path label, used the way those panels use
 * them.
 */
public class ToolBarAndPathLabelTest {
	/** Disabled twice and enabled, the tool bar enables again what was enabled before. */
	@Test
	public void toolBarDisabledTwiceEnablesItsButtonsAgain() {
		KeyedToolBar toolBar = new KeyedToolBar();
		JButton zoom = toolBar.addButton(null, "Zoom in", 1);
		JButton save = toolBar.addButton(null, "Save", 2);
		toolBar.setButtonEnabled(2, false);
		toolBar.setEnabled(false);
		toolBar.setEnabled(false);
		toolBar.setEnabled(true);
		assertTrue(zoom.isEnabled());
		assertFalse(save.isEnabled());
	}

	/** A label narrower than the ellipsis paints what of it fits. */
	@Test
	public void labelNarrowerThanTheEllipsisPaintsIt() {
		PathLabel label = label();
		label.setPath(new String[] { "Pictures and pages", "Site photo" });
		BufferedImage shown = paint(label, 12);
		int text = 0;
		for (int y = 0; y < shown.getHeight(); y++)
			for (int x = 0; x < 12; x++)
				if (shown.getRGB(x, y) != Color.white.getRGB())
					text++;
		assertTrue(text > 0);
	}

	/** A disabled label paints an icon that is no image icon as it is. */
	@Test
	public void disabledLabelPaintsAnIconThatIsNoImageIcon() {
		PathLabel label = label();
		label.setIcon(new ImageIcon(square(Color.red)));
		label.setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(Color.blue);
				g.fillRect(x, y, 16, 16);
			}

			public int getIconWidth() {
				return 16;
			}

			public int getIconHeight() {
				return 16;
			}
		});
		label.setEnabled(false);
		BufferedImage shown = paint(label, label.getPreferredSize().width);
		assertEquals(Color.blue.getRGB(), shown.getRGB(5 + 8, shown.getHeight() / 2));
	}

	/** A label without an icon, at its preferred size, shows its whole path. */
	@Test
	public void labelWithoutIconShowsItsWholePathAtItsPreferredSize() {
		PathLabel label = label();
		label.setPath(new String[] { "Drawings", "Ground floor plan" });
		int width = label.getPreferredSize().width;
		BufferedImage fitting = paint(label, width);
		BufferedImage wider = paint(label, width + 100);
		for (int y = 0; y < fitting.getHeight(); y++)
			for (int x = 0; x < width - 5; x++)
				assertEquals(x + ", " + y, wider.getRGB(x, y), fitting.getRGB(x, y));
	}

	// A label with the font and colours set, as the info viewer's label gets them
	private static PathLabel label() {
		PathLabel label = new PathLabel(" > ");
		label.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		label.setBackground(Color.white);
		label.setForeground(Color.black);
		return label;
	}

	private static BufferedImage square(Color color) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 16, 16);
		return image;
	}

	private static BufferedImage paint(PathLabel label, int width) {
		Dimension size = label.getPreferredSize();
		label.setSize(width, size.height);
		BufferedImage shown = new BufferedImage(width, size.height, BufferedImage.TYPE_INT_RGB);
		label.paint(shown.getGraphics());
		return shown;
	}
}
