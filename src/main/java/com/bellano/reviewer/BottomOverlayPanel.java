package com.bellano.reviewer;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**Represents a panel overlaying the bottom area of the viewer applet.*/
public class BottomOverlayPanel extends JPanel {

	/**The containing document viewer.*/
	protected JDocumentViewer viewer;

	/**Creates a new <b>BottomOverlayPanel</b> instance with specified owner viewer.*/
	public BottomOverlayPanel(JDocumentViewer viewer) {
		if (viewer == null) throw new IllegalArgumentException("Invalid document viewer applet.");
		this.viewer = viewer;
		setBorder(BorderFactory.createRaisedBevelBorder());
		setVisible(false);
	}

	/**Shows the overlay.*/
	public void showOverlay() {
		setOverlayVisible(true);
	}

	/**Hides the overlay.*/
	public void hideOverlay() {
		setOverlayVisible(false);
	}

	/**Shows or hides the overlay.*/
	public void setOverlayVisible(boolean visible) {
		// Calls with the current state do nothing, so the viewer panels are never toggled twice.
		if (isVisible() != visible) {
			// Viewer panels are disabled when the overlay appears and re-enabled when it hides,
			// before it is added to or removed from the overlay pane.
			syncViewerPanel(!visible);
			setVisible(visible);
			if (visible) {
				positionAtBottom();
				viewer.getOverlayPane().add(this, JLayeredPane.MODAL_LAYER);
			}
			else {
				viewer.getOverlayPane().remove(this);
			}
			revalidate();
			repaint();
		}
	}

	/*@override*/
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// The height is at least 100 pixels even if the contents prefer less.
		if (dim.height < 100) dim.height = 100;
		return dim;
	}

	/**Enables the viewer panels when <b>true</b> is passed and disables them otherwise;
	 * the overlay passes <b>false</b> when it is made visible.*/
	private void syncViewerPanel(boolean enabled) {
		if (enabled) {
			// Each branch changes the viewer panels only when their state differs from the
			// requested one.
			if (!viewer.isTabsEnabled()) viewer.setPanelsEnabled(true);
		}
		else {
			if (viewer.isTabsEnabled()) viewer.setPanelsEnabled(false);
		}
	}

	/**Repositions the overlay to the bottom of the viewer.*/
	private void positionAtBottom() {

		Dimension size = getPreferredSize();
		Dimension parentSize = viewer.getOverlayPane().getSize();
		// The overlay spans the full pane width with its bottom edge aligned. For example, in a
		// pane 600 high with preferred height 100, y is 500.
		setBounds(0, parentSize.height-size.height, parentSize.width, size.height);
	}
}
