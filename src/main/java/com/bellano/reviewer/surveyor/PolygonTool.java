/*
 * Lets the user trace a polygon with left clicks, close it with a double click or a right click,
 * and then see its perimeter and area when hovering inside. While drawing, the last vertex follows
 * the pointer: mouseMoved replaces it on each move, and a click appends another vertex, which
 * leaves the previous trailing vertex fixed in place. Each shape is queued when created and run
 * when the next polygon starts, on reset or on hide. Closing with fewer than three remaining
 * vertices abandons the polygon through reset.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.reviewer.JDocumentViewer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

public class PolygonTool extends TooltipOverlay {
    private PolygonShape polygon;
    private boolean closed;
    /**
     * Resource "ID-ST-Format-0"; arguments are the newest segment length, the path length and the
     * length unit.
     */
    private MessageFormat lengthFormat;
    /**
     * Resource "ID-ST-Format-1"; arguments are perimeter, area, length unit and area unit.
     */
    private MessageFormat areaFormat;

    public PolygonTool() {
        lengthFormat = new MessageFormat (JDocumentViewer.getResources().getString("ID-ST-Format-0"));
        areaFormat = new MessageFormat (JDocumentViewer.getResources().getString("ID-ST-Format-1"));
    }

    public void show() {
        super.show();
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void hide() {
        reset();
        super.hide();
    }
    
    public void reset () {
    	if(polygon != null) {
    		runCommand(polygon);
		}

    	polygon = null;
        closed = false;

        hideTip();
    }
    
    public void mousePressed (MouseEvent event) {
    	// a double click or a right click closes the polygon
    	if (((event.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK && event.getClickCount() >= 2 ||
			(event.getModifiers() & MouseEvent.META_MASK) == MouseEvent.META_MASK) && polygon != null && !closed) {
        	// The trailing vertex is the one tracking the pointer or the one just added by the
        	// first press of a double click, so it is dropped before closing.
        	if (polygon.getVertexCount() > 1) {
            	polygon.removeVertex (polygon.getVertexCount() - 1);
        	}
        	 
            // With fewer than three vertices left, close would throw, so the polygon is reset
            // instead.
            if (polygon.getVertexCount() >= 3) {
				polygon.close();
	            polygon.update();
	            closed = true;
                hideTip();
            } else {
				reset();
			}
        } else if((event.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
        	// A click after a closed polygon runs it and starts a new one from this click.
        	if (closed) {
        		runCommand(polygon);
        		polygon = null;
        		closed = false;
        	}
        	
       		if (polygon == null) {
       			queueCommand(polygon = new PolygonShape(getDrawingUnits()));
        	}

			polygon.addVertex(event.getPoint());
            polygon.update();

            // The newest segment index is count-1; after the first vertex that is -1, for which
            // getSegmentLength reports 0.
            showSegmentLabel(polygon.getSegmentCount() - 1, event.getX(), event.getY());
        } 
    }
    
    public void mouseMoved (MouseEvent event) {
    	if(polygon != null) {
    		if(closed) {
    			// A closed polygon no longer follows the pointer; it only answers hover with its
    			// measurements.
    			if(polygon.containsPoint(event.getPoint())) {
    				showAreaLabel(event.getX(), event.getY());
    			} else {
        			hideTip();
        		}
    		} else {
        		// The first vertex is never replaced; with only one vertex the pointer vertex is
        		// appended after it.
        		if (polygon.getVertexCount() > 1) {
            		polygon.removeVertex (polygon.getVertexCount() - 1);
        		}
            	polygon.addVertex(event.getPoint());
            	polygon.update();
            	
            	showSegmentLabel(polygon.getSegmentCount() - 1, event.getX(), event.getY());
        	}
    	}
    }
    
    private void showSegmentLabel(int index, int x, int y) {
        Object[] infoValues = new Object[] {
            new Double (polygon.getSegmentLength(index)),
            new Double (polygon.getPathLength()),
            polygon.getDrawingUnit().getLengthUnit()
        };
        
        showTip(lengthFormat.format(infoValues), x, y);
    }
    
    private void showAreaLabel(int x, int y) {
        Object[] infoValues = new Object[] {
            new Double (polygon.getPerimeter()),
            new Double (polygon.getArea()),
            polygon.getDrawingUnit().getLengthUnit(),
            polygon.getDrawingUnit().getAreaUnit()
        };
        
        showTipTimed(areaFormat.format(infoValues), x, y);
    }
}
