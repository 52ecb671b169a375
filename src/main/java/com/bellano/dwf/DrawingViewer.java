/*
 * Shows a DWF document as a Swing component by mapping drawing units to pixels through a view
 * position (the view's lower-left corner in drawing units) and a scale in drawing units per pixel.
 * Drawing bounds are the document bounds padded to the component's aspect ratio, and view bounds
 * follow from position, scale and component size. Setters, resizes and document events recompute
 * these bounds and fire property changes. Painting renders every op code into a back buffer that
 * is reused until it is invalidated or too small, then copied to the screen.
 */
package com.bellano.dwf;

import com.bellano.dwf.event.DocumentEvent;
import com.bellano.dwf.event.DocumentListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

public class DrawingViewer extends JComponent implements DocumentListener
{
    private static final Dimension MIN_VIEW_SIZE = new Dimension(25, 25);

    protected OpCodeFactory     document;
    /**
     * Document bounds padded to the component's aspect ratio; after a resize or a document change
     * they are also widened to contain viewBounds, and they are null without a document.
     */
    protected DwfRectangle      drawingBounds;
    /**
     * Drawing-unit coordinates of the view's lower-left corner; getViewPosition hands out this
     * same instance, and setViewBounds and updateViewBounds change it in place.
     */
    protected Point             viewPosition = new Point(0, 0);
    /**
     * Drawing units per pixel; getZoom returns its inverse.
     */
    protected double            scale = 1;
    protected DwfRectangle      viewBounds;
    /**
     * Set when setViewBounds runs before any buffer exists, so that the first paint's
     * updateViewBounds keeps that view instead of refitting the whole drawing.
     */
    protected boolean           viewBoundsSet;
    protected BufferedImage     backBuffer;
    /**
     * bufferValid and bufferBounds together let paintComponent decide whether the buffer can be
     * reused; invalidateBuffer clears both.
     */
    protected boolean           bufferValid;
    protected Rectangle         bufferBounds = new Rectangle(0, 0, 0, 0);

    public DrawingViewer()
    {
        this(null);
    }

    public DrawingViewer(OpCodeFactory document)
    {
        setBackground(Color.white);
        setOpaque(true);
        setDocument(document);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }

    public OpCodeFactory getDocument()
    {
        return document;
    }

    /**
     * An equal document counts as unchanged, so the reset, the listener swap and the repaint are
     * skipped; a real change refreshes the background, drops the buffer, recomputes both bounds
     * and moves this listener from the old document to the new one.
     */
    public void setDocument(OpCodeFactory document)
    {
        OpCodeFactory oldDocument = this.document;
        this.document = document;
        boolean changed = true;
        if (this.document != null && oldDocument != null)
        {
            if (this.document.equals(oldDocument))
            {
                changed = false;
            }
        }
        if (changed)
        {
            // clearBuffer also clears viewBoundsSet, so updateViewBounds refits the view to the
            // whole new drawing.
            updateBackground();
            clearBuffer();
            resetDrawingBounds();
            updateViewBounds();
        }
        firePropertyChange("document", oldDocument, this.document);
        if (changed)
        {
            if (oldDocument != null)
                oldDocument.removeDocumentListener(this);
            if (this.document != null)
                this.document.addDocumentListener(this);
            revalidate();
            repaint();
        }
    }

    public DwfRectangle getDrawingBounds()
    {
        return drawingBounds;
    }

    public Point getViewPosition()
    {
        return viewPosition;
    }

