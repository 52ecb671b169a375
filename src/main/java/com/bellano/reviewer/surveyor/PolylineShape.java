/*
 * Holds an ordered list of points in model coordinates as an open path and measures its segments
 * in drawing units, dividing x differences by transform entry [0][0] and y differences by [1][1].
 * A selected segment index, -1 for none, changes how draw paints: segments before it red and
 * dashed, the selected one red and solid, the rest in the line color. findPointIndex hit-tests a
 * screen position against the points for picking. Every point is marked with a dot and the first
 * one gets an extra ring.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.dwf.DwfRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;

public class PolylineShape extends SurveyShape {
	private static final Stroke SOLID_STROKE = new BasicStroke (1.0f);
	/**
	 * Width 1, round caps and joins, miter limit 10, and a pattern of 5 units drawn and 5 skipped.
	 */
	private static final Stroke DASHED_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, new float[] { 5f, 5f }, 0.0f);
	// enlarges the start marker circle by one pixel on Mac OS X
	private static int macSizeOffset = 0;

	private ArrayList points;
	private int selectedSegment;
	private Color lineColor;
	private DwfRectangle cachedGeometry;
	
	public PolylineShape(DrawingUnits drawingUnit) {
		this(drawingUnit, DEFAULT_FOREGROUND);
	}
	
	public PolylineShape(DrawingUnits drawingUnit, Color foregroundColor) {
		super (drawingUnit);
		
		// The os.name check ignores case; the offset is static, so it applies to every instance
		// once set.
		if (System.getProperty("os.name").toLowerCase().startsWith("mac os x")) {
			macSizeOffset = 1;
		}
		
		points = new ArrayList();
		// -1 means no segment is selected.
		selectedSegment = -1;
		
		if (foregroundColor == null) {
			throw new IllegalArgumentException ("Invalid color.");
		}
		else {
			this.lineColor = foregroundColor;
		}
	}
	
	public int getPointCount () {
		return points.size ();
	}
	
	public void addPoint (Point p) {
		if (p == null) {
			throw new IllegalArgumentException ("Invalid point.");
		}
		
		p = toModelPoint (p);

		if (p != null) {
			appendPoint (p);
		}
	}
	
	public void removePoint (int index) {
		points.remove (index);
	}
	
	public int getSegmentCount () {
		if (points.size () >= 2) {
			return points.size () - 1;
		}
		else {
			return 0;
		}
	}
	
	public int findPointIndex (Point p) {
		if (points.size () > 0) {
			Point sp;
			int index = 0;

			// The index advances for every point, including ones whose screen conversion is null,
			// so the result matches list positions.
			for (Point pi : (ArrayList<Point>)points) {
				if ((sp = toScreenPoint (pi)) != null) {
					int dx = Math.abs (sp.x - p.x);
					int dy = Math.abs (sp.y - p.y);
					// A hit is within 4 pixels; a point at (10,10) and p at (13,12) are about 3.6
					// apart, so index 0 is returned. The first match wins.
					if (Math.sqrt (dx * dx + dy * dy) <= 4.0) {
						return index;
					}
				}
				index ++;
			}
		}
		
		return -1;
	}

	public void selectSegment (int index) {
		// Accepts -1 to clear the selection or an index in 0..count-2; any other value is ignored
		// and the previous selection stays.
		if (points.size () >= 2 && 0 <= index && index <= points.size () - 2 || index == -1) {
			selectedSegment = index;
		}
	}
	
	public double getSegmentLength (int index) {
		if (points.size () >= 2 && 0 <= index && index <= points.size () - 2) {
			double dx, dy;
			float[][] mt = drawingUnit.getTransformMatrix ();
			
			// Example: with a matrix diagonal of 2 and points (0,0) and (6,8), dx is 3 and dy is
			// 4, giving 5.
			dx = Math.abs (((Point)points.get (index)).x - ((Point)points.get (index + 1)).x) / mt[0][0];
			dy = Math.abs (((Point)points.get (index)).y - ((Point)points.get (index + 1)).y) / mt[1][1];
				
			return Math.sqrt (dx * dx + dy * dy);
		}
		else {
			return 0.0;
		}
	}
	
	public double getLengthUpTo (int index) {
		if (points.size () >= 2) {
			double len = 0.0;
			
			// Sums segments 0 through index, so index 1 covers the first two; indices past the
			// last segment add 0 and a negative index returns 0.
			for (int i = 0; i <= index; i ++) {
				len += getSegmentLength (i);
			}
			
			return len;
		}
		else {
			return 0.0;
		}
	}
	
	public double getTotalLength () {
		if (points.size () >= 2) {
			double len = 0.0;
			
			for (int i = 0; i <= points.size () - 2; i ++) {
				len += getSegmentLength (i);
			}
			
			return len;
		}
		else {
			return 0.0;
		}
	}

	protected void draw (Graphics2D g2d) {
		if (points.size () > 0) {
			Point[] sp = getScreenPoints ();
			
			// The range is checked again because removePoint can shrink the list after a segment
			// was selected.
			if (selectedSegment != -1 && selectedSegment < sp.length - 1) {
				g2d.setColor (Color.red);
				g2d.setStroke (DASHED_STROKE);
				
				for (int i = 0; i < selectedSegment; i ++) {
					g2d.drawLine (sp[i].x, sp[i].y, sp[i + 1].x, sp[i + 1].y);
				}
				g2d.setStroke (SOLID_STROKE);
				g2d.drawLine (sp[selectedSegment].x, sp[selectedSegment].y, sp[selectedSegment + 1].x, sp[selectedSegment + 1].y);
				g2d.setColor (lineColor);
				// Segments after the selected one return to the normal line color, still with the
				// solid stroke.
				for (int i = selectedSegment + 1; i < sp.length - 1; i ++) {
					g2d.drawLine (sp[i].x, sp[i].y, sp[i + 1].x, sp[i + 1].y);
				}
			}
			else {
				g2d.setColor (lineColor);
				g2d.setStroke (SOLID_STROKE);
				for (int i = 0; i < sp.length - 1; i ++) {
					g2d.drawLine (sp[i].x, sp[i].y, sp[i + 1].x, sp[i + 1].y);
				}
			}
			
			g2d.setColor (lineColor);
			g2d.setStroke (SOLID_STROKE);
			for (int i = 0; i < sp.length; i ++) {
				// A 7-pixel dot centered on each point.
				g2d.fillOval (sp[i].x - 3, sp[i].y - 3, 7, 7);
			}
			// A 12-pixel ring around the first point marks where the path starts.
			g2d.drawOval (sp[0].x - 6, sp[0].y - 6, 12 + macSizeOffset, 12 + macSizeOffset);
		}
	}
	
	private void appendPoint (Point p) {
		points.add (p);
		cachedGeometry = null;
	}

	private Point[] getScreenPoints () {
		Point[] pa = new Point[points.size ()];
		int idx = 0;
		
		for (Iterator it = points.iterator (); it.hasNext (); ) {
			Point p = (Point)it.next ();
			pa[idx ++] = toScreenPoint (p);
		}
		
		return pa;
	}
}
