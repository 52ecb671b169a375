package com.bellano.redline;

import com.bellano.dwf.DrawingViewer;
import com.bellano.dwf.DwfRectangle;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This custom component displays the red-line layer of
 * a DWF document.
 *
 * If the component is unable to connect to the red-line
 * layer of the document then the red-line component
 * simply won't do anything at all.
 *
 * You should use this class along with an DrawingViewer
 * component to allow the user to actually edit (and/or view)
 * the redline data.
 *
 * @see com.bellano.dwf.DrawingViewer
 */
public class RedlinePanel extends JComponent {

    /**
     * The pane that containes the dwf file being displayed.
     */
    protected DrawingViewer pane;

    /**
     * The document whose red-line layer is being edited.
     */
    protected RedLineLoader document;

    /**
     * The red-line layer to be edited.
     */
    protected RedlineLayer layer;

    /**
     * Creates a new component that is associated with a
     * graisoft redline dwf file.
     *
     * @param pane Dwf pane that holds the vector graphics
     *             to be edited.
     *
     * @throws IllegalArgumentException The pane parameter was null.
     */
    public RedlinePanel(DrawingViewer pane) {
        if (pane == null)
            throw new IllegalArgumentException("Invalid DWF pane.");

        this.pane = pane;
        // Keeps document and layer in step with the pane's "document" property.
        this.pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("document")) {
                    // Old values are captured before the fields are overwritten so the change
                    // events can report them.
                    final RedLineLoader oldDoc = document;
                    final RedlineLayer oldLayer = layer;
                    // Any value that is not a RedLineLoader, including null, clears both fields,
                    // and nothing is painted afterwards.
                    if (event.getNewValue() instanceof RedLineLoader) {
                        document = (RedLineLoader) event.getNewValue();
                        layer = document.getRedLineLayer();
                    } else {
                        document = null;
                        layer = null;
                    }
                    // The document event is fired before the layer event. Swing suppresses either
                    // one when the old and new values are equal and non-null.
                    fireDocumentChange("document", oldDoc, document);
                    fireLayerChange("redline-layer", oldLayer, layer);
                    // Repaints whenever either layer is null, even when both are, and otherwise
                    // only when the layer actually changed.
                    if (layer == null || oldLayer == null || !layer.equals(oldLayer))
                        repaint();
                } else if (event.getPropertyName().equals("drawing-bounds")) {
                    // nothing to do
                } else if (event.getPropertyName().equals("view-bounds")) {
                    // Shape screen positions depend on the viewport, so any change of view needs a
                    // repaint.
                    repaint();
                }
            }
        });
        // Only the shapes are drawn, so the component must stay transparent for the drawing
        // underneath to show through.
        setOpaque(false);
    }

    /**
     * The red-line layer (if any) being displayed by this
     * component.
     * @return The red-line layer of the dwf document (or null
     *         if the document or red-line layer doesn't exist).
     */
    public RedlineLayer getLayer() {
        return this.layer;
    }

    /**
     * Causes the redline component to refresh its image.
     */
    public void refresh() {
        repaint();
    }

    /**
     * Draw the red-line layer into the given graphics context.
     *
     * @param g The graphics context.
     * @param drawingRegion The pixel dimensions of the view.
     */
    public void drawLayer(Graphics g, Rectangle drawingRegion)
    {
        if (this.layer == null)
            return;

        DwfRectangle viewport = this.pane.getViewBounds();
        // Zoom comes from the region width here, not from the pane. 800 pixels over a 400-unit
        // viewport gives 2. Height is assumed to scale the same way.
        double zoom = (double)drawingRegion.width / (double)viewport.getWidth();

        if (this.layer.isVisible()) {
            // Getting shape collection
            Vector shapes = this.layer.getShapes();

            if (shapes != null) {
                // g must be a Graphics2D, or the cast throws ClassCastException.
                Graphics2D g2d = (Graphics2D)g;

                // This overwrites the clip and stroke of the caller's graphics context and does
                // not restore them.
                g2d.setClip(drawingRegion);
                g2d.setStroke(new BasicStroke());
                for (int i = 0; i < shapes.size(); ++i)  {
                    ((RedLineShape)shapes.elementAt(i)).paint(g2d, viewport, drawingRegion, zoom);
                }
            }
        }
    }

    /**
     * The size the redline layer must have in order to be displayed
     * without scalling.
     *
     * @return The size required to display the component without scaling.
     */
    public Dimension getMinimumSize() { return new Dimension(40, 30); }

    /**
     * The default size this component would like to have.
     *
     * @return The default dimensions of the drawing area.
     */
    public Dimension getPreferredSize() { return new Dimension(120,90); }

    /**
     * Re-implemented from #JComponent to draw the red-line layer into the
     * drawing area.
     * @param g The graphics context.
     */
    public void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - (insets.left + insets.right);
        // Insets are subtracted so the shapes stay inside any border.
        int h = getHeight() - (insets.top + insets.bottom);

        if (this.layer != null)
          paintLayer(g, x, y, w, h);
    }

    /**
     * Paints the redline layer. This method is a worker routine for
     * paintComponent() method.
     * @param g The graphics context for drawing.
     * @param xOffset The X offset of the drawing area
     * @param yOffset The Y offset of the drawing area
     * @param width The width of the drawing area
     * @param height The height of the drawing area
     */
    protected void paintLayer(Graphics g, int xOffset, int yOffset, int width, int height) {
        double zoom = this.pane.getZoom();
        // The layer keeps this zoom, and shape hit tests divide their tolerances by it. Hit
        // testing therefore uses the zoom of the most recent paint, even when the layer is hidden.
        this.layer.setZoom(zoom);

        if (this.layer.isVisible()) {
            // Get shape collection
            Vector items = this.layer.getShapes();

            if (items != null) {
                final DwfRectangle viewport = this.pane.getViewBounds();
                final Rectangle display = new Rectangle(xOffset, yOffset, width, height);

                // Paint shapes
                for (int i = 0; i < items.size(); ++i)  {
                    ((RedLineShape)items.elementAt(i)).paint( g, viewport, display, zoom );
                }
            }
        }
    }

    /**
     * Fires a propery change event for the associated documents.
     * @param name The name of the property that changed
     * @param oldValue The old value of the document
     * @param newValue The new value of the document
     */
    private void fireDocumentChange(String name, Object oldValue, Object newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Fires a propery change event for the redline layers.
     * @param name The name of the property that changed
     * @param oldValue The old value of the layer
     * @param newValue The new value of the layer
     */
    private void fireLayerChange(String name, Object oldValue, Object newValue) {
        firePropertyChange(name, oldValue, newValue);
    }
}