    /**
     * Moves the view without changing scale; the call is ignored without error when there is no
     * document or when the new position or its far corner (position plus current view width and
     * height) lies outside drawingBounds.
     */
    public void setViewPosition(Point viewPosition)
    {
        if (viewPosition == null)
            throw new IllegalArgumentException("Invalid view position.");
        if (document == null)
            return;
        if (!drawingBounds.contains(viewPosition))
            return;
        if (!drawingBounds.contains(viewPosition.x + (int) viewBounds.getWidth(), viewPosition.y + (int) viewBounds.getHeight()))
            return;
        Insets insets = getInsets();
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
        Point oldViewPosition = this.viewPosition;
        DwfRectangle oldViewBounds = this.viewBounds;
        this.viewPosition = viewPosition;
        // The view bounds are rebuilt from the current component size, so they span scale times
        // width by scale times height drawing units.
        this.viewBounds = new DwfRectangle(this.viewPosition.x, this.viewPosition.y, this.viewPosition.x + (int) (scale * width), this.viewPosition.y + (int) (scale * height));
        firePropertyChange("view-bounds", oldViewBounds, this.viewBounds);
        // The property change is fired in every case, but the buffer is only invalidated when the
        // position really moved.
        if (!viewPosition.equals(oldViewPosition))
        {
            invalidateBuffer();
            revalidate();
            repaint();
        }
    }

    public DwfRectangle getViewBounds()
    {
        return viewBounds;
    }

    /**
     * Zooms to a requested area: requests of 25 units or less in either dimension are ignored, and
     * the rest is clipped to drawingBounds and padded so its aspect matches the component.
     */
    public void setViewBounds(DwfRectangle viewBounds)
    {
        if (viewBounds == null)
            throw new IllegalArgumentException("Invalid view bounds.");
        if (document == null)
            return;
        if (viewBounds.getWidth() <= MIN_VIEW_SIZE.width || viewBounds.getHeight() <= MIN_VIEW_SIZE.height)
            return;
        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
        DwfRectangle intersection = drawingBounds.intersection(viewBounds);
        double wdwRatio = (double) width / intersection.getWidth();
        double hdwRatio = (double) height / intersection.getHeight();
        // For a 200 by 100 pixel area and a 100 by 100 intersection, wdwRatio is 2 and hdwRatio is
        // 1, so inflate receives (200 - 100) / 2 = 50 horizontally.
        if (hdwRatio < wdwRatio)
            intersection.inflate(((int) ((wdwRatio / hdwRatio) * intersection.getWidth()) - (int) intersection.getWidth()) / 2, 0);
        else
            intersection.inflate(0, ((int) ((hdwRatio / wdwRatio) * intersection.getHeight()) - (int) intersection.getHeight()) / 2);
        // If padding pushed the right or top edge past drawingBounds, x1 or y1 is moved back by
        // that overshoot.
        intersection.x1 = (intersection.x2 > drawingBounds.x2) ? intersection.x1 - (intersection.x2 - drawingBounds.x2) : intersection.x1;
        intersection.y1 = (intersection.y2 > drawingBounds.y2) ? intersection.y1 - (intersection.y2 - drawingBounds.y2) : intersection.y1;
        // viewPosition is changed in place, so a Point obtained earlier from getViewPosition
        // changes too.
        viewPosition.x = intersection.x1;
        viewPosition.y = intersection.y1;
        // Scale follows the padded width, and the view bounds below are rebuilt from it, so their
        // height comes from the component height times scale.
        scale = intersection.getWidth() / (double) width;
        DwfRectangle oldViewBounds = this.viewBounds;
        this.viewBounds = new DwfRectangle(viewPosition.x, viewPosition.y, viewPosition.x + (int) (scale * width), viewPosition.y + (int) (scale * height));
        firePropertyChange("view-bounds", oldViewBounds, this.viewBounds);
        // Without this flag, the first paint's updateViewBounds would replace this view with a fit
        // of the whole drawing.
        if (backBuffer == null)
            viewBoundsSet = true;
        invalidateBuffer();
        revalidate();
        repaint();
    }

    /**
     * Pixels per drawing unit; with scale 4 the zoom is 0.25.
     */
    public double getZoom()
    {
        return 1 / scale;
    }

    /**
     * Maps a point in drawing units to component pixels and flips y so that larger drawing y
     * appears higher; with left and top 0, height 200, scale 2 and viewPosition (100,100), the
     * point (150,300) becomes (25,100).
     */
    public Point toDrawingPoint(Point point)
    {
        if (point == null)
            throw new IllegalArgumentException("Invalid point.");
        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
        return new Point(left + (int) ((point.x - viewPosition.x) / scale), top + height - (int) ((point.y - viewPosition.y) / scale));
    }

