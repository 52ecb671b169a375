/*
 * Base for the measuring shapes: it requires a non-null DrawingUnits, exposes it to subclasses and
 * callers, and supplies their default outline and fill colors.
 */
package com.bellano.reviewer.surveyor;

import com.bellano.dwf.DrawingUnits;
import com.bellano.redline.ViewShape;

import java.awt.Color;

public abstract class SurveyShape extends ViewShape {
	public static final Color DEFAULT_FOREGROUND = new Color (0, 0x6F, 0);
	/**
	 * Pale yellow with alpha 0x80, about half opaque, so the drawing stays visible under fills.
	 */
	public static final Color DEFAULT_BACKGROUND = new Color (255, 255, 0x80, 0x80);
	protected DrawingUnits drawingUnit;

	protected SurveyShape (DrawingUnits drawingUnit) {
		if (drawingUnit == null) {
            throw new IllegalArgumentException("Invalid drawing unit descriptor.");
        } else {
            this.drawingUnit = drawingUnit;
        }
	}
	
	public DrawingUnits getDrawingUnit () {
		return drawingUnit;
	}
}
