/*
 * Sets one font on every text shape in a redline shape tree. apply checks both arguments, then
 * applyTo walks groups recursively and refits each changed text's bounds.
 */
package com.bellano.redline;

import java.awt.Font;

public class ShapeFonts {
    private ShapeFonts() {
    }
    
    /**
     * Apply the given font to a redline shape and its subgroups.
     */
    public static void apply(final RedLineShape redlineShape, final Font renderFont) {
        if (redlineShape == null) {
            throw new IllegalArgumentException("Invalid redline shape.");
        }
        if (renderFont == null) {
            throw new IllegalArgumentException("Invalid font.");
        }
        applyTo(redlineShape, renderFont);
    }
    
    /**
     * Recursively sets the new font for every text shape.
     */
    private static void applyTo(final RedLineShape redlineShape, final Font renderFont) {
        // Shapes that are not text, labeled arrows or groups are left unchanged.
        if (redlineShape instanceof Text) {
            Text redlineTextShape = (Text)redlineShape;
            // setFont divides the size by the layer's zoom; the refit then measures with the new
            // font and keeps the bounds' center.
            redlineTextShape.setFont(renderFont);
            redlineTextShape.fitBoundsToText();
        }
        else if (redlineShape instanceof LabeledArrow) {
            LabeledArrow redlineArrow = (LabeledArrow)redlineShape;
            redlineArrow.getLabel().setFont(renderFont);
            // updateBounds refits the label, keeping its left edge, and gives the body the label's
            // new bounds.
            redlineArrow.updateBounds();
        }
        else if (redlineShape instanceof GroupShape) {
            GroupShape redlineGroup = ((GroupShape)redlineShape);
            int count = redlineGroup.count();
            for (int i = 0; i < count; ++i) {
                applyTo(redlineGroup.getShape(i), renderFont);
            }
        }
    }

}