    /**
     * Maps component pixels back to drawing units and returns null outside the area within the
     * insets; with the same values, pixel (10,50) becomes (100 + 20 + 1, 100 + 2 * 150) =
     * (121,400).
     */
    public Point toComponentPoint(Point point)
    {
        if (point == null)
            throw new IllegalArgumentException("Invalid point.");
        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
        if (left <= point.x && point.x < left + width && top <= point.y && point.y < top + height)
            return new Point(viewPosition.x + (int) (scale * (point.x - left)) + 1, viewPosition.y + (int) (scale * (top + height - point.y)));
        else
            return null;
    }

    public void invalidateView()
    {
        invalidateBuffer();
        repaint();
    }

    /**
     * Renders the whole document into a given pixel rectangle, with the drawing-to-pixel ratio
     * taken from bounds width over view width and output clipped to bounds; viewBounds must
     * already be computed.
     */
    public void drawObjects(Graphics graphics, Rectangle bounds)
    {
        if (document != null)
        {
            double pixToWd = (double) bounds.width / viewBounds.getWidth();
            StrokeGraphics graf = new StrokeGraphics((Graphics2D) graphics);
            RenderContext context = new RenderContext(pixToWd, viewBounds, bounds, graf);
            context.renderMode = 0;
            graf.setClip(bounds);
            Vector operations = document.getOpCodes();
            if (operations != null)
            {
                for (int i = 0; i < operations.size(); i++)
                {
                    OpCode opCode = (OpCode) operations.elementAt(i);
                    // A layer op code sets visibility for every op code after it until the next
                    // one, and a layer number the document doesn't know stays visible.
                    if (opCode instanceof SetLayerOpCode)
                    {
                        var layer = document.getLayer(((SetLayerOpCode) opCode).getLayer());
                        context.layerVisible = (layer == null) ? true : layer.isVisible();
                    }
                    opCode.render(context);
                }
            }
        }
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(40, 30);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(120, 90);
    }

    public void paintComponent(Graphics graphics)
    {
        Insets insets = getInsets();
        int width = getWidth();
        int height = getHeight();
        int x = insets.left;
        int y = insets.top;
        int w = width - (insets.left + insets.right);
        int h = height - (insets.top + insets.bottom);
        // A missing buffer means a first paint or a replaced document, so the bounds are computed
        // here, when the component has its real size.
        if (backBuffer == null)
        {
            resetDrawingBounds();
            updateViewBounds();
        }
        boolean redrawNeeded = false;
        // A redraw is needed when the buffer is missing, invalidated or smaller than the
        // component, or when the last drawn region is narrower or shorter than the component.
        if (backBuffer == null || backBuffer.getWidth() < width || backBuffer.getHeight() < height || !bufferValid || bufferBounds.getWidth() < width || bufferBounds.getHeight() < height)
            redrawNeeded = true;
        if (redrawNeeded)
        {
            // The image is only reallocated when it must grow, and a shrinking component keeps the
            // larger image.
            if (backBuffer == null || backBuffer.getWidth() < width || backBuffer.getHeight() < height)
            {
                if (backBuffer != null)
                    backBuffer.flush();
                backBuffer = (BufferedImage) createImage(width, height);
            }
            Graphics g = backBuffer.getGraphics();
            g.setColor(getBackground());
            // Content sits against the buffer's bottom edge: with a 300-pixel-high buffer and a
            // 200-pixel component, drawing starts 100 rows down, and drawImage below copies from
            // that same offset.
            g.fillRect(x, y + (backBuffer.getHeight() - height), w, h);
            if (document != null)
                paintRegion(g, x, y + (backBuffer.getHeight() - height), w, h);
            g.dispose();
            g.finalize();
            bufferValid = true;
            bufferBounds.setBounds(x, y + (backBuffer.getHeight() - height), w, h);
        }
        graphics.drawImage(backBuffer, x, y, x + w, y + h, x, y + (backBuffer.getHeight() - height), x + w, y + (backBuffer.getHeight() - height) + h, null);
    }

