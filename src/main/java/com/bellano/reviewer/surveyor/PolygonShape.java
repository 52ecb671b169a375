/*
 * Stores an outline as a list of vertices in model coordinates and measures it in drawing units.
 * While open it reports segment and path lengths over consecutive vertices; close copies the
 * vertices into a java.awt.Polygon, and only that copy feeds containsPoint, getPerimeter and
 * getArea, which return false or 0 until close has run. Lengths and area divide model x
 * differences by transform entry [0][0] and y differences by [1][1]. draw paints an open shape as
 * a polyline and a closed one as a filled polygon with an outline.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.dwf.DwfRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;

public class PolygonShape extends SurveyShape {
	private static final Stroke OUTLINE_STROKE = new BasicStroke(1.0f);
	/**
	 * Raw list of java.awt.Point values in model coordinates, in insertion order.
	 */
	private ArrayList vertices;
	/**
	 * Snapshot built by close; later vertex additions or removals do not alter it.
	 */
	private Polygon polygon;
	private boolean closed;
	private DwfRectangle cachedGeometry;
	private Color foregroundColor;
	private Color fillColor;
	
	public PolygonShape (DrawingUnits drawingUnit) {
		this(drawingUnit, DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
	}
	
	public PolygonShape (DrawingUnits drawingUnit, Color foregroundColor, Color fillColour) {
		super (drawingUnit);
		this.vertices = new ArrayList ();

		if(foregroundColor == null) {
			throw new IllegalArgumentException("Invalid foreground color.");
		}
		if(fillColour == null) {
			throw new IllegalArgumentException("Invalid background color.");
		}

		this.foregroundColor = foregroundColor;
		this.fillColor = fillColour;
	}

	public int getVertexCount () {
		return vertices.size ();
	}
	
	public void addVertex (Point p) {
		if (p == null) {
			throw new IllegalArgumentException ("Invalid point.");
		}
		
		p = toModelPoint (p);

		if (p != null) {
			// A null conversion result is dropped without error.
			appendVertex (p);
		}
	}
	
	public void removeVertex (int index) {
		// ArrayList.remove throws IndexOutOfBoundsException for an index outside 0..count-1.
		vertices.remove (index);
	}
	
	public void close () {
		// Fewer than three vertices enclose no area, so closing fails and the shape stays open.
		if (vertices.size () < 3) {
			throw new IllegalStateException ("The boundary shape required minimum 3 points.");
		}
		
		polygon = new Polygon ();
		for (Iterator it = vertices.iterator (); it.hasNext (); ) {
			Point p = (Point)it.next ();
			polygon.addPoint(p.x, p.y);
		}
		closed = true;
	}
	
	public boolean containsPoint(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
    	boolean contains = false;
		point = toModelPoint(point);
		
		if(polygon != null && point != null) {
			contains = polygon.contains(point);
		}
		
		return contains;
	}
	
	public int getSegmentCount () {
		if (vertices.size () >= 2) {
			// n vertices form n-1 segments; the closing edge is not counted here.
			return vertices.size () - 1;
		}
		else {
			return 0;
		}
	}
	
	public double getSegmentLength (int index) {
		// Indices outside 0..count-2 give 0 rather than throwing.
		if (vertices.size () >= 2 && 0 <= index && index <= vertices.size () - 2) {
            double dx, dy;
            float[][] mt = drawingUnit.getTransformMatrix ();
            
            // Example: with a matrix diagonal of 2 and vertices (0,0) and (6,8), dx is 3 and dy is
            // 4, giving a length of 5.
            dx = Math.abs (((Point)vertices.get (index)).x - ((Point)vertices.get (index + 1)).x) / mt[0][0];
            dy = Math.abs (((Point)vertices.get (index)).y - ((Point)vertices.get (index + 1)).y) / mt[1][1];
				
            return Math.sqrt (dx * dx + dy * dy);
        }
		else {
			return 0.0;
		}
	}
	
    public double getPathLength () {
		if (vertices.size () >= 2) {
			double len = 0.0;
			
			// Sums the open segments only, without the closing edge that getPerimeter adds.
			for (int i = 0; i <= vertices.size () - 2; i ++) {
				len += getSegmentLength (i);
			}
			
			return len;
		}
		else {
			return 0.0;
		}
    }
    
    public double getPerimeter () {
    	if (polygon != null) {
    		double dx, dy;
    		float[][] mt = getDrawingUnit ().getTransformMatrix ();
    		double len = 0.0;
    		
    		for (int i = 0; i < polygon.npoints - 1; i ++) {
        		dx = Math.abs (polygon.xpoints[i] - polygon.xpoints[i + 1]) / mt[0][0];
        		dy = Math.abs (polygon.ypoints[i] - polygon.ypoints[i + 1]) / mt[1][1];
        		len += Math.sqrt (dx * dx + dy * dy);
    		}
    		// Closing edge from the last vertex back to the first.
    		dx = Math.abs (polygon.xpoints[polygon.npoints -1] - polygon.xpoints[0]) / mt[0][0];
    		dy = Math.abs (polygon.ypoints[polygon.npoints -1] - polygon.ypoints[0]) / mt[1][1];
    		len += Math.sqrt (dx * dx + dy * dy);

    		return len;
    	}
    	else {
    		return 0.0;
    	}
    }
    
    public double getArea () {
    	if (polygon != null) {
    		double dx, dy;
    		float[][] mt = getDrawingUnit ().getTransformMatrix ();
    		double area = 0.0;
    		
    		// trapezoid formula over all edges, including the closing one
    		for (int i = 0; i < polygon.npoints - 1; i ++) {
        		dx = (polygon.xpoints[i] - polygon.xpoints[i + 1]) / mt[0][0];
        		dy = (polygon.ypoints[i] + polygon.ypoints[i + 1]) / mt[1][1];
        		// Each edge adds (x_i - x_next)(y_i + y_next)/2; for the unit square
        		// (0,0),(1,0),(1,1),(0,1) with diagonal 1 only the edge from (1,1) to (0,1)
        		// contributes, giving 1.
        		area += dx * (dy / 2.0);
    		}
    		dx = (polygon.xpoints[polygon.npoints -1] - polygon.xpoints[0]) / mt[0][0];
    		dy = (polygon.ypoints[polygon.npoints -1] + polygon.ypoints[0]) / mt[1][1];
    		area += dx * (dy / 2.0);

    		// The sign of the sum depends on vertex order, so the magnitude is returned.
    		return Math.abs (area);
    	}
    	else {
    		return 0.0;
    	}
    }

    protected void draw (Graphics2D g2d) {
    	if (vertices.size() > 0) {
    		Point[] pa = getScreenPoints();
    		int[] xPoints = new int[pa.length];
    		int[] yPoints = new int[pa.length];
    		
    		for (int i = 0; i < pa.length; i ++) {
    			xPoints[i] = pa[i].x;
    			yPoints[i] = pa[i].y;
    		}
    		
    		// The fill is painted first so the outline drawn next stays on top.
    		if (closed) {
    			g2d.setColor (fillColor);
        		g2d.fillPolygon(xPoints, yPoints, pa.length);
    		}

    		g2d.setColor (foregroundColor);
    		g2d.setStroke (OUTLINE_STROKE);
    		if (closed) {
    			g2d.drawPolygon(xPoints, yPoints, pa.length);
    		}
    		else {
    			// An open shape gets no fill, only a line through the vertices in order.
    			g2d.drawPolyline(xPoints, yPoints, pa.length);
    		}
    	}
	}

    private void appendVertex (Point p) {
		vertices.add (p);
		cachedGeometry = null;
    }

    private Point[] getScreenPoints () {
    	Point[] pa = new Point[vertices.size ()];
    	int idx = 0;
		
		for (Iterator it = vertices.iterator (); it.hasNext (); ) {
			Point p = (Point)it.next ();
			// Each stored model vertex is converted to screen coordinates for draw.
			pa[idx ++] = toScreenPoint (p);
		}
		
		return pa;
    }
}
