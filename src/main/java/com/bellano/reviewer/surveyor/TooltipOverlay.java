package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.redline.RedlineView;
import com.bellano.swing.MultiLineToolTip;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToolTip;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * Used for displaying tooltips that pop up while using the surveyor classes.
 * Child classes may use <code>showTip</code> and <code>showTipTimed</code> to
 * manage tooltip appearances. <code>show</code> adds the tooltip to the view,
 * while <code>hide</code> removes it.
 * 
 */
public class TooltipOverlay extends RedlineView.Module {
	
	/**
	 * The tooltip window
	 */
	protected JToolTip	tipWindow;
	
	
	/**
	 * Timer that hides the tooltip
	 */
	protected Timer		hideTimer;
	
	
	/**
	 * Default constructor
	 */
	protected TooltipOverlay() {
		initComponents();
	}
	
	
	/**
	 * Makes the module active
	 */
	public void show() {
		view.add(tipWindow);
	}
	
	
	/**
	 * Makes the module inactive
	 */
	public void hide() {
		// Removes the tip from the view and restores the default cursor, undoing what subclasses
		// set in show.
		if(tipWindow.isVisible())
			tipWindow.setVisible(false);
		view.remove(tipWindow);
		view.setCursor(Cursor.getDefaultCursor());
	}
	
	
	/**
	 * Initializes GUI components
	 */
	private void initComponents() {
		tipWindow = new MultiLineToolTip();
		tipWindow.setVisible(false);
		// Timed tips use the same dismiss delay as ordinary Swing tooltips. The timer repeats, but
		// hideTip does nothing once the tip is hidden, so further firings are harmless.
		hideTimer = new Timer(ToolTipManager.sharedInstance().getDismissDelay(),
		new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				hideTip();
			}
		});
	}
	
	
	/**
	 * Returns the drawing units of the displayed element. If no element is
	 * displayed, <code>null</code> is returned
	 * 
	 * @return			The drawing units
	 */
	protected DrawingUnits getDrawingUnits() {
		// Returns null when no element is displayed, so callers must accept a null DrawingUnits.
		if(view.getDocument().getDisplayedElement() != null)
			return view.getDocument().getDisplayedElement().getDrawingUnits();
		return null;
	}
	
	
	/**
	 * Adds a surveyor shape to the render queue
	 * 
	 * @param command	The command to schedule for rendering
	 */
	protected void queueCommand(SurveyShape command) {
		view.queueCommand(command);
	}
	
	
	/**
	 * Runs a surveyor shape
	 * 
	 * @param command	The command to run
	 */
	protected void runCommand(SurveyShape command) {
		view.runCommand(command);
	}
	
	
	/**
	 * Shows the tool tip with the specified properties
	 * 
	 * @param text		The text
	 * @param x			Initial x coordinate
	 * @param y			Initial y coordinate
	 */
	protected void showTip(String text, int x, int y) {
		placeTip(text, x, y);
	}
	

	/**
	 * Shows the tool tip with the specified properties. The timer is also 
	 * restarted
	 * 
	 * @param text		The text
	 * @param x			Initial x coordinate
	 * @param y			Initial y coordinate
	 */
	protected void showTipTimed(String text, int x, int y) {
		placeTip(text, x, y);
		hideTimer.restart();
	}
	
	
	/**
	 * Hides the tool tip
	 */
	protected void hideTip() {
		if(tipWindow.isVisible())
			tipWindow.setVisible(false);
	}
	
	
	/**
	 * Places the tip window in it's proper place
	 * 
	 * @param text		The text
	 * @param x			Initial x coordinate
	 * @param y			Initial y coordinate
	 */
	private final void placeTip(String text, int x, int y) {
		tipWindow.setTipText(text);
		
		Dimension size = view.getSize();
		Insets	  insets = view.getInsets();
		Dimension tipSize = tipWindow.getPreferredSize();
		Point	  location = new Point(0, 0);
		
		// The tip sits 10 pixels right of and below the pointer and flips to the other side when
		// it would cross the right or bottom inset. With a width of 500, no right inset, a tip
		// width of 120 and x = 400, 410 > 380, so location.x = 400 - 10 - 120 = 270.
		if(x + 10 > size.width - insets.right - tipSize.width)
			location.x = x - 10 - tipSize.width;
		else
			location.x = x + 10;
		
		if(y + 10 > size.height - insets.bottom - tipSize.height)
			location.y = y - 10 - tipSize.height;
		else
			location.y = y + 10;
		
		tipWindow.setLocation(location);
		// The size is set to the preferred size for the new text, which is the size the placement
		// above assumed.
		tipWindow.setSize(tipSize);
		
		if(!tipWindow.isVisible())
			tipWindow.setVisible(true);
	}
	
}
