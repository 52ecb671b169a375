package com.bellano.reviewer;

import com.bellano.util.ComponentRegistry;

import java.applet.Applet;

/**
 * Overlay panel that disables the catalog and info viewers while the overlay
 * is shown and enables them again when it is hidden.
 */
public class ViewerPanelsController extends BottomOverlayPanel {

    public ViewerPanelsController(JDocumentViewer owner) {
        super(owner);
    }

    /**
     * The viewers are looked up by class name, so a viewer that is not registered, for example a
     * stopped one, is skipped.
     */
    public void showOverlay() {
        super.showOverlay();
        setViewerEnabled("com.bellano.reviewer.JCatalogViewer", false);
        setViewerEnabled("com.bellano.reviewer.JInfoViewer", false);
    }

    public void hideOverlay() {
        super.hideOverlay();
        setViewerEnabled("com.bellano.reviewer.JCatalogViewer", true);
        setViewerEnabled("com.bellano.reviewer.JInfoViewer", true);
    }

    private void setViewerEnabled(String name, boolean enabled) {
        Applet applet;

        if ((applet = ComponentRegistry.lookup(name)) != null) {
            applet.setEnabled(enabled);
            // The viewer is invalidated and repainted so the new enabled state shows at once.
            applet.invalidate();
            applet.repaint();
        }
    }
}