    protected void processComponentEvent(ComponentEvent evt)
    {
        // On resize the drawing bounds are padded for the new aspect ratio while viewPosition and
        // scale stay, so the zoom is kept and the view shows more or less of the drawing; the
        // union keeps the view inside drawingBounds.
        if (evt.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            if (document != null)
            {
                Insets insets = getInsets();
                int w = getWidth() - (insets.left + insets.right);
                int h = getHeight() - (insets.top + insets.bottom);
                DwfRectangle oldDrawingBounds = drawingBounds;
                DwfRectangle oldViewBounds = viewBounds;
                drawingBounds = computeDrawingBounds();
                long drawingWidth = drawingBounds.getWidth();
                long drawingHeight = drawingBounds.getHeight();
                double wdwRatio = (double) w / drawingWidth;
                double hdwRatio = (double) h / drawingHeight;
                if (hdwRatio < wdwRatio)
                    drawingBounds.inflate(((int) ((wdwRatio / hdwRatio) * drawingWidth) - (int) drawingWidth) / 2, 0);
                else
                    drawingBounds.inflate(0, ((int) ((hdwRatio / wdwRatio) * drawingHeight) - (int) drawingHeight) / 2);
                viewBounds = new DwfRectangle(viewPosition.x, viewPosition.y, viewPosition.x + (int) (scale * w), viewPosition.y + (int) (scale * h));
                drawingBounds = drawingBounds.union(viewBounds);
                firePropertyChange("drawing-bounds", oldDrawingBounds, drawingBounds);
                firePropertyChange("view-bounds", oldViewBounds, viewBounds);
            }
        }
        // Every event is passed on, so registered component listeners still receive it.
        super.processComponentEvent(evt);
    }

    /**
     * When the document changes, its bounds may have changed, so drawingBounds are recomputed and
     * padded as on resize and then widened to keep the current view, which stays unchanged, before
     * the buffer is redrawn.
     */
    public void changed(DocumentEvent e)
    {
        Insets insets = getInsets();
        int w = getWidth() - (insets.left + insets.right);
        int h = getHeight() - (insets.top + insets.bottom);
        DwfRectangle oldDrawingBounds = drawingBounds;
        drawingBounds = computeDrawingBounds();
        long drawingWidth = drawingBounds.getWidth();
        long drawingHeight = drawingBounds.getHeight();
        double wdwRatio = (double) w / drawingWidth;
        double hdwRatio = (double) h / drawingHeight;
        if (hdwRatio < wdwRatio)
            drawingBounds.inflate(((int) ((wdwRatio / hdwRatio) * drawingWidth) - (int) drawingWidth) / 2, 0);
        else
            drawingBounds.inflate(0, ((int) ((hdwRatio / wdwRatio) * drawingHeight) - (int) drawingHeight) / 2);
        drawingBounds = drawingBounds.union(viewBounds);
        firePropertyChange("drawing-bounds", oldDrawingBounds, drawingBounds);
        invalidateView();
    }

    /**
     * Only an indexed background is resolved, using the first header colour map whose size covers
     * the index; a non-indexed background, an index out of range, no background op code or no
     * document all yield white.
     */
    private Color getDocumentBackground()
    {
        if (document != null)
        {
            Vector operations = document.getOpCodes();
            for (int i = 0; i < operations.size(); i++)
            {
                if (operations.elementAt(i) instanceof DefineDrawingBackgroundOpCode)
                {
                    DwfColor background = ((DefineDrawingBackgroundOpCode) operations.elementAt(i)).getBackground();
                    Vector headerOpCodes = document.getHeaderOpCodes();
                    if (background.isIndexed())
                    {
                        for (int j = 0; j < headerOpCodes.size(); j++)
                        {
                            if (headerOpCodes.elementAt(j) instanceof SetColorMapOpCode)
                            {
                                DwfColorMap cMap = ((SetColorMapOpCode) headerOpCodes.elementAt(j)).getColorMap();
                                if (background.getIndex() < cMap.getColorCount())
                                    return cMap.getColors()[background.getIndex()].toColor();
                            }
                        }
                    }
                }
            }
        }
        return Color.white;
    }

