/*
 * Models an axis-aligned rectangle from two opposite corners in model coordinates and measures it
 * in drawing units. Perimeter and area divide model width by transform entry [0][0] and height by
 * [1][1], and return 0 until both corners are set. Hit testing and drawing build their rectangle
 * from the current corners on each call, so moving a corner takes effect at once. draw orders the
 * screen corners with min and max, so the corners can be given in either order.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.dwf.DwfRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

public class RectangleShape extends SurveyShape {
	private static final Stroke OUTLINE_STROKE = new BasicStroke(1.0f);
	private Point firstCorner;
	private Point secondCorner;
	private Color foregroundColor;
	private Color backgroundColor;

	public RectangleShape(DrawingUnits drawingUnit) {
		this(drawingUnit, DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
	}
	
	public RectangleShape(DrawingUnits drawingUnit, Color foregroundColor, Color backgroundColor) {
        super (drawingUnit);

		if(foregroundColor == null) {
			throw new IllegalArgumentException("Invalid foreground color.");
		}
		if(backgroundColor == null) {
			throw new IllegalArgumentException("Invalid background color.");
		}

		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	public void setFirstCorner(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
		point = toModelPoint(point);
		
		if(point != null) {
			// A null conversion result leaves the previous corner in place.
			this.firstCorner = point;
		}
	}
	
	public void setSecondCorner(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
		point = toModelPoint(point);
		
		if (point != null) {
			this.secondCorner = point;
		}
	}
	
    public boolean containsPoint(Point point) {
    	DwfRectangle g = getGeometry();
    	Point modelPoint;
		// False while either corner is missing or the point converts to null; otherwise the test
		// runs in model coordinates.
		return g != null && (modelPoint = toModelPoint(point)) != null ? g.contains(modelPoint) : false;
	}
    
    public double getPerimeter () {
        if (firstCorner != null && secondCorner != null) {
            double dx, dy;
            float[][] mt = drawingUnit.getTransformMatrix ();
            DwfRectangle bb = new DwfRectangle (firstCorner, secondCorner);
            
            // Example: a model width of 20 and height of 10 with a matrix diagonal of 2 give dx 10
            // and dy 5, so the perimeter is 30.
            dx = bb.getWidth () / mt[0][0];
            dy = bb.getHeight () / mt[1][1];
            
            return 2 * dx + 2 * dy;
        }
        else {
            return 0.0;
        }
    }
    
    public double getArea () {
        if (firstCorner != null && secondCorner != null) {
            double dx, dy;
            float[][] mt = drawingUnit.getTransformMatrix ();
            DwfRectangle bb = new DwfRectangle (firstCorner, secondCorner);
            
            dx = bb.getWidth () / mt[0][0];
            dy = bb.getHeight () / mt[1][1];
            
            // The same example gives an area of 10 × 5 = 50.
            return dx * dy;
        }
        else {
            return 0.0;
        }
    }

    /**
     * A new DwfRectangle is built on each call from the current corners, so moving a corner needs no
     * cache clearing.
     */
    protected DwfRectangle getGeometry() {
    	if(firstCorner != null && secondCorner != null) {
    		return new DwfRectangle(firstCorner, secondCorner);
    	} else {
    		return null;
    	}
    }
    
    protected void draw (Graphics2D g2d) {
    	if (firstCorner != null && secondCorner != null) {
    		Point sfc = toScreenPoint(firstCorner);
    		Point ssc = toScreenPoint(secondCorner);
            
            // Ordering with min and max keeps width and height non-negative when the second corner
            // is left of or above the first.
            int left = Math.min(sfc.x, ssc.x);
            int right = Math.max(sfc.x, ssc.x);
            int top = Math.min(sfc.y, ssc.y);
            int bottom = Math.max(sfc.y, ssc.y);
            
            // The fill is painted before the outline so the outline stays on top.
            g2d.setColor (backgroundColor);
            g2d.fillRect(left, top, right - left, bottom - top);

            g2d.setColor (foregroundColor);
            g2d.setStroke (OUTLINE_STROKE);
            g2d.drawRect(left, top, right - left, bottom - top);
        }
    }
}
