package com.bellano.image;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The <code>ImageNavigator</code> is a transparent surface laid over an
 * {@link ImageView}: dragging it pans the view, and it receives the mouse
 * wheel events that zoom the view.
 */
public class ImageNavigator extends JComponent
{
	///////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	///////////////////////////////////////////////////////////////////////////////////////

	protected ImageView view;

	/** Screen point where the drag started, or null while no drag is in progress. */
	protected Point dragStart;

	/** View position when the drag started. */
	protected Point dragViewPosition;

	///////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////

	public ImageNavigator(ImageView view)
	{
		super();

		if (view == null)
		{
			throw new IllegalArgumentException("Invalid image view.");
		}
		this.view = view;

		this.init();
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	///////////////////////////////////////////////////////////////////////////////////////

	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		this.dragStart = null;
		this.setCursor(enable ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : Cursor.getDefaultCursor());
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL METHODS
	///////////////////////////////////////////////////////////////////////////////////////

	private void init()
	{
		this.setOpaque(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

		MouseAdapter mouseHandler = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (isEnabled() && view.getDocument() != null && view.getViewPosition() != null)
				{
					dragStart = e.getPoint();
					dragViewPosition = new Point(view.getViewPosition());
				}
			}

			public void mouseDragged(MouseEvent e)
			{
				if (dragStart != null)
				{
					pan(e.getPoint());
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				dragStart = null;
			}
		};
		this.addMouseListener(mouseHandler);
		this.addMouseMotionListener(mouseHandler);
	}

	/**
	 * Moves the view so that the image point under the drag start follows the
	 * mouse, kept within the image bounds.
	 * @param point The current mouse position.
	 */
	private void pan(Point point)
	{
		Rectangle ib = this.view.getImageBounds();
		Rectangle vb = this.view.getViewBounds();

		if (ib == null || vb == null || this.view.getWidth() <= 0)
		{
			return;
		}

		// Image pixels per screen pixel
		double scale = (double) vb.width / this.view.getWidth();

		int x = this.dragViewPosition.x - (int) ((point.x - this.dragStart.x) * scale);
		int y = this.dragViewPosition.y - (int) ((point.y - this.dragStart.y) * scale);

		x = Math.max(ib.x, Math.min(x, Math.min(ib.x + ib.width, ib.width) - vb.width));
		y = Math.max(ib.y, Math.min(y, Math.min(ib.y + ib.height, ib.height) - vb.height));

		this.view.setViewPosition(new Point(x, y));
	}
}
