package com.bellano.image;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The <code>ImageView</code> displays a portion of a {@link LoadableImage}.
 * 
 */
public class ImageView extends JComponent {
	/** minimum view size */
	private static final Dimension minViewSize = new Dimension(4, 4);

	/** currently displayed image */
	protected LoadableImage document;

	/** current image */
	protected Image image;

	/** current image size */
	protected Dimension imageSize;

	/** bounds of the image */
	protected Rectangle imageBounds;

	/** coordinates of the top-left corner of the view */
	protected Point viewPosition = new Point(0, 0);

	/** view scale [1:m] */
	protected double scale = 1d;

	/** view bounds */
	protected Rectangle viewBounds;

	/** image buffer */
	protected BufferedImage buffer;

	/** bounds of the image buffer */
	protected Rectangle bufferBounds = new Rectangle(0, 0, 0, 0);

	/** <code>true</code> if the image is valid in the buffer */
	protected boolean bufferValid;

	/**
	 * Creates a new image view with no image attached.
	 */
	public ImageView() {
		this(null);
	}

	/**
	 * Creates a new image view with the given image.
	 * 
	 * @param document
	 *            image to be attached to the new viewer
	 */
	public ImageView(LoadableImage document) {
		// Set background color to white
		setBackground(Color.white);
		// Declared opaque because paintComponent fills the viewport from its buffer.
		setOpaque(true);

		// This runs before the component has a size. The bounds it computes are redone in
		// paintComponent while the buffer is null.
		setDocument(document);
		// Needed so processComponentEvent receives resize events without a registered listener.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
	}

	/**
	 * Returns the attached image.
	 * 
	 * @return the attached image
	 */
	public LoadableImage getDocument() {
		return document;
	}

	/**
	 * Sets the attached image.
	 * 
	 * @param document
	 *            image to set
	 */
	public void setDocument(LoadableImage document) {
		// With a null document, image and imageSize keep their old values. The paint paths check
		// document first.
		LoadableImage oldDocument = this.document;
		this.document = document;

		// get image and image size
		if (this.document != null) {
			image = this.document.getImage();
			imageSize = this.document.getSize();
		}

		// release/reinitialize buffer
		if ((this.document == null) || (oldDocument == null)
				|| (!this.document.equals(oldDocument))) {
			// Reset happens when either side is null or the documents differ by equals. Setting
			// the same document again keeps the current view.
			clearBuffer();
			updateImageBounds();
			updateViewBounds();
		}
		// Fired even when nothing changed. PropertyChangeSupport drops events whose old and new
		// values are equal and non-null.
		firePropertyChange("document", oldDocument, this.document);

		// revalidate and repaint if the document changed
		if ((this.document == null) || (oldDocument == null)
				|| (!this.document.equals(oldDocument))) {
			revalidate();
			repaint();
		}
	}

	/**
	 * Returns the bounds of the associated image.
	 * 
	 * @return the bounds of the image
	 */
	public Rectangle getImageBounds() {
		return imageBounds;
	}

	/**
	 * Returns the location of the view's top-left corner.
	 * 
	 * @return the location of the view's top-left corner
	 */
	public Point getViewPosition() {
		return new Point(viewPosition);
	}

	/**
	 * Sets new horizontal and vertical view offsets.
	 * 
	 * @param position
	 *            point with the new view offsets
	 * @throws IllegalArgumentException
	 *             if <tt>position</tt> is <tt>null</tt>
	 */
	public void setViewPosition(Point position) {
		if (position == null) {
			throw new IllegalArgumentException("Invalid view position.");
		}

		// Positions outside the image are ignored, and so are positions that would push the view
		// past the right or bottom image edge. For example, with an image 100 wide and a view 40
		// wide, x may go up to 60.
		if ((document == null) || (!imageBounds.contains(position)) || (position.x
				+ viewBounds.width > imageBounds.width)
				|| (position.y + viewBounds.height > imageBounds.height)) {
			return;
		}

		// get size of visible area
		Insets insets = getInsets();
		int viewportW = getWidth() - (insets.left + insets.right);
		int viewportH = getHeight() - (insets.top + insets.bottom);

		// set position of view
		Point oldViewPosition = this.viewPosition;
		Rectangle oldViewBounds = this.viewBounds;
		// A copy of the caller's Point is stored. The view keeps its scale: width = scale ×
		// viewport width, so scale 2.5 and a 200-pixel viewport give 500 image pixels.
		this.viewPosition = new Point(position);

		// set bounds of the view
		this.viewBounds = new Rectangle(
				// x, y, width, height
				position.x, position.y, (int) (scale * viewportW),
				(int) (scale * viewportH));

		// notify listeners
		firePropertyChange("view-bounds", oldViewBounds, viewBounds);

		// Compared by value, so setting the same coordinates again skips the buffer rebuild.
		if (!this.viewPosition.equals(oldViewPosition)) {
			invalidateBuffer();
			revalidate();
			repaint();
		}
	}

