/*
 * Parses, writes and bounds a textured polytriangle command of the form "(Texture count x,y ...)".
 * read fills the coordinate arrays, which stay null until then. write and computeBounds do nothing
 * while the arrays are null; otherwise computeBounds derives the bounds from the same points. The
 * points are absolute ASCII pairs, so the reader's running position is not used.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.util.Vector;

public class TexturedPolytriangleOpCode extends BoundedOpCode {
	private int[] xs;
	private int[] ys;

	public void read(DwfReader reader) throws OpCodeParseException {
		if (reader.readByte() != '(')
			throw new OpCodeParseException("DrawTexturedPolytrinagleOpCode : expected '('");
		reader.expectToken("Texture");
		// expectToken has already consumed the whitespace after the keyword, so the count follows
		// directly; a count of zero gives empty arrays.
		int count = reader.readAsciiInteger();
		if (count < 0)
			throw new OpCodeParseException("DrawTexturedPolytrinagleOpCode : invalid point count");
		Vector points = new Vector();
		int[] px = new int[1];
		int[] py = new int[1];
		for (int i = 0; i < count; i++) {
			// Each point must be preceded by whitespace, as in " 10,20 30,40".
			reader.readAsciiPointList(1, px, py);
			points.addElement(new Point(px[0], py[0]));
		}
		xs = new int[count];
		ys = new int[count];
		for (int i = 0; i < count; i++) {
			Point p = (Point) points.elementAt(i);
			xs[i] = p.x;
			ys[i] = p.y;
		}
		reader.expectClose();
	}

	public void write(DWFOutputWriter writer, int pass) throws OpCodeParseException {
		if (xs == null)
			return;
		// Text is written only on pass 0; pass 1 and any other pass write nothing.
		switch (pass) {
			case 0 :
				writer.writeCommandOpen("Texture");
				writer.writeIntText(xs.length);
				writer.writePointList(xs.length, xs, ys);
				writer.writeByte(')');
				break;
			case 1 :
				break;
		}
	}

	public void computeBounds(RenderContext context) {
		if (xs != null)
			bounds = BoundedOpCode.computeBounds(xs.length, xs, ys);
	}

	public void draw(RenderContext context) {
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("DrawTexturedPolytriangleOpCode : [Points = ");
		if (xs == null)
			sb.append("null ]");
		else {
			for (int i = 0; i < xs.length; i++) {
				sb.append(" < X = ");
				sb.append(xs[i]);
				sb.append(" Y = ");
				sb.append(ys[i]);
				sb.append(" > ");
			}
			sb.append(" ]");
		}
		return sb.toString();
	}

	public static String[] getTokens() {
		return new String[] {
			"Texture"
				};
	}
}
