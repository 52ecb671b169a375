/*
 * Models an angle-measuring arc defined by a center, a start point and an end point, each
 * converted with toModelPoint and stored in model coordinates. Callers must set the center and the
 * start point before the end point, because setting the end point recomputes the start angle, end
 * angle and sweep from all three. The clockwise flag chosen during those updates decides whether
 * the reported sweep, the hit test and the drawn wedge use the arc from start to end or its
 * complement. draw converts the points back with toScreenPoint and paints both rays plus a filled,
 * outlined wedge.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.dwf.DwfRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

public class ArcShape extends SurveyShape {
	private static final Stroke OUTLINE_STROKE = new BasicStroke(1.0f);
	private Point centerPoint;
	private Point startPoint;
	private Point endPoint;
	private double startAngle;
	private double endAngle;
	/**
	 * Angular distance from startAngle to endAngle, kept in [0, 2π) by updateAngles.
	 */
	private double sweepAngle;
	/**
	 * Starts true; updateAngles flips it when successive sweeps jump across the start ray, and
	 * getSweepAngle, containsPoint and draw all read it.
	 */
	private boolean clockwise;
	private DwfRectangle cachedGeometry;
	private Color foregroundColor;
	private Color backgroundColor;

	public ArcShape(DrawingUnits drawingUnit) {
		this(drawingUnit, DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
	}

	public ArcShape(DrawingUnits drawingUnit, Color foregroundColor, Color backgroundColor) {
		super (drawingUnit);
		this.clockwise = true;
		
		if(foregroundColor == null) {
			throw new IllegalArgumentException("Invalid foreground color.");
		}
		if(backgroundColor == null) {
			throw new IllegalArgumentException("Invalid background color.");
		}

		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}
	
	public void setCenterPoint(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
		// If the conversion yields null, the previous center stays and the cache is left alone.
		point = toModelPoint(point);

		if (point != null) {
			this.centerPoint = point;
			cachedGeometry = null;
		}
	}
	
	public void setStartPoint(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
		point = toModelPoint(point);
		
		if (point != null) {
			this.startPoint = point;
			cachedGeometry = null;
		}
	}

	public void setEndPoint(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
		point = toModelPoint(point);
		
		if (point != null) {
			// The end point is stored inside updateAngles, which throws IllegalStateException if
			// the center or start point is still missing.
			updateAngles(point);
		}
	}

	public double getSweepAngle() {
		// Returns the complement when not clockwise; for example a stored sweep of 5π/3 (300°) is
		// reported as π/3 (60°).
		return clockwise ? sweepAngle : 2*Math.PI-sweepAngle;
	}
	
	public boolean containsPoint(Point point) {
		if(point == null) {
			throw new IllegalArgumentException("Invalid point.");
		}
		
		boolean contains = false;
		point = toModelPoint(point);
		
		if(centerPoint != null && startPoint != null && endPoint != null && point != null) {
			// The radius comes from the end point, so the start point's distance plays no part in
			// the hit test.
			double r = Math.sqrt((double)(endPoint.x - centerPoint.x) * (endPoint.x - centerPoint.x) +
				(double)(endPoint.y - centerPoint.y) * (endPoint.y - centerPoint.y));
			double actR = Math.sqrt((double)(centerPoint.x - point.x) * (centerPoint.x - point.x) + 
				(double)(centerPoint.y - point.y) * (centerPoint.y - point.y));
			
			// Points beyond the radius are outside; a point exactly on the circle still counts.
			if(r < actR) {
				return false;
			}
			
			// atan2 returns (-π, π]; the step below maps it into [0, 2π) so it compares with the
			// stored angles.
			double actAngle = Math.atan2(point.y-centerPoint.y, point.x-centerPoint.x);
			if(actAngle < 0) {
				actAngle = 2*Math.PI + actAngle;
			}
			
			if(startAngle < endAngle) {
				contains = startAngle <= actAngle && actAngle <= endAngle;
			} else {
				// Wrapped case, e.g. start 3π/2 and end π/4: the covered angles are those ≥ 3π/2
				// or ≤ π/4, passing through 0.
				contains = actAngle <= endAngle || startAngle <= actAngle;
			}

			if(!clockwise) {
				// When counterclockwise, the measured region is the complement of the start-to-end
				// range.
				contains = !contains;
			}
		}
		
		return contains;
	}
	
	protected void draw (Graphics2D g2d) {
		if(centerPoint != null) {
			Point sCenter = toScreenPoint(centerPoint);
			Point sStart = null, sEnd = null;
			
			g2d.setColor (foregroundColor);
			g2d.setStroke (OUTLINE_STROKE);
			
			if(startPoint != null) {
				sStart = toScreenPoint(startPoint);
	            g2d.drawLine(sCenter.x, sCenter.y, sStart.x, sStart.y);
			}
			
			if(endPoint != null) {
				sEnd = toScreenPoint(endPoint);
	            g2d.drawLine(sCenter.x, sCenter.y, sEnd.x, sEnd.y);
	            
	            // Screen-space radius from center to end, rounded to whole pixels for fillArc and
	            // drawArc.
	            double R = Math.sqrt((double)(sCenter.x - sEnd.x) * (sCenter.x - sEnd.x) + (double)(sCenter.y - sEnd.y) * (sCenter.y - sEnd.y));
	            int iR = (int)Math.round(R);
	            int iStart = (int)Math.round(Math.toDegrees(startAngle));
	            int iSweep = (int)Math.round(Math.toDegrees(sweepAngle));
	            
	            if(!clockwise) {
	            	// Graphics2D treats a negative arc extent as the opposite direction, so a 300°
	            	// sweep becomes -60° and paints the complementary wedge.
	            	iSweep = iSweep - 360;
	            }

	            // The fill goes down before the outline so the outline stays visible on top.
	            g2d.setColor (backgroundColor);
	            g2d.fillArc(sCenter.x - iR, sCenter.y - iR, 2*iR, 2*iR, iStart, iSweep);
				g2d.setColor (foregroundColor);
	            g2d.drawArc(sCenter.x - iR, sCenter.y - iR, 2*iR, 2*iR, iStart, iSweep);
	        }
	    }
	}
	
	private void updateAngles(Point point) {
		if(centerPoint == null) {
			throw new IllegalStateException ("Base point hasn't been sent yet.");
		}
		
		if(startPoint == null) {
			throw new IllegalStateException ("Point 1 hasn't been sent yet.");
		}
		
		// Kept so a large jump between the old and new sweep can be detected below.
		double oldSweep = sweepAngle;

		endPoint = point;
        startAngle = Math.atan2(startPoint.y - centerPoint.y, startPoint.x - centerPoint.x);
        endAngle = Math.atan2(endPoint.y - centerPoint.y, endPoint.x - centerPoint.x);

        if(startAngle < 0) {
            startAngle = 2*Math.PI + startAngle;
        }
            
        if(endAngle < 0) {
            endAngle = 2*Math.PI + endAngle;
        }

        // Example: start 11π/6 (330°) and end π/6 (30°) give -5π/3, which the next step turns into
        // π/3 (60°).
        sweepAngle = endAngle - startAngle;
        if(sweepAngle < 0) {
        	sweepAngle = 2*Math.PI + sweepAngle;
        }
        
        // flip the direction when the end ray crosses the start ray
        if(sweepAngle != oldSweep) {
            // A sweep under π/2 that is now over 3π/2 means the end point moved back across the
            // start ray, so the arc turns counterclockwise; the opposite jump restores clockwise,
            // and between these thresholds the flag keeps its value.
            if(oldSweep < (Math.PI/2) && sweepAngle > (3*Math.PI/2)) {
             	clockwise = false;
            } else if(oldSweep > (3*Math.PI/2) && sweepAngle < (Math.PI/2)) {
              	clockwise = true;
            }
        }
        
        cachedGeometry = null;
	}
}