    private DwfRectangle computeDrawingBounds()
    {
        // A new DwfRectangle is made so the inflate calls act on the viewer's own instance. Without
        // a document this returns null.
        return (document != null) ? new DwfRectangle(document.getBounds()) : null;
    }

    private void resetDrawingBounds()
    {
        if (document != null)
        {
            Insets insets = getInsets();
            int w = getWidth() - (insets.left + insets.right);
            int h = getHeight() - (insets.top + insets.bottom);
            drawingBounds = computeDrawingBounds();
            long drawingWidth = drawingBounds.getWidth();
            long drawingHeight = drawingBounds.getHeight();
            // For a 200 by 100 component and a 1000 by 1000 drawing, wdwRatio is 0.2 and hdwRatio
            // is 0.1, so inflate gets (2 * 1000 - 1000) / 2 = 500 in x.
            double wdwRatio = (double) w / drawingWidth;
            double hdwRatio = (double) h / drawingHeight;
            // Pad the drawing bounds so they match the aspect ratio of the component
            if (hdwRatio < wdwRatio)
                drawingBounds.inflate(((int) ((wdwRatio / hdwRatio) * drawingWidth) - (int) drawingWidth) / 2, 0);
            else
                drawingBounds.inflate(0, ((int) ((hdwRatio / wdwRatio) * drawingHeight) - (int) drawingHeight) / 2);
        }
    }

    private void updateViewBounds()
    {
        if (document != null)
        {
            // A view set explicitly by setViewBounds is kept once and the flag is then cleared;
            // otherwise the view starts at the lower-left of drawingBounds and fits its width to
            // the component, so a padded width of 2000 units in 200 pixels gives scale 10.
            if (!viewBoundsSet)
            {
                Insets insets = getInsets();
                int w = getWidth() - (insets.left + insets.right);
                int h = getHeight() - (insets.top + insets.bottom);
                viewPosition.x = drawingBounds.x1;
                viewPosition.y = drawingBounds.y1;
                scale = (double) drawingBounds.getWidth() / (double) w;
                viewBounds = new DwfRectangle(viewPosition.x, viewPosition.y, viewPosition.x + (int) (scale * w), viewPosition.y + (int) (scale * h));
                firePropertyChange("view-bounds", null, viewBounds);
            }
            viewBoundsSet = false;
        }
    }

    private void updateBackground()
    {
        setBackground(getDocumentBackground());
    }

    private void clearBuffer()
    {
        if (backBuffer != null)
        {
            backBuffer.flush();
            backBuffer = null;
        }
        // Clearing the flag makes the next updateViewBounds refit the view to the whole drawing.
        viewBoundsSet = false;
    }

    private void invalidateBuffer()
    {
        bufferValid = false;
        // An empty bufferBounds is smaller than any non-empty component, so paintComponent's size
        // test also calls for a redraw.
        bufferBounds.setBounds(0, 0, 0, 0);
    }

    /**
     * Paints into the back buffer at 1/scale pixels per drawing unit and handles layer visibility
     * the same way as drawObjects, but sets neither a clip nor a render mode.
     */
    private void paintRegion(Graphics graphics, int x, int y, int w, int h)
    {
        StrokeGraphics graf = new StrokeGraphics((Graphics2D) graphics);
        RenderContext context  = new RenderContext(1 / scale, viewBounds, new Rectangle(x, y, w, h), graf);
        Vector operations = document.getOpCodes();
        if (operations != null)
        {
            for (int i = 0; i < operations.size(); i++)
            {
                OpCode opCode = (OpCode) operations.elementAt(i);
                if (opCode instanceof SetLayerOpCode)
                {
                    var layer = document.getLayer(((SetLayerOpCode) opCode).getLayer());
                    context.layerVisible = (layer == null) ? true : layer.isVisible();
                }
                opCode.render(context);
            }
        }
    }
}
