/*
 * Reads a triangle strip in one of three encodings into the parallel vertex arrays, writes it back
 * as ASCII or as binary deltas, and fills it on screen. The binary writer chooses between short
 * and long deltas from the current point kept by the DwfWriter, and may emit a
 * SetCurrentPointOpCode first. Render uses the bounds that computeBounds stores for culling, but
 * still draws when they were never computed.
 */
package com.bellano.dwf;

import java.awt.Point;

/**
  * This class represents a draw polytriangle
  * opcode which can be rendered and written to a stream.
  */

public class DrawPolytriangleOpCode extends BoundedOpCode {

	/**
	 * xs[i] and ys[i] together form vertex i; both stay null until parse fills them.
	 */
	private int[] xs;
	private int[] ys;

	public DrawPolytriangleOpCode() {
	}

	/** Parses an SB_DrawPolytriangle or S_DrawPolytriangle or SL_DrawPolytriangle instruction from the DWFStream. */

	public void parse(DwfInputStream stream) throws DwfException {

		int n;

		// The first byte picks the encoding: 0x14 is a binary count with short deltas, 'T' is
		// ASCII, and 't' is a binary count with long deltas; any other byte throws.
		switch (n = stream.readByte()) {
			case 0x14:
				int numPts;
				numPts = stream.readOpCode();
				// A negative count is rejected before it can reach the array allocation.
				if (numPts < 0)
					throw new DwfException("DrawPolytriangleOpCode : invalid point count " + numPts);
				xs = new int[numPts];
				ys = new int[numPts];
				stream.readShortPointList(numPts, xs, ys);
				break;
			case 'T':
				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawPolytriangleOpCode : expected white space(s)");
				numPts = stream.readInt();
				if (numPts < 0)
					throw new DwfException("DrawPolytriangleOpCode : invalid point count " + numPts);
				xs = new int[numPts];
				ys = new int[numPts];
				stream.readPointListAscii(numPts, xs, ys);
				break;
			case 't':
				numPts = stream.readOpCode();
				if (numPts < 0)
					throw new DwfException("DrawPolytriangleOpCode : invalid point count " + numPts);
				xs = new int[numPts];
				ys = new int[numPts];
				stream.readLongPointList(numPts, xs, ys);
				break;
			default:
				throw new DwfException("DrawPolytriangleOpCode : unexpected token '" + (char) n + '\'');
		}
	}

	/** Writes an SB_DrawPolytriangle or S_DrawPolytriangle or SL_DrawPolytriangle
        instruction to the DWFStream. */

	public void write(DwfWriter stream, int format) throws DwfException {

		switch (format) {
			case 0: // ASCII
				stream.writeByte('T');
				stream.writeByte(' ');
				// ASCII output is 'T', a space, the count and then the points, which is the order
				// the 'T' case of parse reads.
				stream.writeIntegerText(xs.length);
				stream.writePointList(xs.length, xs, ys);
				break;
			case 1: // Binary
				// The short form is chosen only when the whole list fits fitsDeltaRange; otherwise
				// 't' with long deltas is written.
				boolean fitsShort = stream.fitsDeltaRange(null, xs.length, xs, ys);
				Point currentPoint = stream.getCurrentPoint();
				if (fitsShort) { // Output an absolute point before the triangle list, if the delta would not fit in a short.
					if (!DwfWriter.isShortRange(currentPoint.x - xs[0]) || !DwfWriter.isShortRange(currentPoint.y - ys[0]))
						new SetCurrentPointOpCode(xs[0], ys[0]).write(stream, format);
				}
				stream.writeByte(fitsShort ? 0x14 : 't');
				stream.writeOpCode(xs.length);
				if (fitsShort)
					stream.writeDeltaPointShortList(xs.length, xs, ys);
				else
					stream.writeDeltaPointList(xs.length, xs, ys);
				break;
		}
	}

	public void computeBounds(RenderContext context) {
		if (xs != null) {
			bounds = BoundedOpCode.computeBounds(xs.length, xs, ys);
		}
	}

	/** Renders this instruction. */

	public void render(RenderContext context) {
		// Unlike the circle, a null bounds does not skip drawing here; it only disables the view
		// culling.
		if (!(context.visible && context.layerVisible) || bounds != null && context.viewBounds.intersects(bounds) == false) {
			return;
		}

		// A strip of n points fills n-2 triangles, e.g. 5 points give (0,1,2), (1,2,3) and
		// (2,3,4); fewer than 3 points draw nothing.
		if (xs != null && xs.length > 2) {
			int[] three_xs = new int[3];
			int[] three_ys = new int[3];
			three_xs[0] = context.originX + (int) (context.scale * xs[0]);
			// Y is subtracted from originY because drawing y grows downward while DWF y grows
			// upward.
			three_ys[0] = context.originY - (int) (context.scale * ys[0]);
			three_xs[1] = context.originX + (int) (context.scale * xs[1]);
			three_ys[1] = context.originY - (int) (context.scale * ys[1]);
			for (int i = 2; i < xs.length ; i++) {
				three_xs[2] = context.originX + (int) (context.scale * xs[i]);
				three_ys[2] = context.originY - (int) (context.scale * ys[i]);
				context.graphics.fillPolygon(three_xs, three_ys, 3);
				// Slide the window so the last two vertices start the next triangle.
				three_xs[0] = three_xs[1]; three_ys[0] = three_ys[1];
				three_xs[1] = three_xs[2]; three_ys[1] = three_ys[2];
			}
		}
	}

	/** Returns a list of the opcodes this node handles. */

	public static int[] getOpCodes() {
		return new int[] { 'T', 't', 0x14 };
	}

	/** Returns a textual description of the instruction */

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DrawPolytriangleOpCode : [Points = ");

		if (xs == null) {
			buffer.append(" null ]");
		} else {
			for (int i = 0; i < xs.length; i++) {
				buffer.append ("< X = ");
				buffer.append (xs[i]);
				buffer.append (" Y = ");
				buffer.append (ys[i]);
				buffer.append (" > ");
			}
			buffer.append(" ]");
		}
		return buffer.toString();
	}
}
