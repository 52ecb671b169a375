/*
 * Lets the user measure an angle with three left clicks: the first places the arc's center, the
 * second its start point and the third its end point, with clickStage counting them from 0 to 3.
 * Between clicks mouseMoved keeps moving the pending point so the arc follows the pointer and the
 * live sweep is shown. Each new ArcShape is queued when created and run when the next arc starts,
 * on reset or on hide. After completion, hovering inside the arc shows a timed angle tooltip.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.reviewer.JDocumentViewer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

public class ArcTool extends TooltipOverlay {
    private ArcShape arc;
    private boolean completed;
    /**
     * 0 before any click, 1 after the center, 2 after the start point, 3 once the arc is complete.
     */
    private int clickStage;
    /**
     * Built from resource "ID-ST-Format-2"; argument 0 is the sweep in degrees and argument 1 the
     * angle unit.
     */
    private MessageFormat angleFormat;

    public ArcTool() {
        angleFormat = new MessageFormat (JDocumentViewer.getResources().getString("ID-ST-Format-2"));
    }

    public void show() {
        super.show();
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void hide() {
        // Resetting first runs any pending arc, so it is not lost when the overlay hides.
        reset();
        super.hide();
    }
    
    public void reset () {
    	if(arc != null) {
    		runCommand(arc);
    	}
        arc = null;
        completed = false;
        clickStage = 0;

        hideTip();
    }

    public void mousePressed (MouseEvent event) {
        if((event.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
            // A click after a finished arc runs it and then falls through to start a new arc at
            // this same point.
            if(completed) {
        		runCommand(arc);
        		arc = null;
        		completed = false;
        		clickStage = 0;
            }
            
            if(arc == null) {
                // The shape is queued before its center is set, so the queued object is the one
                // later clicks and moves keep changing.
                queueCommand(arc = new ArcShape(getDrawingUnits()));
            	arc.setCenterPoint(event.getPoint());
            	arc.update();
            	
            	clickStage++;
            } else if (clickStage == 1) {
            	arc.setStartPoint(event.getPoint());
            	arc.update();
                clickStage++;

                showTempLabel(event.getX(), event.getY());
            } else if(clickStage == 2) {
            	arc.setEndPoint(event.getPoint());
                arc.update();
                clickStage++;

                completed = true;

                hideTip();
            }
        }
    }
    
    public void mouseMoved (MouseEvent event) {
    	if(arc != null) {
            // At stage 1 the start point follows the pointer; at stage 2 the end point does, with
            // a live sweep tooltip.
            if(clickStage == 1) {
                arc.setStartPoint(event.getPoint());
            	arc.update();
            } else if(clickStage == 2) {
               	arc.setEndPoint(event.getPoint());
               	arc.update();
               	showTempLabel(event.getX(), event.getY());
            } else if (arc.containsPoint(event.getPoint())) {
            	showAngleLabel(event.getX(), event.getY());
            } else {
				hideTip();
			}
        }
    }
    
    private void showTempLabel(int x, int y) {
        Object[] infoValues = new Object[] {
            new Double (Math.toDegrees(arc.getSweepAngle())),
            arc.getDrawingUnit().getAngleUnit()
        };
        
        showTip(angleFormat.format(infoValues), x, y);
    }
    
    private void showAngleLabel(int x, int y) {
        Object[] infoValues = new Object[] {
            new Double (Math.toDegrees(arc.getSweepAngle())),
            arc.getDrawingUnit().getAngleUnit()
        };
        
        showTipTimed(angleFormat.format(infoValues), x, y);
    }
}
