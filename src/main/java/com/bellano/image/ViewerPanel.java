package com.bellano.image;

import com.bellano.awt.event.IndexedMouseEvent;
import com.bellano.awt.event.IndexedMouseListener;
import com.bellano.swing.ComponentUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * An extended JPanel component, containing a multi-layered panel (an ImageCanvasPanel) 
 * to display the image, and supporting infrastructural components for the
 * navigation on the image.
 */
public class ViewerPanel extends JPanel
{
	///////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	///////////////////////////////////////////////////////////////////////////////////////
	
	protected JScrollBar horizontalScrollBar;
	protected JScrollBar verticalScrollBar;
	
	protected JLabel statusLabel;

	protected ImageCanvasPanel imagePanel;

	protected ImageView canvas;
	protected ImageNavigator navigator;
	
	protected boolean viewMoving = false;
	protected boolean adjusting = false;
	
	///////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////
	
	public ViewerPanel()
	{
		super();
		
		this.init();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	///////////////////////////////////////////////////////////////////////////////////////	

	/**
	 * Returns the current ImageNavigator component.
	 * @return The navigator attached to this panel.
	 */
	public ImageNavigator getNavigator()
	{
		return this.navigator;
	}	
	
	/**
	 * Returns the image document loaded for this view.
	 * @return The image document loaded for this view.
	 */
	public LoadableImage getDocument()
	{
		return this.canvas.getDocument();
	}
	
	/**
	 * Sets the image document loaded for this view.
	 * @param doc The new LoadableImage to be viewed by this view.
	 */
	public void setDocument(LoadableImage doc)
	{
		this.canvas.setDocument(doc);
	}

	/**
	 * Sets the view position on the image document, e.g., for panning.
	 * @param pos The position to be set.
	 */
	public void setViewPosition(Point pos)
	{
		this.canvas.setViewPosition(pos);
	}

	/**
	 * Returns the view bounds on the image document, e.g., for panning.
	 * @return The view bounds on the image document.
	 */
	public Rectangle getViewBounds()
	{
		return this.canvas.getViewBounds();
	}

	/**
	 * Sets the view size on the image document, e.g., for zooming.
	 * @param bounds The bounds to be set.
	 */
	public void setViewBounds(Rectangle bounds)
	{
		this.canvas.setViewBounds(bounds);
	}

	/**
	 * Converts a coordinate position to the coordinate system of the Image,
	 * considering the current view bounds of the image.
	 * @param pos The point to be transformed, in screen coordinates.
	 * @return The transformed point, in image coordinates.
	 */
	public Point toImagePoint(Point pos)
	{
		return this.canvas.toImagePoint(pos);
	}
	
	/** 
	 * Save current image to the specified file.
	 *    See {@link com.bellano.image.LoadableImage#saveToFile(String)}.
	 * @param file The target file in which to save to the document.
	 */
	public void saveDocument(File file) throws IOException
	{
	    // INFO: pretty much a wrapper around LoadableImage.saveToFile()
	    
	    if (file == null)
	    {
	        throw new IllegalArgumentException("Invalid target file.");
	    }
	    
	    if (this.canvas.getDocument() == null)
        {
            throw new IOException("No document selected for the view.");
        }
	    
	    if (!this.canvas.getDocument().saveToFile(file.getAbsolutePath()))
	    {
	        // INFO: the LoadableImage could not be saved to that file
	        throw new IOException("Failed to save the document.");
	    }
	    
	}

	/**
	 * Redraws this image view panel into a given Graphics with a given bounds specification.
	 * @param g Graphics component to paint to.
	 * @param bounds The bounds that specify the area to be redrawn.
	 */
	public void paintImage(Graphics g, Rectangle bounds)
	{
		this.canvas.paintRegion(g, bounds);
	}

	/**
	 * Adds a preview component that listens to changes of the image view.
	 * @param view The preview component to be added.
	 */
	public void addPreview(ImageViewPanel view)
	{
		if (view == null)
		{
			throw new IllegalArgumentException("Invalid preview component.");
		}
		
		this.addPropertyChangeListener(view);
	}
	
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		this.horizontalScrollBar.setEnabled(enable);
		this.verticalScrollBar.setEnabled(enable);
		this.imagePanel.setEnabled(enable);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL METHODS
	///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initializes the components in a 2x2 table:
	 *        Image panel             Vertical scrollbar
	 *        Horizontal scrollbar    Status label
	 */
	private void init()
	{
		
		double[] columns = {TableLayout.FILL, TableLayout.PREFERRED};
		double[] rows = {TableLayout.FILL, TableLayout.PREFERRED};
		
		// Initializing main frame
		// Contains scrollers and main scrolling panel
		this.setLayout(new TableLayout(columns, rows));
		
		this.add(this.imagePanel = new ImageCanvasPanel(), "0, 0");
		this.add(this.horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL), "0, 1");
		this.add(this.verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL), "1, 0");
		
		this.add(this.statusLabel = new JLabel(), "1, 1");

		// Add listeners needed for component interaction
		
		this.canvas = this.imagePanel.getCanvas();
		this.canvas.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if ((evt.getPropertyName().equals("image-bounds") ||
					 evt.getPropertyName().equals("view-bounds")) &&
					!viewMoving)
				{
					updateScrollBars();
				}
				