	/**
	 * Returns the bounds of the view in image coordinates.
	 * 
	 * @return the current view visible bounds
	 */
	public Rectangle getViewBounds() {
		return viewBounds;
	}

	/**
	 * Sets the new visible bounds of the component view.
	 * 
	 * @param bounds
	 *            new visible bounds
	 */
	public void setViewBounds(Rectangle bounds) {
		if (bounds == null) {
			throw new IllegalArgumentException("Invalid view bounds.");
		}

		// A request 4 image pixels or less in either direction is ignored, which limits zooming
		// in. Requests with no document are also ignored.
		if ((document == null) || (bounds.width <= minViewSize.width) || (bounds.height <= minViewSize.height)) {
			return;
		}

		// get size of visible area
		Insets insets = getInsets();
		int viewportX = insets.left;
		int viewportY = insets.top;
		int viewportW = getWidth() - (insets.left + insets.right);
		int viewportH = getHeight() - (insets.top + insets.bottom);

		// adjust width/height ratio
		Rectangle newViewBounds = imageBounds.intersection(bounds);
		// The request is clipped to the image, then widened on one axis to match the viewport's
		// aspect. For example, a 200×100 viewport and 50×50 clipped bounds give ratioW 4 and
		// ratioH 2, so the width grows to 100, 25 on each side.
		double ratioW = (double) viewportW / newViewBounds.width;
		double ratioH = (double) viewportH / newViewBounds.height;
		if (ratioH < ratioW) { // expand view in width
			newViewBounds.grow(
				((int) (ratioW / ratioH * newViewBounds.width) - newViewBounds.width) / 2,
				0 // vertical grow
			);
		} else { // expand view in height
			newViewBounds.grow(
				0, // horizontal grow
				((int) (ratioH / ratioW * newViewBounds.height) - newViewBounds.height) / 2
			);
		}
		// adjust position near the right/bottom edges
		newViewBounds.x = (newViewBounds.x + newViewBounds.width > imageBounds.x + imageBounds.width) ? newViewBounds.x
				- (newViewBounds.x + newViewBounds.width - (imageBounds.x + imageBounds.width))
				: newViewBounds.x;
		// A view reaching past the bottom edge moves up by the overshoot. For example, image
		// height 300 with view y 280 and height 60 gives y 240.
		newViewBounds.y = (newViewBounds.y + newViewBounds.height > imageBounds.y + imageBounds.height) ? newViewBounds.y
				- (newViewBounds.y + newViewBounds.height - (imageBounds.y + imageBounds.height))
				: newViewBounds.y;

		// update viewPosition and zoom
		viewPosition.x = newViewBounds.x;
		viewPosition.y = newViewBounds.y;
		// Scale is image pixels per screen pixel. For example, a view 100 image pixels wide in a
		// 200-pixel viewport gives 0.5.
		scale = (double) newViewBounds.width / viewportW;

		// set bounds of the view
		Rectangle oldViewBounds = this.viewBounds;
		this.viewBounds = new Rectangle(
				// x, y, width, height
				viewPosition.x, viewPosition.y, (int) (scale * viewportW),
				(int) (scale * viewportH));

		// notify listeners
		firePropertyChange("view-bounds", oldViewBounds, viewBounds);

		// Unlike setViewPosition, this always rebuilds the buffer, even if the bounds are
		// unchanged.
		invalidateBuffer();
		revalidate();
		repaint();
	}

