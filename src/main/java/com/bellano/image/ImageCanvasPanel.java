package com.bellano.image;

import com.bellano.swing.InsetLayeredPane;

import java.awt.BorderLayout;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * An extended JPanel component, containing an ImageView to display the 
 * image, and an ImageNavigator overlaid on it.
 */
public class ImageCanvasPanel extends JPanel
{
	///////////////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	///////////////////////////////////////////////////////////////////////////////////////
	protected static final Integer BOTTOM_LAYER = new Integer(0);
	protected static final Integer TOP_LAYER = new Integer(100);
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	///////////////////////////////////////////////////////////////////////////////////////
	
	protected JLayeredPane layers;	
	protected ImageView canvas;
	protected ImageNavigator navigator;  
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////
	
	public ImageCanvasPanel()
	{
		super();
		
		this.init();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	///////////////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Returns the underlying ImageView component.
	 * @return The ImageView of this panel.
	 */
	public ImageView getCanvas()
	{
		return this.canvas;
	}
		
	/**
	 * Returns the current ImageNavigator component.
	 * @return The navigator attached to this panel.
	 */
	public ImageNavigator getNavigator()
	{
		return this.navigator;
	}	
	
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		this.canvas.setEnabled(enable);
		this.navigator.setEnabled(enable);
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL METHODS
	///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initializes the components:
	 * Layered pane with image view and overlayed navigator
	 *
	 */
	protected void init()
	{
		this.layers = new InsetLayeredPane();
		this.layers.add(this.canvas = new ImageView(), ImageCanvasPanel.BOTTOM_LAYER);
		this.layers.add(this.navigator = new ImageNavigator(this.canvas), ImageCanvasPanel.TOP_LAYER);

		setLayout(new BorderLayout());
		this.add(this.layers, BorderLayout.CENTER);
	}	
}
