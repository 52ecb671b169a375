/*
 * Lets the user draw a rectangle with two left clicks, or by pressing, dragging and releasing, and
 * reports its perimeter and area. After the first corner, moves and drags keep setting the second
 * corner so the rectangle and a live tooltip follow the pointer; the second click fixes it. Each
 * shape is queued when created and run when the next rectangle starts, on reset or on hide. Once
 * complete, hovering inside the rectangle shows a timed tooltip.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.reviewer.JDocumentViewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

public class RectangleTool extends TooltipOverlay {
	private RectangleShape rectangle;
	/**
	 * Position and time of the latest press, compared in mouseReleased to tell a drag from a
	 * click.
	 */
	private Point pressPoint;
	private long pressTime;
	private boolean completed;
	/**
	 * Resource "ID-ST-Format-1"; arguments are perimeter, area, length unit and area unit.
	 */
	private MessageFormat infoFormat;

	public RectangleTool() {
		infoFormat = new MessageFormat (JDocumentViewer.getResources().getString("ID-ST-Format-1"));
	}

	public void show () {
		super.show();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void hide () {
		reset();
		super.hide();
	}
	
	public void reset () {
		if(rectangle != null) {
			runCommand(rectangle);
		}
		
		rectangle = null;
		completed = false;
		pressPoint = null;
		pressTime = 0;
		
		hideTip();
	}
	
	public void mousePressed (MouseEvent event) {
		// Recorded before the button check, so a press of any button updates them.
		this.pressPoint = event.getPoint();
		this.pressTime = event.getWhen();
		
		if((event.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
			if (completed) {
				// previous rectangle is complete; commit it and start a new one with this click
				runCommand(rectangle);
				rectangle = null;
				completed = false;	
			}
			
			if (rectangle == null) {
				// first click
				queueCommand(rectangle = new RectangleShape(getDrawingUnits()));
				rectangle.setFirstCorner(event.getPoint());
				rectangle.update();
				
				showTempLabel(event.getX(), event.getY());
			}
			else {
				// second click
				rectangle.setSecondCorner(event.getPoint());
				rectangle.update();
				completed = true;
				
				hideTip();
			}
		}
	}
	
	public void mouseReleased (MouseEvent event) {
		// dragging or dropped mouse out of beyond tolerance and pressing long should be interpreted as mouse click.
		if(pressPoint != null && isBeyondTolerance(pressPoint, event.getPoint()) && event.getWhen() - pressTime > 250) {
			// The release then acts as the second click, fixing the corner at the release point.
			// Example: press at (100,100) and release at (107,100) 300 ms later: 107 is past 106
			// and 300 exceeds 250.
			mousePressed(event);
		}
	}
	
	public void mouseDragged (MouseEvent event) {
		// Dragging moves the pending corner the same way plain moves do.
		mouseMoved(event);
	}
	
	public void mouseMoved (MouseEvent event) {
		if(rectangle != null) {
			if (completed) {
				if(rectangle.containsPoint(event.getPoint())) {
					showLabel(event.getX(), event.getY());
				} else {
					hideTip();	
				}
			}
			else {
				// Until the rectangle is complete, the second corner follows the pointer.
				rectangle.setSecondCorner(event.getPoint());
				rectangle.update();
				
				showTempLabel(event.getX(), event.getY());
			}
		}
	}
	
	private void showTempLabel(int x, int y) {
		Object[] infoValues = new Object[] {
			new Double (rectangle.getPerimeter()),
			new Double (rectangle.getArea()),
			rectangle.getDrawingUnit().getLengthUnit(),
			rectangle.getDrawingUnit().getAreaUnit()
		};
		
		showTip(infoFormat.format(infoValues), x, y);
	}
	
	private void showLabel(int x, int y) {
		Object[] infoValues = new Object[] {
			new Double (rectangle.getPerimeter()),
			new Double (rectangle.getArea()),
			rectangle.getDrawingUnit().getLengthUnit(),
			rectangle.getDrawingUnit().getAreaUnit()
		};
		
		showTipTimed(infoFormat.format(infoValues), x, y);
	}
	
	private boolean isBeyondTolerance(Point p1, Point p2) {
		final int TOLERANCE = 6;
		// Beyond means more than 6 pixels away on either axis; a move of exactly 6 is still within
		// tolerance.
		return (p1.x - TOLERANCE > p2.x || p2.x > p1.x + TOLERANCE ||
				p1.y - TOLERANCE > p2.y || p2.y > p1.y + TOLERANCE);
	}
}
