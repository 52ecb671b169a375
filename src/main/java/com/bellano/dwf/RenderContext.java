package com.bellano.dwf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Running render state handed from op code to op code. scale is pixels per drawing unit; a drawing
 * point (x, y) lands on the pixel (originX + scale * x, originY - scale * y), so that viewBounds
 * fills the pixel rectangle clip with larger y higher on screen.
 */
public class RenderContext {

    /** Fonts whose pixel size is at most this are drawn as a box instead of text. */
    public static final int DISPLAY_TEXT_BOX_THRESHOLD = 3;

    public double scale = 1;
    public int originX;
    public int originY;
    public StrokeGraphics graphics;
    public DwfRectangle viewBounds;
    public Rectangle clip;
    public int renderMode;

    public boolean visible = true;
    public boolean layerVisible = true;
    public boolean fill;
    public boolean drawContours = true;

    public Color currentColor = Color.black;
    public ColorMap colorMap = ColorMap.getDefault();
    public Font font;
    public int angle;
    public float lineScale = 1;
    public double patternSize;
    public Hashtable viewports = new Hashtable();

    private Hashtable patterns = new Hashtable();

    /** A context without graphics, for the bounds pass. */
    public RenderContext() {
    }

    public RenderContext(double scale, DwfRectangle viewBounds, Rectangle clip, StrokeGraphics graphics) {
        this.scale = scale;
        this.viewBounds = viewBounds;
        this.clip = clip;
        this.graphics = graphics;
        originX = clip.x - (int) (scale * viewBounds.x1);
        originY = clip.y + clip.height + (int) (scale * viewBounds.y1);
        graphics.setColor(currentColor);
    }

    public boolean hasPattern(int number) {
        return patterns.containsKey(new Integer(number));
    }

    public void addPattern(int number, ArgumentPattern pattern) {
        patterns.put(new Integer(number), pattern);
    }

    public ArgumentPattern getPattern(int number) throws DwfException {
        ArgumentPattern pattern = (ArgumentPattern) patterns.get(new Integer(number));
        if (pattern == null)
            throw new DwfException("No dash pattern " + number);
        return pattern;
    }
}