	/**
	 * Converts a point from image coordinates to component-local coordinates.
	 * 
	 * @param imagePoint
	 *            the point to convert
	 * @return the new point converted to component-local coordinates
	 * @throws IllegalArgumentException
	 *             if <tt>imagePoint</tt> is <tt>null</tt>
	 */
	public Point toComponentPoint(Point imagePoint) {
		// Never returns null. Points outside the view map to coordinates outside the viewport
		// rather than being rejected.
		if (imagePoint == null) {
			throw new IllegalArgumentException("Invalid point.");
		}

		// get size of visible area
		Insets insets = getInsets();
		int viewportX = insets.left;
		int viewportY = insets.top;
		int viewportW = getWidth() - (insets.left + insets.right);
		int viewportH = getHeight() - (insets.top + insets.bottom);

		// Maps image coordinates to component pixels. For example, scale 2, view x 100 and left
		// inset 0 map image x 300 to (300 − 100) / 2 = 100.
		return new Point(
				// x - view position, scaled and origin transformed
				viewportX
						+ (int) ((imagePoint.x - viewPosition.x) / scale),
				// y - view position, scaled and origin transformed
				viewportY
						+ (int) ((imagePoint.y - viewPosition.y) / scale));
	}

	/**
	 * Converts a point from component-local coordinates to image coordinates.
	 * 
	 * @param componentPoint
	 *            point to convert
	 * @return the resulting point or <code>null</code> if the point is outside
	 *         the visible area
	 */
	public Point toImagePoint(Point componentPoint) {
		// Maps component pixels to image coordinates. A null point throws; a point in the insets
		// or past the viewport gives null. The right and bottom edges are exclusive.
		if (componentPoint == null) {
			throw new IllegalArgumentException("Invalid point.");
		}

		// get size of visible area
		Insets insets = getInsets();
		int viewportX = insets.left;
		int viewportY = insets.top;
		int viewportW = getWidth() - (insets.left + insets.right);
		int viewportH = getHeight() - (insets.top + insets.bottom);

		// check if the point is over the view
		if (!(viewportX <= componentPoint.x) || !(componentPoint.x < viewportX + viewportW)
				|| !(viewportY <= componentPoint.y) || !(componentPoint.y < viewportY
					+ viewportH)) {
			return null;
		}

		// Results are truncated, and x alone gets one added. For example, scale 2, view x 100 and
		// inset 0 map component x 100 to 100 + 200 + 1 = 301.
		return new Point(
				// x - view position, scaled and origin transformed
				viewPosition.x
						+ (int) (scale * (componentPoint.x - viewportX)) + 1,
				// y - view position, scaled and origin transformed
				viewPosition.y
						+ (int) (scale * (componentPoint.y - viewportY)));
	}

	/**
	 * Paints the component view into the specified region of the given
	 * Graphics context.
	 * 
	 * @param g
	 *            the graphics context
	 * @param bounds
	 *            the output region
	 */
	public void paintRegion(Graphics g, Rectangle bounds) {
		// Does nothing without a document or image. The clip of g is replaced and left set on
		// return.
		if ((document == null) || (image == null)) {
			return;
		}

		// convert from view to output coordinates
		double ratio = (double) bounds.width / viewBounds.width;
		// Output pixels per image pixel. For example, a view 500 wide drawn into a 250-pixel
		// region gives 0.5, and view x 100 shifts the image 50 pixels left.
		int outStartX = bounds.x - (int) (ratio * viewPosition.x);
		int outStartY = bounds.y - (int) (ratio * viewPosition.y);

		// set clipping area
		g.setClip(bounds);

		// project view to output device
		g.drawImage(
			image, // source image
			// output region
			outStartX,  outStartY, outStartX + (int)(ratio * imageSize.width),
			outStartY + (int)(ratio * imageSize.height),
			// input region
			0, 0, imageSize.width, imageSize.height, this
		);
	}

	/**
	 * Returns the current minimum size of the component.
	 * 
	 * @return minimum size of the component
	 */
	public Dimension getMinimumSize() {
		// Fixed sizes, independent of the image.
		return new Dimension(40, 30);
	}

	/**
	 * Returns the current preferred size of the component.
	 * 
	 * @return the current preferred size of the component
	 */
	public Dimension getPreferredSize() {
		return new Dimension(120, 90);
	}