				if (evt.getPropertyName().equals("document") ||
				    evt.getPropertyName().equals("view-bounds"))
				{
				    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
				}
				
			}
		});
		
		this.navigator = this.imagePanel.getNavigator();
		
		// Scrollbars
		
		this.horizontalScrollBar.setValues(0, 1, 0, 1); // value, extent, minimum, maximum
		this.horizontalScrollBar.addAdjustmentListener(new AdjustmentListener() 
		{
			public void adjustmentValueChanged(AdjustmentEvent e) 
			{
				if (!adjusting)
				{
					// Move view
					Point pos = ViewerPanel.this.canvas.getViewPosition();
					Point newPos = new Point(ViewerPanel.this.horizontalScrollBar.getValue(), pos.y);
					
					moveView(newPos);
				}
			}
		});

		this.verticalScrollBar.setValues(0, 1, 0, 1); // value, extent, minimum, maximum
		this.verticalScrollBar.addAdjustmentListener(new AdjustmentListener() 
		{
			public void adjustmentValueChanged(AdjustmentEvent e) 
			{
				if (!adjusting)
				{
					// Move view
					Point pos = ViewerPanel.this.canvas.getViewPosition();
					Point newPos = new Point(pos.x, ViewerPanel.this.verticalScrollBar.getValue());
					
					moveView(newPos);
				}
			}
		});
		

		// Navigator button actions
		try
		{
			ComponentUtils.addWheelListener(
				this.navigator, new IndexedMouseListener() 
				{
					public void handleMouse(IndexedMouseEvent e)
					{
						// Zoom in/out
						double stepFactor = 1.2;
						double zoomFactor = 1.0;
						
						if (e.isControlDown())
						{
							stepFactor = 1.1;
						}
						else if (e.isShiftDown())
						{
							stepFactor = 1.4;
						}
						
						if (e.getContourIndex() < 0)
						{
							for (int i = 0; i > e.getContourIndex() && i >= -3; --i)
							{
								zoomFactor /= stepFactor;
							}
						}
						else
						{
							for (int i = 0; i < e.getContourIndex() && i <= 3; i++)
							{
								zoomFactor *= stepFactor;
							}
						}				
						
						// Retain the relative position of the point selected 
						// as zoom target within the view
						Rectangle ib = ViewerPanel.this.canvas.getImageBounds();
						Rectangle vb = ViewerPanel.this.canvas.getViewBounds();
						
						Point target = ViewerPanel.this.canvas.toImagePoint(e.getPoint());
						
						// Relative position of the target in the view bounds
						double xFactor = (double)(target.x - vb.x) / vb.width;
						double yFactor = (double)(target.y - vb.y) / vb.height;
					
						int nw = (int)(vb.width * zoomFactor);
						int nh = (int)(vb.height * zoomFactor);
						
						Rectangle nvb = new Rectangle(
							target.x - (int)(nw * xFactor), 
							target.y - (int)(nh * yFactor),
							nw,
							nh);

						// Check new bounds against the full image bounds
						if (ib.contains(nvb.x, nvb.y) && 
							ib.contains(nvb.x + nvb.width, nvb.y + nvb.height))
						{
							ViewerPanel.this.canvas.setViewBounds(nvb);
						}				
					}
				});
		}
		catch (Throwable innerEx)
		{
			// ignored
		}
	}
	
	/**
	 * Updates the state of the scroll bars.
	 */
	private void updateScrollBars()
	{
		Rectangle ib = this.canvas.getImageBounds();
		Rectangle vb = this.canvas.getViewBounds();
		
		if (ib != null && vb != null)
		{
			this.adjusting = true;
			
			// Update scrollbars horizontal
			if (vb.width < ib.width)
			{
				this.horizontalScrollBar.setValues(
					vb.x, vb.width, ib.x, ib.x + ib.width);
					
				// Increments
				this.horizontalScrollBar.setUnitIncrement(this.horizontalScrollBar.getMaximum() / 1000);
				this.horizontalScrollBar.setBlockIncrement(this.horizontalScrollBar.getMaximum() / 20);
				
				this.horizontalScrollBar.setEnabled(true);
			}
			else
			{
				this.horizontalScrollBar.setEnabled(false);
			}		
			
			// Update scrollbars vertical
			if (vb.height < ib.height)
			{
				this.verticalScrollBar.setValues(
					vb.y, vb.height, ib.y, ib.y + ib.height);
					
				// Increments
				this.verticalScrollBar.setUnitIncrement(this.verticalScrollBar.getMaximum() / 1000);
				this.verticalScrollBar.setBlockIncrement(this.verticalScrollBar.getMaximum() / 20);
				
				this.verticalScrollBar.setEnabled(true);			
			}
			else
			{
				this.verticalScrollBar.setEnabled(false);
			}
			
			this.adjusting = false;
		}
	}

	/**
	 * Moves the view of the image to a specified position.
	 * @param pos New position.
	 */
	private void moveView(Point pos)
	{
		this.viewMoving = true;
		this.canvas.setViewPosition(pos);
		this.viewMoving = false;
	}
}
