package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.reviewer.JDocumentViewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

/**
 * Shows the pointer's position in drawing units while it moves over the drawing.
 */
public class CoordinateTool extends TooltipOverlay {
	private MessageFormat format;

	public CoordinateTool() {
		format = new MessageFormat (JDocumentViewer.getResources().getString("ID-ST-Format-3"));
	}

	public void show() {
		super.show();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void hide() {
		reset();
		super.hide();
	}

	public void reset() {
		hideTip();
	}

	public void mouseMoved(MouseEvent event) {
		DrawingUnits units = getDrawingUnits();
		Point p = view.toModelPoint(event.getPoint());
		if (units == null || p == null) {
			hideTip();
			return;
		}
		// The drawing's matrix maps drawing units to model points: scale on the diagonal,
		// offset in the last row.
		float[][] mt = units.getTransformMatrix();
		Object[] infoValues = new Object[] {
			new Double ((p.x - mt[3][0]) / mt[0][0]),
			new Double ((p.y - mt[3][1]) / mt[1][1]),
			units.getLengthUnit()
		};
		showTip(format.format(infoValues), event.getX(), event.getY());
	}

	public void mouseDragged(MouseEvent event) {
		mouseMoved(event);
	}
}