	/**
	 * Paints the component from its image buffer, rebuilding the buffer when
	 * needed.
	 * 
	 * @param g
	 *            the graphics context
	 */
	public void paintComponent(Graphics g) {
		Insets insets = getInsets();
		int panelW = getWidth();
		int panelH = getHeight();
		int viewportX = insets.left;
		int viewportY = insets.top;
		int viewportW = getWidth() - (insets.left + insets.right);
		int viewportH = getHeight() - (insets.top + insets.bottom);

		// A null buffer means the bounds are stale, after a new document or on first paint. They
		// are recomputed from the current size before drawing.
		if (buffer == null) {
			updateImageBounds();
			updateViewBounds();
		}

		boolean update = false;
		// Rebuild when the buffer is missing, smaller than the component, or invalidated, or when
		// the last painted area is smaller than the component.
		if ((buffer == null) || (buffer.getWidth() < panelW)
				|| (buffer.getHeight() < panelH) || (!bufferValid)
				|| (bufferBounds.getWidth() < panelW)
				|| (bufferBounds.getHeight() < panelH)) {
			update = true;
		}

		if (update) {
			// create image buffer
			if ((buffer == null) || (buffer.getWidth() < panelW)
					|| (buffer.getHeight() < panelH)) {
				// The buffer is replaced only when it is too small. The old one is flushed first
				// to release its pixel memory.
				if (buffer != null) {
					buffer.flush();
				}
				buffer = (BufferedImage) createImage(panelW, panelH);
			}
			Graphics bufferGraphics = buffer.getGraphics();

			// fill image buffer with background color
			bufferGraphics.setColor(getBackground());
			// Content is aligned to the buffer's bottom edge. buffer.getHeight() − panelH is 0
			// when the sizes match, and 40 for a buffer 340 high under a panel 300 high.
			bufferGraphics.fillRect(viewportX,
				viewportY + (buffer.getHeight() - panelH), viewportW,
				viewportH);

			if (document != null) {
				paintBuffer(bufferGraphics, viewportX, viewportY
						+ (buffer.getHeight() - panelH), viewportW, viewportH);
			}
			bufferGraphics.dispose();
			bufferGraphics.finalize();
			// Stays valid until invalidateBuffer or clearBuffer runs.
			bufferValid = true;
			// The painted area is recorded so the next paint can tell whether the buffer still
			// covers the component.
			bufferBounds.setBounds(viewportX, viewportY
					+ (buffer.getHeight() - panelH), viewportW, viewportH);
		}
		// draw buffer
		g.drawImage(buffer,
				// destination coords
				viewportX, viewportY, viewportX + viewportW, viewportY
				+ viewportH,
				// source image region
				viewportX,
				viewportY + (buffer.getHeight() - panelH), viewportX
				+ viewportW, viewportY + (buffer.getHeight() - panelH)
				+ viewportH, this);
	}

	/**
	 * Processes component events.
	 * 
	 * @param e
	 *            the event to process
	 */
	protected void processComponentEvent(ComponentEvent e) {
		// Handles only resizes with a document attached. The padded image bounds are recomputed
		// for the new aspect, while position and scale are kept.
		if (e.getID() == ComponentEvent.COMPONENT_RESIZED && document != null) {
			Insets insets = getInsets();
			int viewportW = getWidth() - (insets.left + insets.right);
			int viewportH = getHeight() - (insets.top + insets.bottom);

			Rectangle oldImageBounds = imageBounds;
			Rectangle oldViewBounds = viewBounds;

			// set view size so that it fits image bounds
			imageBounds = computeImageBounds();
			long w = imageBounds.width;
			long h = imageBounds.height;
			double ratioW = (double) viewportW / w;
			double ratioH = (double) viewportH / h;
			if (ratioH < ratioW) { // expand image in width
				imageBounds.grow(((int) (ratioW / ratioH * w) - (int) w) / 2,
						0 // vertical grow
				);
			} else { // expand image in height
				imageBounds.grow(
					0, // horizontal grow
					((int) (ratioH / ratioW * h) - (int) h) / 2
				);
			}
			viewBounds = new Rectangle(
					// x, y, width, height
					viewPosition.x, viewPosition.y,
					(int) (scale * viewportW),
					(int) (scale * viewportH));
			// The image bounds are widened to also cover the view rectangle.
			imageBounds = imageBounds.union(viewBounds);

			firePropertyChange("image-bounds", oldImageBounds, imageBounds);
			firePropertyChange("view-bounds", oldViewBounds, viewBounds);
		}
	}

