/*
 * Wraps a Graphics2D so that code written against the plain Graphics API can also set line width,
 * dash pattern, dash scaling and join and cap settings. Each setter that changes a value rebuilds
 * one BasicStroke from all of these fields and installs it on the wrapped context. Most drawing
 * and state calls pass straight through to that single context, so they share its color, font,
 * clip, transform and stroke. Extra methods draw and fill arcs rotated about their bounds' center,
 * draw rotated text and its rotated background box, and draw chains of cubic Bezier segments as
 * short lines found by forward differencing.
 */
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
 * A Graphics wrapper around a Graphics2D that turns line width, dash
 * and line style settings into strokes.
 */
public class StyledGraphics extends Graphics {
	/**
	 * Cubic Bezier basis matrix: multiplied by four control points, it gives the coefficients of t
	 * cubed, t squared, t and the constant, in that row order.
	 */
	private static float [][] bezierBasis =
	{
		{-1.0f, 3.0f, -3.0f, 1.0f },
		{3.0f, -6.0f, 3.0f, 0.0f},
		{-3.0f, 3.0f, 0.0f, 0.0f},
		{1.0f, 0.0f, 0.0f, 0.0f}
	};
	
	/**
	 * The single context that receives every call; it is never null after construction.
	 */
	private Graphics2D	graphics;

	/**
	 * Stroke inputs; they reach the context only through applyStroke, so the wrapped context keeps
	 * its own stroke until a setter first changes one of them.
	 */
	private int lineWidth = 1;	
	private LineStyle dashStyle = LineStyle.SOLID;
	private LineStyleSettings lineStyle = new LineStyleSettings();

	/**
	 * When true, nonzero dash lengths are multiplied by dashScale and rounded.
	 */
	private boolean scaleDashes;
	private double dashScale = 1.0;

	public StyledGraphics(Graphics2D g) {
		this(g, false);
	}

