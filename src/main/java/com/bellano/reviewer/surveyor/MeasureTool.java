package com.bellano.reviewer.surveyor;

import com.bellano.reviewer.JDocumentViewer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

/**
 * Controller module for the Measure Tool
 * 
 * @see				com.bellano.reviewer.surveyor.PolylineShape
 * 
 */
public class MeasureTool extends TooltipOverlay {
	
	/**
	 * The measurement
	 */
	private PolylineShape	measurement;
	
	
	/**
	 * Pinned flag
	 */
	private boolean			pinned;
	
	
	/**
	 * Message formatter
	 */
	private MessageFormat	format;
	
	
	/**
	 * Default constructor
	 */
	public MeasureTool() {
		super();
		format = new MessageFormat(JDocumentViewer.getResources()
			.getString("ID-ST-Format-0"));
	}
	
	
	/**
	 * Activates the module
	 */
	public void show() {
		super.show();
		// Set after super.show. super.hide later restores the default cursor.
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}
	
	
	/**
	 * Deactivates the module
	 */
	public void hide() {
		// The measurement is discarded before the base class removes the tip and resets the
		// cursor.
		reset();
		super.hide();
	}
	
	
	/**
	 * Discards the current measurement
	 */
	public void reset() {
		if(measurement != null)
			runCommand(measurement);
		measurement = null;
		pinned = false;
		hideTip();
	}
	
	
	/**
	 * Called when a mouse press event occurs
	 * 
	 * @param event		The event
	 */
	public void mousePressed(MouseEvent event) {
		// Because && binds tighter than ||, this reads as a left double click or any right click.
		// Either one pins an unpinned measurement, freezing its points and hiding the tip.
		if(((event.getModifiers() & MouseEvent.BUTTON1_MASK) ==
				MouseEvent.BUTTON1_MASK && event.getClickCount() >= 2 ||
				(event.getModifiers() & MouseEvent.BUTTON3_MASK) ==
				MouseEvent.BUTTON3_MASK) &&
				measurement != null &&
				!pinned) {
			pinned = true;
			hideTip();
		} else if((event.getModifiers() & MouseEvent.BUTTON1_MASK) ==
				MouseEvent.BUTTON1_MASK) {
			// A left click after pinning runs the pinned shape's command, as reset does, and then
			// starts a fresh measurement at the clicked point.
			if(pinned) {
				runCommand(measurement);
				measurement = null;
				pinned = false;
			}
			if(measurement == null)
				queueCommand(measurement = new PolylineShape(getDrawingUnits()));
			measurement.addPoint(event.getPoint());
			measurement.refresh();
			showSegmentTip(measurement.getSegmentCount() - 1,
				event.getX(), event.getY());
		}
	}
	
	
	/**
	 * Called when a mouse move event occurs
	 * 
	 * @param event		The event
	 */
	public void mouseMoved(MouseEvent event) {
		if(measurement != null) {
			if(pinned) {
				int i;
				if((i = measurement.findPointIndex(event.getPoint())) != -1) {
					// Hovering over vertex i shows segment i - 1, the segment ending there, and
					// vertex 0 maps to segment 0. The timed tip shows the length up to that
					// segment instead of the total length.
					selectSegment(Math.max(0, i - 1));
					showSegmentTipTimed(Math.max(0, i - 1),
						event.getX(), event.getY());
				} else {
					selectSegment(-1);
					hideTip();
				}
			} else {
				// While unpinned, the last point is a rubber-band point that follows the pointer.
				// A click appends a point, so the earlier rubber-band point stays behind as a
				// fixed vertex. The first point is never removed here.
				if(measurement.getPointCount() > 1)
					measurement.removePoint(measurement.getPointCount() - 1);
				measurement.addPoint(event.getPoint());
				measurement.refresh();
				showSegmentTip(measurement.getSegmentCount() - 1,
					event.getX(), event.getY());
			}
		}
	}
	
	
	/**
	 * Selects a segment from the polyline for showing in the tip window
	 * 
	 * @param index		The index of the segment
	 */
	private void selectSegment(int index) {
		measurement.selectSegment(index);
		measurement.refresh();
	}
	
	
	/**
	 * Shows a tool tip with the length of the specified segment
	 * 
	 * @param index		The index of the segment
	 * @param x			Initial x coordinate
	 * @param y			Initial y coordinate
	 */
	private void showSegmentTip(int index, int x, int y) {
		showTip(format.format(new Object[] { new Double(measurement
			.getSegmentLength(index)), new Double(measurement
			.getTotalLength()), measurement.getDrawingUnit()
			.getLengthUnit() }), x, y);
	}
	
	
	/**
	 * Shows a tool tip with the length of the specified segment
	 * 
	 * @param index		The index of the segment
	 * @param x			Initial x coordinate
	 * @param y			Initial y coordinate
	 */
	private void showSegmentTipTimed(int index, int x, int y) {
		showTipTimed(format.format(new Object[] { new Double(measurement
			.getSegmentLength(index)), new Double(measurement
			.getLengthUpTo(index)), measurement.getDrawingUnit()
			.getLengthUnit() }), x, y);
	}
	
}