	/**
	 * Releases image buffer.
	 */
	private void clearBuffer() {
		// A null buffer also makes paintComponent recompute the bounds and allocate a new buffer.
		if (buffer != null) {
			buffer.flush();
			buffer = null;
		}
	}

	/**
	 * Invalidates the image buffer.
	 */
	private void invalidateBuffer() {
		// Zeroed bounds also fail the size check in paintComponent, forcing a redraw into the
		// buffer.
		bufferValid = false;
		bufferBounds.setBounds(0, 0, 0, 0);
	}

	/**
	 * Returns the bounds of the currently displayed image.
	 * 
	 * @return bounds of the current image
	 */
	private Rectangle computeImageBounds() {
		// Null without a document. Every caller here checks document first.
		if (document != null) {
			return new Rectangle(
					// x, y, width, height
					0, 0, imageSize.width, imageSize.height);
		} else {
			return null;
		}
	}

	/**
	 * Updates image bounds.
	 */
	private void updateImageBounds() {
		if (document != null) {
			Insets insets = getInsets();
			int viewportW = getWidth() - (insets.left + insets.right);
			int viewportH = getHeight() - (insets.top + insets.bottom);

			// set view size so that it fits image bounds
			imageBounds = computeImageBounds();
			// grow() pads both sides equally, so x or y becomes negative when padding is added.
			long w = imageBounds.width;
			long h = imageBounds.height;
			double ratioW = (double) viewportW / w;
			double ratioH = (double) viewportH / h;
			// Pads one axis so the image aspect matches the viewport. For example, a 400×300 image
			// in a 200×100 viewport gives ratioW 0.5 and ratioH 0.333, so the width becomes 600
			// with x at −100.
			if (ratioH < ratioW) { // expand image in width
				imageBounds.grow(((int) (ratioW / ratioH * w) - (int) w) / 2,
						0 // vertical grow
				);
			} else { // expand image in height
				imageBounds.grow(
					0, // horizontal grow
					((int) (ratioH / ratioW * h) - (int) h) / 2
				);
			}
		}
	}

	/**
	 * Updates view bounds.
	 */
	private void updateViewBounds() {
		if (document != null) {
			Insets insets = getInsets();
			int viewportW = getWidth() - (insets.left + insets.right);
			int viewportH = getHeight() - (insets.top + insets.bottom);

			// The view starts fitted to the whole padded image. For example, a padded width of 600
			// in a 200-pixel viewport gives scale 3.
			viewPosition.x = imageBounds.x;
			viewPosition.y = imageBounds.y;
			scale = (double) imageBounds.width / viewportW;

			viewBounds = new Rectangle(
					// x, y, width, height
					viewPosition.x, viewPosition.y, (int) (scale * viewportW),
					(int) (scale * viewportH));
			// The old value is null, so this event fires even if the bounds did not change.
			firePropertyChange("view-bounds", null, viewBounds);
		}
	}

	/**
	 * Draws the currently displayed image into the specified dimensional
	 * region.
	 * 
	 * @param g
	 *            graphics context
	 * @param startX
	 *            region start x
	 * @param startY
	 *            region start y
	 * @param width
	 *            region width
	 * @param height
	 *            region height
	 */
	private void paintBuffer(Graphics g, int startX, int startY, int width,
			int height) {
		// Draws the whole image at 1/scale, shifted by the view position. For example, scale 2 and
		// view x 100 draw it at half size from startX − 50.
		if (image != null) {
			// convert from view to buffer coordinates
			double ratio = 1d / scale;
			int outStartX = startX - (int) (ratio * viewPosition.x);
			int outStartY = startY - (int) (ratio * viewPosition.y);

			// transform image
			g.drawImage(image, // source image
					// output region
					outStartX, outStartY, outStartX + (int) (ratio
								* imageSize.width), outStartY + (int) (ratio
									* imageSize.height),
					// input region
					0, 0, imageSize.width, imageSize.height,
					this // image observer
			);
		}
	}
}
