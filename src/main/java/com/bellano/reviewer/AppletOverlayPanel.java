package com.bellano.reviewer;

import com.bellano.util.ComponentRegistry;

import java.applet.Applet;

/**Bottom overlay panel that disables the info viewer applet while it is shown.*/
public class AppletOverlayPanel extends BottomOverlayPanel {

	/**Creates a new <b>AppletOverlayPanel</b> instance with specified owner viewer.*/
	public AppletOverlayPanel(JDocumentViewer viewer) {
		super(viewer);
	}

	/*@override*/
	public void showOverlay() {
		super.showOverlay();
		// The info viewer applet is disabled after the base class has disabled the viewer panels.
		// hideOverlay re-enables both in the reverse order.
		setAppletEnabled("com.bellano.reviewer.JInfoViewer", false);
	}

	/*@override*/
	public void hideOverlay() {
		super.hideOverlay();
		setAppletEnabled("com.bellano.reviewer.JInfoViewer", true);
	}

	/**Sets whether the applet identified by the specified code name
	 * should be enabled.*/
	private void setAppletEnabled(String code, boolean enabled) {
		// If no applet is registered under this code name, nothing happens.
		Applet applet = ComponentRegistry.lookup(code);
		if (applet != null) {
			applet.setEnabled(enabled);
			// invalidate and repaint make the changed enabled state show.
			applet.invalidate();
			applet.repaint();
		}
	}
}
