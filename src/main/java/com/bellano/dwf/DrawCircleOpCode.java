package com.bellano.dwf;

import java.awt.Point;

/**
  * This class represents a draw circle opcode which
  * can be rendered and written to a stream.
  */

public class DrawCircleOpCode extends BoundedOpCode {

	private Point center    = new Point(0, 0);
	private long  radius;
	private int   startAngle = -1;
	private int   endAngle   = -1;

	public DrawCircleOpCode() {
	}

	/** Creates a circle instruction with the given parameters.
	  * -1 for startAngle and endAngle will mean draw a full circle. */

	public DrawCircleOpCode(Point center, long radius, int start_angle, int end_angle) {
		this.center = center;
		this.radius = radius;
		startAngle = start_angle;
		endAngle = end_angle;
	}

	/** Parses an S_DrawCircle, an S_DrawCircleEx, an SB_DrawCircle or an SL_DrawCircle instruction from the DWFStream. */

	public void parse(DwfInputStream stream) throws DwfException {

		int t;

		switch (t = stream.readByte()) {
			case 0x12:
				center       = stream.readRelativeShortPoint();
				radius       = stream.readUnsignedShort();
				startAngle   = -1;
				endAngle     = -1;
				break;
			case 'R':
				center = stream.readPointAscii();
				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawCircleOpCode : expected white space(s)");
				radius = stream.readInt();
				startAngle = -1;
				endAngle   = -1;
				break;
			case '(':
				if (!stream.readTextToken().equals("Circle"))
					throw new DwfException("DrawCircleOpCode : expected 'Circle'");
				center = stream.readPointAscii();
				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawCircleOpCode : expected white space(s)");
				radius = stream.readInt();
				if (stream.skipWhitespace() == 0)
					throw new DwfException("DrawCircleOpCode : expected white space(s)");
				startAngle = stream.readInt();
				if (stream.readByte() != ',')
					throw new DwfException("DrawCircleOpCode : expected ','");
				endAngle = stream.readInt();
				stream.expectCloseParen();
				break;
			case 'r':
				center       = stream.readRelativeLongPoint();
				radius       = stream.readUnsignedInt();
				startAngle   = -1;
				endAngle     = -1;
				break;
			case 0x92:
				center = stream.readRelativeLongPoint();
				radius = stream.readUnsignedInt();
				startAngle = stream.readUnsignedShort();
				endAngle = stream.readUnsignedShort();
				break;
			default:
				throw new DwfException("DrawCircleOpCode : unexpected token '" + (char) t + '\'');
		}
	}

	/** Writes an S_DrawCircle, an S_DrawCircleEx, an SB_DrawCircle or an SL_DrawCircle instruction to the DWFStream. */

	public void write(DwfWriter stream, int format) throws DwfException {

		switch (format) {
			case 0: // ASCII
				// Just write the basic circle if both start and end are -1
				if (startAngle == -1 && endAngle == -1) {
					stream.writeTab();
					stream.writeByte('R');
					stream.writePoint(center);
					stream.writeSpace();
					stream.writeIntegerText((int) radius);
				} else {
					stream.writeByte('(');
					stream.writeAsciiToken("Circle");
					stream.writePoint(center);
					stream.writeSpace();
					stream.writeIntegerText((int) radius);
					stream.writeSpace();
					stream.writeIntegerText(startAngle);
					stream.writeByte(',');
					stream.writeIntegerText(endAngle);
					stream.writeByte(')');
				}
				break;
			case 1: // Binary
				// Just write the basic circle if both start and end are -1.
				if (startAngle == -1 && endAngle == -1) { // We want short format for small values.
					Point currentPoint = stream.getCurrentPoint();
					if (!DwfWriter.isShortRange(currentPoint.x - center.x) ||
						!DwfWriter.isShortRange(currentPoint.y - center.y) ||
						!DwfWriter.isUnsignedShortRange((int) radius)) {
						stream.writeByte('r');
						stream.writeDeltaPoint(center);
						stream.writeUnsignedInt(radius);
					} else { // Short format delta and radius.
						stream.writeByte(0x12);
						stream.writeDeltaPointShort(center);
						stream.writeUnsignedShort((int) radius);
					}
				} else {
					stream.writeByte(0x92);
					stream.writeDeltaPoint(center);
					stream.writeUnsignedInt(radius);
					stream.writeUnsignedShort(startAngle);
					stream.writeUnsignedShort(Math.min(endAngle, 0xFFFF));
				}
				break;
		}
	}

	public void computeBounds(RenderContext context) {
		// Bounding square of the circle
		bounds = new DwfRectangle(center.x - (int) radius,
								  center.y - (int) radius,
								  center.x + (int) radius,
								  center.y + (int) radius);
	}

	/** Renders this instruction. */

	public void render(RenderContext context) {

		if (!(context.visible && context.layerVisible) || bounds == null || context.viewBounds.intersects(bounds) == false) {
			return;
		}

		int x = (int) (context.scale * (center.x - radius));
		int y = (int) (context.scale * (center.y + radius));
		int d = (int) (context.scale * 2.0 * radius);

		int start = 0;
		int sweep = 360;
		if (startAngle != -1) {
			// Java's arcs are CCW, swept from 0 going in CCW dir, convert
			start = (int) Math.round(startAngle * 360.0 / 65536.0);
			sweep = (int) Math.round(endAngle * 360.0 / 65536.0) - start;

			if (startAngle >= endAngle && sweep < 0) // DWF sweep is in CW dir, convert to CCW
				sweep = sweep + 360;
		}

		// If it's a full circle use filldrawoval
		if (sweep == 360) {
			if (context.fill) {
				context.graphics.fillOval(context.originX + x, context.originY - y, d, d);
			} else {
				context.graphics.drawOval(context.originX + x, context.originY - y, d, d);
			}
		} else {
			if (context.fill) {
				context.graphics.fillArc(context.originX + x, context.originY - y, d, d, start, sweep);
			} else {
				context.graphics.drawArc(context.originX + x, context.originY - y, d, d, start, sweep);
			}
		}
	}

	/** Returns a list of the tokens this node handles. */

	public static String[] getTokens() {
		String[] tokens = { "Circle" };
		return tokens;
	}

	/** Returns a list of the opcodes this node handles. */

	public static int[] getOpCodes() {
		return new int[] { 'R', 'r', 0x12, 0x92 };
	}

	/** Returns a textual description of the instruction */

	public String toString() {
		if (startAngle == -1 && endAngle == -1) {
			return "DrawCircleOpCode : [Center = " + center + " Radius = " + radius + " ]";
		} else {
			return "DrawCircleOpCode : [Center = " + center + " Radius = " + radius +
				" Start = " + startAngle + " End = " + endAngle + " ]";
		}
	}
}