	/**
	 * The antialiasing hint is set on the passed context itself, so it stays in effect for anyone
	 * else holding that Graphics2D.
	 */
	public StyledGraphics(Graphics2D g, boolean antiAlias){
		if(g != null){
			graphics = g;
		}else{
			throw new IllegalArgumentException("Invalid Graphics2D context.");
		}

		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
								  antiAlias?RenderingHints.VALUE_ANTIALIAS_ON:RenderingHints.VALUE_ANTIALIAS_OFF);
	}
		
	public void setLineWidth(int wid) {
		// Rebuilding only on change avoids a new BasicStroke for repeated identical calls.
		if (lineWidth != wid) {
			lineWidth = wid;
			applyStroke();
		}
	}

	public void setDashStyle(LineStyle style) {
		// Null means solid, so a null style behaves like resetting to a plain line.
		if (style == null) {
			style = LineStyle.SOLID;
		}

		if (!dashStyle.equals(style)) {
			dashStyle = style;
			applyStroke();
		}
	}

	public void setLineStyle(LineStyleSettings style) {
		// Null falls back to a default settings object, which is then compared with equals like
		// any other value.
		if (style == null) {
			style = new LineStyleSettings();
		}

		if (!lineStyle.equals(style)) {
			lineStyle = style;
			applyStroke();
		}
	}

	/**
	 * Does not rebuild the stroke, so the flag first affects drawing when another setter next
	 * changes a value and calls applyStroke.
	 */
	public void setScaleDashes(boolean doScale) {
		scaleDashes = doScale;
	}

	public void setDashScale(double scale) {
		if (dashScale != scale) {
			dashScale = scale;
			applyStroke();
		} 
	}
		
	public void translate(int x, int y) {
		graphics.translate(x, y);
	}
		
	
	public void setXORMode(Color c1) {
		graphics.setXORMode(c1);
	}

	public void setPaintMode() {
		graphics.setPaintMode();
	}

	public void setFont(Font f) {
		graphics.setFont(f);
	}

	public void setColor(Color c) {
		graphics.setColor(c);
	}

	public void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public void setClip(Shape clip) {
		graphics.setClip(clip);
	}
	
	public FontMetrics getFontMetrics(Font f) {
		return graphics.getFontMetrics(f);
	}

	public Font getFont() {
		return graphics.getFont();
	}

	public Color getColor() {
		return graphics.getColor();
	}
	
	public Rectangle getClipBounds() {
		return graphics.getClipBounds();
	}

	public Shape getClip() {
		return graphics.getClip();
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
	
	public void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}	

	public void fillPolygon(int[] xpoints, int[] ypoints, int npoints) {
		graphics.fillPolygon(xpoints, ypoints, npoints);
	}

	public void fillOval(int x, int y, int width, int height) {
		graphics.fillOval(x, y, width, height);
	}

	public void fillArc(
		int x,
		int y,
		int width,
		int height,
		int startAngle,
		int arcAngle) {
		graphics.fillArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public void drawString(String str, int x, int y) {
		graphics.drawString(str, x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		graphics.drawString(iterator, x, y);
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) { 
		graphics.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		graphics.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void drawOval(int x, int y, int width, int height) {
		graphics.drawOval(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	public boolean drawImage(
		Image img,
		int dx1,
		int dy1,
		int dx2,
		int dy2,
		int sx1,
		int sy1,
		int sx2,
		int sy2,
		Color bgcolor,
		ImageObserver observer) {
		return graphics.drawImage(
			img,
			dx1,
			dy1,
			dx2,
			dy2,
			sx1,
			sy1,
			sx2,
			sy2,
			bgcolor,
			observer);
	}

	public boolean drawImage(
		Image img,
		int dx1,
		int dy1,
		int dx2,
		int dy2,
		int sx1,
		int sy1,
		int sx2,
		int sy2,
		ImageObserver observer) {
		return graphics.drawImage(
			img,
			dx1,
			dy1,
			dx2,
			dy2,
			sx1,
			sy1,
			sx2,
			sy2,
			observer);
	}

	public boolean drawImage(
		Image img,
		int x,
		int y,
		int width,
		int height,
		Color bgColor,
		ImageObserver observer) {
		return graphics.drawImage(
			img,
			x,
			y,
			width,
			height,
			bgColor,
			observer);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return graphics.drawImage(img, x, y, observer);
	}

	public boolean drawImage(
		Image img,
		int x,
		int y,
		int width,
		int height,
		ImageObserver observer) {
		return graphics.drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(
		Image img,
		int x,
		int y,
		Color bgcolor,
		ImageObserver observer) {
		return graphics.drawImage(img, x, y, bgcolor, observer);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		graphics.drawArc(x,y,width,height,startAngle,arcAngle);
	}

	/**
	 * Disposes the wrapped context, after which this wrapper has nothing left to draw on.
	 */
	public void dispose() {
		graphics.dispose();
	}

	/**
	 * Returns a copy of the wrapped context, not a StyledGraphics, so later setter calls on this
	 * wrapper do not reach the copy.
	 */
	public Graphics create() {
		return graphics.create();
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		graphics.copyArea(x, y, width, height, dx, dy);
	}

	public void clipRect(int x, int y, int width, int height) {
		graphics.clipRect(x, y, width, height);
	}

	public void clearRect(int x, int y, int width, int height) {
		graphics.clearRect(x, y, width, height);
	}

	public void drawRotatedArc(int x, int y, int width, int height, int startAngle, int arcAngle, int angle) {
		Arc2D.Float arc = new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN);
		GeneralPath path = new GeneralPath(arc);
		// Rotation is about the center of the bounding box; for x 0 and width 100 the pivot x is
		// 50.0.
		path.transform(AffineTransform.getRotateInstance(Math.toRadians(angle), x + width / 2.0, y + height / 2.0));
		graphics.draw(path);
	}

	public void fillRotatedArc(int x, int y, int width, int height, int startAngle, int arcAngle, int angle) {
		// PIE closes the arc through the center so the filled area is a wedge, unlike the OPEN arc
		// used for drawing.
		Arc2D.Float arc = new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE);
		GeneralPath path = new GeneralPath(arc);
		path.transform(AffineTransform.getRotateInstance(Math.toRadians(angle), x + width / 2.0, y + height / 2.0));
		graphics.fill(path);
	}

	/** 
	 * Draws cubic Bezier segments approximated by forward differencing,
	 * with pCount line steps per segment.
	 */
	public void drawBezierCurve(int[] cps, int[] yps, int pCount) {
		// Inputs that are missing, shorter than four points or of unequal length draw nothing.
		if (cps == null || yps == null || cps.length < 4 || yps.length < 4 || cps.length != yps.length)
			return;

		// One matrix serves every segment because the step count is the same for each.
		float [][] matrixF = forwardDifferenceMatrix(pCount);
		float [][] curveSeg = new float[4][2];
		float [][] temp = new  float[4][2];
		float [][] matrixQ = new  float[4][2];

		// Consecutive segments share an end point: 7 points give (7-1)/3 = 2 segments, points 0-3
		// and 3-6; with 8 points the last one is left over and ignored.
		for (int seg = 0; seg < (cps.length - 1) / 3; seg++) {
			for (int row = 0; row < 4; row++) {
				curveSeg[row][0] = cps[seg*3 + row];
				curveSeg[row][1] = yps[seg*3 + row];
			}

			// Basis times control points gives the polynomial coefficients; the difference matrix
			// then turns them into start value and first, second and third differences, one row
			// each.
			multiplyMatrix(bezierBasis, curveSeg, temp);
			multiplyMatrix(matrixF, temp, matrixQ);

			// fx and fy hold the previous point so each step draws from it to the newly advanced
			// point.
			float fx = matrixQ[0][0];
			float px = matrixQ[0][0];
			float fy = matrixQ[0][1];
			float py = matrixQ[0][1];

			int step = pCount;
			// Each pass adds the second difference into the first and the third into the second,
			// so only additions are needed per point; coordinates are truncated to int only when
			// drawn.
			while (step-- > 0) {
				px += matrixQ[1][0];
				matrixQ[1][0] += matrixQ[2][0];
				matrixQ[2][0] += matrixQ[3][0];
				py += matrixQ[1][1];
				matrixQ[1][1] += matrixQ[2][1];
				matrixQ[2][1] += matrixQ[3][1];
				graphics.drawLine((int) fx, (int) fy, (int) px, (int) py);
				fx = px;
				fy = py;
			}
		}
	}

	public void drawRotatedString(String str, int x, int y, int angle) {
		// The transform is saved first because translate and rotate change the shared context and
		// would otherwise shift all later drawing.
		AffineTransform trans = graphics.getTransform();
		graphics.translate(x, y);
		graphics.rotate(Math.toRadians(angle));
		graphics.drawString(str, 0, 0);
		if (trans != null) {
			graphics.setTransform(trans);
		}
	}

	/**
	 * Fills the string's box rotated about (x, y). At angle 0 with width 50, ascent 10 and descent
	 * 3, the corners are x to x+50 and y-10 to y+3. Each product is truncated separately.
	 */
	public void fillTextBackground(String str, int x, int y, int angle) {
		FontMetrics fontMetrics = graphics.getFontMetrics();
		int width = fontMetrics.stringWidth(str);
		int ascent = fontMetrics.getAscent();
		int descent = fontMetrics.getDescent();

		// At angle 90 with the sample metrics, cosine truncates to 0 and sine is 1, giving x
		// points x-3, x-3, x+10, x+10 and y points y, y+50, y+50, y.
		double a = Math.toRadians(angle);
		double c = Math.cos(a);
		double s = Math.sin(a);

		int[] xpoints = new int[4];
		xpoints[0] = x - (int) ( s * descent);
		xpoints[1] = x + (int) ( c * width - s * descent );
		xpoints[2] = x + (int) ( c * width + s * ascent); 
		xpoints[3] = x + (int) ( s * ascent);
		int[] ypoints = new int[4];
		ypoints[0] = y + (int) ( c * descent);
		ypoints[1] = y + (int) ( s * width + c * descent );
		ypoints[2] = y + (int) ( s * width - c * ascent); 
		ypoints[3] = y - (int) ( c * ascent);
		graphics.fillPolygon(xpoints, ypoints, 4);
	}

	/**
	 * Multiplies a 4x4 matrix by a 4x2 matrix into m.
	 */
	private void multiplyMatrix(float [][] a, float [][] b, float [][] m) {
		// m is cleared first because the product below accumulates with +=, and callers reuse the
		// same output arrays across segments.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 2; j++) {
				m[i][j] = 0.0f;
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 2; j++) {
				for (int k = 0; k < 4; k++) {
					m[i][j] += a[i][k] * b[k][j];	
				}
			}
		}
	}

	/** 
	 * Creates a forward difference transform matrix, given a step count.
	 */
	private float[][] forwardDifferenceMatrix(int step) {
		// h is the parameter step; with 4 steps h is 0.25, so the second row holds h cubed, h
		// squared and h, and the lower rows hold 6 times h cubed and 2 times h squared.
		float h = (float)(1.0 / (float)step);
		float[][] matrix = new float[4][4];
		 
		matrix[0][0] = 0.0f;
		matrix[0][1] = 0.0f;
		matrix[0][2] = 0.0f;
		matrix[0][3] = 1.0f;
		 
		matrix[1][2] = h;
		matrix[1][1] = matrix[1][2] * h;
		matrix[1][0] = matrix[1][1] *h;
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

	private void applyStroke() {
		graphics.setStroke(createStroke());
	}	

	private final Stroke createStroke() {
		// Identity comparison with SOLID; only this constant takes the undashed path here.
		if (dashStyle == LineStyle.SOLID) {
			// Cap type 1 is the only solid case that passes the miter limit; other cap types use
			// the BasicStroke default limit of 10.
			if (lineStyle.getCapType() == 1) {
				return new BasicStroke(
					getLineWidth(),
					getJoinStyle(),
					getCapStyle(),
					getMiterLimit());
			} else {
				return new BasicStroke(getLineWidth(), getJoinStyle(), getCapStyle());
			}
		} else {
			// BasicStroke rejects a dash array whose entries are all zero, so such a pattern falls
			// back to an undashed stroke.
			boolean dashesAreEmpty = true;
			float[] dashArray = getDashArray();
			for (int i = 0; i < dashArray.length; i++) {
				if (dashArray[i] > 0) {
					dashesAreEmpty = false;
				}
			}

			if (dashesAreEmpty) {
				return new BasicStroke(
					getLineWidth(),
					getJoinStyle(),
					getCapStyle(),
					getMiterLimit());
			} else {
				// Dash phase 0 starts each stroked path at the beginning of the pattern.
				return new BasicStroke(
					getLineWidth(),
					getJoinStyle(),
					getCapStyle(),
					getMiterLimit(),
					getDashArray(),
					0);
			}
		}
	}
		
	private final float getLineWidth() {
		return lineWidth;
	}

	// Note: the value is passed as the BasicStroke cap argument by createStroke
	private final int getJoinStyle() {
		// The larger of join type and end cap type selects the value, so join 1 with end cap 3
		// gives 3 and JOIN_ROUND.
		switch (Math.max(
			lineStyle.getJoinType(),
			lineStyle.getEndCapType())) {
			case 0 :
				return BasicStroke.JOIN_BEVEL;
			case 1 :
				return BasicStroke.JOIN_MITER;
			case 2 :
				return BasicStroke.JOIN_BEVEL;
			case 3 :
				return BasicStroke.JOIN_ROUND;
			case 4 :
				return BasicStroke.JOIN_BEVEL;
			default :
				return BasicStroke.JOIN_BEVEL;
		}
	}

	// Note: the value is passed as the BasicStroke join argument by createStroke
	private final int getCapStyle() {
		// Only types 2 and 3 give distinct values; 0, 1, 4 and anything else give CAP_BUTT.
		switch (lineStyle.getCapType()) {
			case 0 :
				return BasicStroke.CAP_BUTT;
			case 1 :
				return BasicStroke.CAP_BUTT;
			case 2 :
				return BasicStroke.CAP_SQUARE;
			case 3 :
				return BasicStroke.CAP_ROUND;
			case 4 :
				return BasicStroke.CAP_BUTT;
			default :
				return BasicStroke.CAP_BUTT;
		}
	}

	private final float getMiterLimit() {
		return lineStyle.getMiterLimit();
	}

	private final float[] getDashArray() {
		int[] pattern = dashStyle.getDashPattern(); 
		float[] array = new float[pattern.length];
		if (scaleDashes) {
			for (int i = 0; i < pattern.length; i++) {
				// Zero entries become 1 rather than being scaled, and others are rounded: with
				// dashScale 2.5, pattern {4, 0, 2} becomes {10, 1, 5}.
				array[i] = (pattern[i] == 0) ? 1 : Math.round(dashScale * pattern[i]);
			}
		} else {
			for (int i = 0; i < pattern.length; i++) {
				// Without scaling the pattern is copied as is, zeros included.
				array[i] = pattern[i];
			}
		}
		return array;
	}	


	static int[] scratchIndices = new int[4];

	static int[] scratchValues = new int[4];	
}
