package com.bellano.dwf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * StrokeGraphics wraps a Graphics2D instance and provides an API to set various line attributes such as width, dash 
 * style, join style, miter angle and ending caps.
 */
public class StrokeGraphics extends Graphics
{
     
    private Graphics2D graphics;
    private int lineWidth = 1;
    private ArgumentPattern dashStyle = ArgumentPattern.NULL_ARGS;
    private LineStyle lineAttributes = new LineStyle();
    private boolean scaleDashes = false;
    private double scale = 1;
    
    /** 
     * Creates a StrokeGraphics instance.
     * @param graphics graphics instance
     */
    public StrokeGraphics(Graphics2D graphics)
    {
        // Antialiasing is turned off by default.
        this(graphics, false);
    }

    /** 
     * Creates a StrokeGraphics instance.
     * @param graphics graphics instance
     * @param antialias indicates whether antialiasing will be enabled or not
     */
    public StrokeGraphics(Graphics2D graphics, boolean antialias)
    {
        // The antialiasing hint is set on the wrapped context itself, so it stays on that context.
        if (graphics == null) throw new IllegalArgumentException("Invalid Graphics2D context.");
        this.graphics = graphics;
        this.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                       antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    /** 
     * Sets the line width.
     * @param width the line width
     */
    public void setLineWidth(int width) 
    {
        // Each setter rebuilds the stroke only when its value changes, so repeated calls with the
        // same value do not replace the context's stroke.
        if (this.lineWidth != width)
        {
            this.lineWidth = width;
            updateStroke();
        }
    }

    
    /**
     * Sets the dash pattern.
     * @param style the dash pattern or <code>null</code> or empty if the line style is not dashed
     */
    public void setDashStyle(ArgumentPattern style) 
    {
        if (style == null) style = ArgumentPattern.NULL_ARGS;
        if (!this.dashStyle.equals(style))
        {
            this.dashStyle = style;
            updateStroke();
        }
    }

    
    /**
     * Sets the line attributes.
     * @param attributes the line attributes
     */
    public void setLineAttributes(LineStyle attributes)
    {
        if (attributes == null) attributes = new LineStyle();
        if (!this.lineAttributes.equals(attributes))
        {
            this.lineAttributes = attributes; 
            updateStroke();
        }
    }

    
    /**
     * Sets dash scaling.
     * @param scaleDashes boolean flag indicating whether dashes should be scaled or not
     */
    public void setScaleDashes(boolean scaleDashes)
    {
        // This does not rebuild the stroke. The new flag takes effect at the next rebuild
        // triggered by another setter.
        this.scaleDashes = scaleDashes;
    }
    
    
    /**
     * Sets the scaling parameter. 
     * @param scale the scaling parameter
     */
    public void setScale(double scale)
    {
        // The scale only affects dash lengths, and only when dash scaling is on.
        if (this.scale != scale)
        {
            this.scale = scale;
            updateStroke();
        }
    }

    /**
     * Translates the origin of the graphics context to the point (x, y) in the current coordinate system.
     * @param x the x coordinate.
     * @param y the y coordinate.
     * @see #create(int, int, int, int)     
     */
    public void translate(int x, int y)
    {
        graphics.translate(x, y);
    }

    public void setXORMode(Color c1)
    {
        graphics.setXORMode(c1);
    }
    public void setPaintMode()
    {
        graphics.setPaintMode();
    }
    public void setFont(Font font)
    {
        graphics.setFont(font);
    }
    public void setColor(Color color)
    {
        graphics.setColor(color);
    }
    public void setClip(int x, int y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
    }
    public void setClip(Shape clip)
    {
        graphics.setClip(clip);
    }
    public FontMetrics getFontMetrics(Font f)
    {
        return graphics.getFontMetrics( f);
    }
    public Font getFont()
    {
        return graphics.getFont();
    }
    public Color getColor()
    {
        return graphics.getColor();
    }
    public Rectangle getClipBounds()
    {
        return graphics.getClipBounds();
    }
    public Shape getClip()
    {
        return graphics.getClip();
    }
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
    public void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(x, y, width, height);
    }
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        graphics.fillPolygon(xPoints, yPoints, nPoints);
    }
    public void fillOval(int x, int y, int width, int height)
    {
        graphics.fillOval(x, y, width, height);
    }
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        graphics.fillArc(   x,   y,  width,  height,  startAngle,  arcAngle);
    }
    public void drawString(String str, int x, int y)
    {
        graphics.drawString(str, x, y);
    }
    public void drawString(AttributedCharacterIterator iterator, int x, int y)
    {
        graphics.drawString(iterator, x, y);
    }
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
    {
        graphics.drawPolyline( xPoints, yPoints, nPoints);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        graphics.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void drawOval(int x, int y, int width, int height)
    {
        graphics.drawOval(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
    {
        return graphics.drawImage( img,  dx1,  dy1,  dx2,  dy2,  sx1,  sy1,  sx2,  sy2,  bgcolor, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
    {
        return graphics.drawImage( img,  dx1,  dy1,  dx2,  dy2,  sx1,  sy1,  sx2,  sy2,  observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
    {
        return graphics.drawImage( img,  x,  y,  width,  height,  bgcolor,  observer);
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        return graphics.drawImage(img,   x,   y,  observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
    {
        return graphics.drawImage(img,   x,   y, width, height, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
    {
        return graphics.drawImage(img,   x,   y, bgcolor,  observer);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        graphics.drawArc(  x,   y,  width,  height,  startAngle, arcAngle);
    }

    public void dispose()
    {
        graphics.dispose();
    }

    public Graphics create()
    {
        return graphics.create();
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
        graphics.copyArea(   x,   y,  width,  height,  dx,  dy);
    }

    public void clipRect(int x, int y, int width, int height)
    {
        graphics.clipRect(  x,  y,  width,  height);
    }

    public void clearRect(int x, int y, int width, int height)
    {
        graphics.clearRect(   x,   y,  width,  height);
    }

    
    public void drawRotatedArc(int x, int y, int width, int height, int startAngle, int arcAngle, int rotation)
    {
        Arc2D.Float arc = new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN);
        GeneralPath path = new GeneralPath(arc);
        // Rotates about the ellipse centre. Dividing by 2.0 keeps half-pixel centres: x=10,
        // width=5 gives 12.5, where integer division would give 12.
        path.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation), x + width / 2.0, y + height / 2.0));
        graphics.draw(path);
    }
    
    
    public void fillRotatedArc(int x, int y, int width, int height, int startAngle, int arcAngle, int rotation)
    {
        // PIE closes the arc through the centre so the fill is a wedge. The drawn variant uses
        // OPEN so no radii are stroked.
        Arc2D.Float arc = new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE);
        GeneralPath path = new GeneralPath(arc);
        path.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation), x + width / 2.0, y + height / 2.0));
        graphics.fill(path);        
    }
    
    /** 
     * <p>Draws a Bezier curve defined by the supplied control point coordinates. If more than four
     * coordinates are supplied then a multi segment Bezier curve will be drawn (where consecutive segments share
     * the end point of one segment as the start point of the next). Forward Differencing is used as a means to define 
     * the curve points and the <code>iterations</code> parameter controls the granularity of the drawing of the
     * curve so a higher number here will define a smoother curve.</p> 
     * <p>To clarify the point set has the following format: 
     * <pre>
     * xs[0] = segment 1 start x coord.
     * xs[1] = segment 1 control point 1 x coord.
     * xs[2] = segment 1 control point 2 x coord.
     * xs[3] = segment 1 end x coord and segment 2 start x coord.
     *
     * xs[4] = segment 2 control point 1 x coord.
     * xs[5] = segment 2 control point 2 x coord.
     * xs[6] = segment 2 end x coord and segment 3 start x coord.
     * .
     * .
     * .
     *
     * xs[n] = final segment start x coord.
     * xs[n+1] = final segment control point 1 x coord.
     * xs[n+2] = final segment control point 2 x coord.
     * xs[n+3] = final segment end x coord.
     * </pre>
     * This method expects similar elements of the array xs[] and ys[] to form complete points (i.e. the
     * coords in one array must have corresponding coords in the other array) and the length of the two arrays 
     * are expected to be equal.
     * @param xs the set of x coordinates
     * @param ys the set of y coordinates
     * @param iterations the number of points that will be evaluated for each segment of the bezier curve
     */
    public void drawBezier(int[] xs, int[] ys, int iterations) 
    {
        if (xs == null || ys == null || xs.length < 4 || ys.length < 4 || xs.length != ys.length) return;
        // With iterations zero or negative, delta becomes infinite or negative, but the drawing
        // loop never runs, so nothing is drawn.
        float[][] forwardDiff = forwardDifferenceMatrix(iterations);
        float[][] points = new float[4][2];
        float[][] temp = new float[4][2];
        float[][] coefficients = new float[4][2];
        // Each segment shares its start point with the previous end, so 3n+1 points give n
        // segments: 7 points give 2 segments. Extra trailing points are ignored, so 6 points give
        // 1 segment.
        int numberOfSegments = (xs.length - 1) / 3;
        for (int i = 0; i < numberOfSegments; i++) 
        {
            for (int row = 0; row < 4; row++) 
            {
                points[row][0] = (float)xs[i * 3 + row];
                points[row][1] = (float)ys[i * 3 + row];
            }
            // The first product gives the cubic coefficients, one row each for t³, t², t and 1.
            // The second turns them into the start point and the first, second and third forward
            // differences.
            multiplyMatrices(bezierMatrix, points, coefficients);
            multiplyMatrices(forwardDiff, coefficients, temp);
            float x = temp[0][0];
            float y = temp[0][1];
            float newX = x;
            float newY = y;
            // Each axis must add the first difference to the position before updating the first
            // difference from the second, and the second from the third. Reordering breaks the
            // recurrence. Float rounding accumulates, so the last point may miss the segment end
            // slightly.
            for (int j = 0; j < iterations; j++) 
            {
                newX = newX + temp[1][0];
                temp[1][0] = temp[1][0] + temp[2][0];
                temp[2][0] = temp[2][0] + temp[3][0];
                newY = newY + temp[1][1];
                temp[1][1] = temp[1][1] + temp[2][1];
                temp[2][1] = temp[2][1] + temp[3][1];
                // The casts truncate toward zero instead of rounding, so points can shift by up to
                // one pixel.
                graphics.drawLine((int) x, (int) y, (int) newX, (int) newY);
                x = newX;
                y = newY;
            }
        }
    }

    
    /**
     * Draws the String s at position x,y, with angle (given in degrees) specifing the angle of rotation.
     * @param s the string to draw
     * @param x the x coordinate
     * @param y the y coordinate
     * @param angle the angle of rotation (in degrees)
     */
    public void drawRotatedString(String s, int x, int y, int angle) 
    {
       // The transform is restored afterwards so the translate and rotate do not leak into later
       // drawing on the shared context.
       AffineTransform transform = graphics.getTransform();
       graphics.translate(x, y);
       graphics.rotate(Math.toRadians(angle));
       graphics.drawString(s, 0, 0);
       if (transform != null) graphics.setTransform(transform);
    }
    

    /**
     * Fills the bounding box of the text string s, at position (x,y), rotated by the given angle. The angle 
     * is given in degrees.
     *
     * @param s the string to draw
     * @param x the x coordinate
     * @param y the y coordinate
     * @param angle the angle of rotation (in degrees)
     */
    public void fillTextBounds(String s, int x, int y, int angle) 
    {
		// Corners of a width by (ascent + descent) box rotated about (x, y), each offset truncated
		// to int separately. At angle 0 they are (x, y+descent), (x+width, y+descent), (x+width,
		// y-ascent) and (x, y-ascent), as drawRotatedString draws the glyphs.
		FontMetrics fontMetrics = graphics.getFontMetrics();
		int width = fontMetrics.stringWidth(s);
		int ascent = fontMetrics.getAscent();
		int descent = fontMetrics.getDescent();
		double radians = Math.toRadians(angle);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		int x1 = x - (int)(sin * descent);
		int y1 = y + (int)(cos * descent);
		int x2 = x + (int)(cos * width - sin * descent);
		int y2 = y + (int)(sin * width + cos * descent);
		int x3 = x + (int)(cos * width + sin * ascent);
		int y3 = y + (int)(sin * width - cos * ascent);
		int x4 = x + (int)(sin * ascent);
		int y4 = y - (int)(cos * ascent);
		graphics.fillPolygon(new int[] {x1, x2, x3, x4}, new int[] {y1, y2, y3, y4}, 4);
    }
    
    
    /**
     * Cubic Bezier basis: row k holds the weights of the four control points for the t³, t², t and
     * 1 coefficients.
     */
    private static float[][] bezierMatrix = // -- 4 by 4 bezier matrix
    {
        {-1.0f, 3.0f, -3.0f, 1.0f},
        { 3.0f, -6.0f, 3.0f, 0.0f},
        {-3.0f, 3.0f, 0.0f, 0.0f},
        { 1.0f, 0.0f, 0.0f, 0.0f}
    };

    /**
     * Fixed shapes: a 4x4 matrix times a 4x2 matrix into a 4x2 result. The result is zeroed first,
     * so it must not be the same array as a or b.
     */
    private void multiplyMatrices(float[][] a, float[][] b, float[][] result) 
    {
        for (int row = 0; row < 4; row++) 
        {
            for (int col = 0; col < 2; col++) 
            {
                result[row][col] = 0;
            }
        }
    
        for (int row = 0; row < 4; row++) 
        {
            for (int col = 0; col < 2; col++) 
            {
                for (int sum = 0; sum < 4; sum++) 
                {
                    result[row][col] = result[row][col] + (a[row][sum] * b[sum][col]);
                }
            }
        }
    }

    /**
     * Rows map the coefficients to f(0), Δf, Δ²f and Δ³f for step delta = 1/divisions. For
     * divisions 4, delta is 0.25, delta² is 0.0625 and delta³ is 0.015625.
     */
    private float[][] forwardDifferenceMatrix(int divisions) 
    {
        float delta = (float)(1.0 / (float)divisions);
        float[][] matrix = new float[4][4];
        matrix[0][0] = 0.0f;
        matrix[0][1] = 0.0f;
        matrix[0][2] = 0.0f;
        matrix[0][3] = 1.0f;
        matrix[1][2] = delta;
        matrix[1][1] = matrix[1][2] * delta;
        matrix[1][0] = matrix[1][1] * delta;
        matrix[1][3] = 0.0f;
        matrix[2][0] = 6.0f * matrix[1][0];
        matrix[2][1] = 2.0f * matrix[1][1];
        matrix[2][2] = 0.0f;
        matrix[2][3] = 0.0f;
        matrix[3][0] = matrix[2][0];
        matrix[3][1] = 0.0f;
        matrix[3][2] = 0.0f;
        matrix[3][3] = 0.0f;
        return matrix;
    }
    
    
    private void updateStroke()
    {
		graphics.setStroke(createStroke());
    }
    
    
    private final Stroke createStroke()
    {
		// This is an identity test. Only the shared NULL_ARGS instance, which the setter
		// substitutes for null, selects the solid branch. An equal but distinct empty pattern goes
		// through the dash path.
		if (dashStyle == ArgumentPattern.NULL_ARGS)
		{
			// Only join code 1 passes the stored miter limit. Other codes get BasicStroke's
			// default of 10.
			if (lineAttributes.getJoin() == 1)
				return new BasicStroke(getLineWidth(), getCapStyle(), getJoinStyle(), getMiterLimit());
			return new BasicStroke(getLineWidth(), getCapStyle(), getJoinStyle());
		}
		
		float[] dashArray = getDashArray();
		boolean allZeroDashes = true;
		for (int i = 0; i < dashArray.length; i++)
		{
			if (dashArray[i] > 0) allZeroDashes = false;
		}
		
		// BasicStroke rejects an empty dash array or one whose entries are all zero. Such patterns
		// are therefore drawn solid.
		if (allZeroDashes)
			return new BasicStroke(getLineWidth(), getCapStyle(), getJoinStyle(), getMiterLimit());
		// A negative dash entry would make BasicStroke throw.
		return new BasicStroke(getLineWidth(), getCapStyle(), getJoinStyle(), getMiterLimit(), getDashArray(), 0);
    }
    

    private final float getLineWidth()
    {
        return lineWidth;
    }
    
    
    private final int getCapStyle()
    {
        // BasicStroke has a single cap for both ends, so the larger cap code wins. A start of 1
        // and an end of 3 give CAP_ROUND.
        switch (Math.max(lineAttributes.getLineStartCap(), lineAttributes.getLineEndCap())) 
        {
            case 0: return BasicStroke.CAP_SQUARE;
            case 1: return BasicStroke.CAP_BUTT;
            case 2: return BasicStroke.CAP_SQUARE;
            case 3: return BasicStroke.CAP_ROUND;
            case 4: return BasicStroke.CAP_SQUARE;
            default: return BasicStroke.CAP_SQUARE;
        }
    }
    
    
    private final int getJoinStyle()
    {
        // Codes 0, 1, 4 and any unknown value map to miter, so only 2 and 3 change the join.
        switch (lineAttributes.getJoin()) 
        {
            case 0: return BasicStroke.JOIN_MITER;
            case 1: return BasicStroke.JOIN_MITER;
            case 2: return BasicStroke.JOIN_BEVEL;
            case 3: return BasicStroke.JOIN_ROUND;
            case 4: return BasicStroke.JOIN_MITER;
            default: return BasicStroke.JOIN_MITER;
        }
    }
    
    
    private final float getMiterLimit()
    {
        // BasicStroke throws if a miter join gets a limit below 1.
        return Math.max(1, lineAttributes.getMiterAngle());
    }
    
    
    private final float[] getDashArray()
    {
        int[] pattern = dashStyle.getPattern();
        float[] dashes = new float[pattern.length];
        if (scaleDashes)
        {
            // Zero entries become 1 so a scaled pattern is never all zero. Others are rounded:
            // scale 2.5 and entry 3 give 7.5, which becomes 8. A small scale can still round an
            // entry to 0.
            for (int i = 0; i < pattern.length; i++) 
                dashes[i] = pattern[i] == 0 ? 1.0f : Math.round(scale * pattern[i]);
        }
        else
            for (int i = 0; i < pattern.length; i++) dashes[i] = (float) pattern[i];
        return dashes;
    }
    
    
    static int[] scratchA = new int[4];
    static int[] scratchB = new int[4];
}
