/*
 * Parses, writes, bounds and draws an ellipse or elliptic arc with a center, horizontal and
 * vertical radii, and an optional start angle, end angle and tilt. Angles are held in units of
 * 1/65536 of a turn, and -1 marks each one unset; when all three are unset, write picks the short
 * ASCII form. computeBounds must run before draw, because draw proceeds only once bounds is set,
 * and computeBounds sets it only for a non-null center. Both methods convert angles to whole
 * degrees with the same rounding formula.
 */
package com.bellano.dwf;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public class EllipseOpCode extends BoundedOpCode {

    // points
    private Point center;
    /**
     * Radii are in drawing units; the binary form reads them as unsigned 32-bit values and casts
     * them to int.
     */
    private int hRadius, vRadius; // long
    /**
     * Angles use 65536 units per full turn, and -1 means unset; the no-argument and three-argument
     * constructors leave all three at -1.
     */
    private int startAngle = -1; // unsigned short
    private int endAngle = -1; // unsigned short
    private int tilt = -1; // unsigned short
    
    public EllipseOpCode() {
    }

    public EllipseOpCode(Point center, int hRadius, int vRadius) {
        this(center, hRadius, vRadius, -1, -1, -1);
    }

    public EllipseOpCode(Point center, int hRadius, int vRadius, int startAngle, int endAngle, int tilt) {
        setCenter(center);
        this.hRadius = hRadius;
        this.vRadius = vRadius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.tilt = tilt;
    }

    public static String[] getTokens() {
        String[] tokens = {"Ellipse"};
        return tokens;
    }

    public static int[] getOpCodes() {
        // 0x45 is the short ASCII form and 0x65 the binary form; read also accepts the
        // parenthesized form that starts with '('.
        int[] opCodes = {0x45, 0x65};    // Compact: 'e'
        return opCodes;
    }

    public final Point getCenter() {
        return center;
    }

    public final void setCenter(Point center) {
        this.center = center;
    }

    public final int getHRadius() {
        return hRadius;
    }

    public final int getVRadius() {
        return vRadius;
    }

    public void read(DwfReader reader) throws OpCodeParseException {
        int b;
        b = reader.readByte();
        switch (b) {
            case 0x45:
                // Short ASCII form: the center, required whitespace, then hRadius,vRadius; the
                // angles and tilt keep whatever values the object already had, which is -1 on a
                // fresh instance.
                center = reader.readAsciiPoint();
                if (reader.skipWhitespace() == 0) {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected white space(s)");
                }

                hRadius = reader.readAsciiInteger();
                if (reader.readByte() != ',') {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected ','");
                }
                vRadius = reader.readAsciiInteger();
                break;

            case 0x65:
                // Binary form: a long point, two unsigned 32-bit radii, then the start angle, end
                // angle and tilt as unsigned 16-bit values, so angles read here are never -1.
                center = reader.readLongPoint();
                hRadius = (int) reader.readUnsignedInt();
                vRadius = (int) reader.readUnsignedInt();
                startAngle = reader.readUnsignedShort();
                endAngle = reader.readUnsignedShort();
                tilt = reader.readUnsignedShort();
                break;

            case '(':
                // Extended form: after the Ellipse token come the center, the radii, start,end and
                // tilt, each group separated by required whitespace, then the closing parenthesis.
                if (!reader.readTextToken().equals("Ellipse")) {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected 'Ellipse'");
                }
                center = reader.readAsciiPoint();
                if (reader.skipWhitespace() == 0) {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected white space(s)");
                }
    
                hRadius = reader.readAsciiInteger();
                if (reader.readByte() != ',') {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected ','");
                }
                vRadius = reader.readAsciiInteger();
    
                if (reader.skipWhitespace() == 0) {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected white space(s)");
                }
    
                // Start angle
                startAngle = reader.readAsciiInteger();
                if (reader.readByte() != ',') {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected ','");
                }
                endAngle = reader.readAsciiInteger();
    
                if (reader.skipWhitespace() == 0) {
                    throw new OpCodeParseException("DrawEllipseOpCode : expected white space(s)");
                }
    
                tilt = reader.readAsciiInteger();
                reader.expectClose();
                break;

            default:
                throw new OpCodeParseException(
                    "DrawEllipseOpCode : unexpected token '" + (char)b + "'");
        }
    }

    public void write(DWFOutputWriter writer, int mode) throws OpCodeParseException {
        switch (mode) {
            case 0x00:
                // ASCII mode uses the short form only when all three angle fields are unset;
                // otherwise every field is written in the parenthesized form, which read parses
                // back into the same fields.
                if (startAngle == -1 && endAngle == -1 && tilt == -1) {
                    writer.writeByte(0x45);
                    writer.writePointAbsolute(center);
                    writer.writeByte(' ');
                    writer.writeIntText(hRadius);
                    writer.writeByte(',');
                    writer.writeIntText(vRadius);
                } else {
                    writer.writeCommandOpen("Ellipse");
                    writer.writePointAbsolute(center);
                    writer.writeByte(' ');
                    writer.writeIntText(hRadius);
                    writer.writeByte(',');
                    writer.writeIntText(vRadius);
                    writer.writeByte(' ');
                    writer.writeIntText(startAngle);
                    writer.writeByte(',');
                    writer.writeIntText(endAngle);
                    writer.writeByte(' ');
                    writer.writeIntText(tilt);
                    writer.writeByte(')');
                }
                break;

            case 0x01:
                writer.writeByte(0x65);
                writer.writePointDelta(center);
                writer.writeUnsignedInt(hRadius);
                writer.writeUnsignedInt(vRadius);
                if (startAngle == -1 && endAngle == -1 && tilt == -1) {
                    // Not wanted: means the complete ellipse.
                    // The following combination means that.
                    writer.writeShortRaw(0x0000);
                    writer.writeShortRaw(0xFFF5);
                    writer.writeShortRaw(0x0000);
                } else {
                    writer.writeShortRaw(startAngle);
                    writer.writeShortRaw(endAngle);
                    writer.writeShortRaw(tilt);
                }
                break;
        }
    }

    public void computeBounds(RenderContext context) {

        if (null != center) {
        
            // A tilt of -1, 0 or 65536 means no rotation, and the box of the full ellipse is used
            // even for a partial arc. For example, center (100,50) with radii 30 and 10 gives
            // (70,40)-(130,60).
            boolean useApproximation = true;
            
            // a rotated ellipse gets its bounds from the rotated shape
            if (tilt != -1 && tilt != 0 && tilt != 65536) {
                useApproximation = false;
            }
            
            if (useApproximation) {
                // Approximation
                bounds = new BoundingBox(
                        center.x - hRadius,
                        center.y - vRadius,
                        center.x + hRadius,
                        center.y + vRadius);
                
            } else {
                // Accurate:
                // construct a path corresponding to the elliptic arc, then
                // rotate it, and get it's bounding box.
                RectangularShape arc;
                // These defaults describe a full 360-degree sweep from 0 and are kept when only
                // endAngle is set.
                int sa = 0, arc_angles = 360;
                if (startAngle == -1 && endAngle == -1) {
                    arc = new Ellipse2D.Float(
                            center.x - hRadius,
                            center.y - vRadius,
                            2 * hRadius,
                            2 * vRadius);
                } else {
                    if (startAngle != -1) {
                        // Equal start and end angles mean the whole ellipse. Otherwise both are
                        // converted to degrees; for example, start 16384 and end 0 give sa 90 and
                        // a sweep of 0 - 90 = -90, which wraps to 270.
                        if (startAngle == endAngle)
                        {
                            // the complete ellipse.
                            sa         = 0;
                            arc_angles = 360;
                        } else {
                            // compute the arc
                            sa = (int) Math.round(startAngle * 360.0 / 65536);
                            arc_angles = (int) Math.round(endAngle * 360.0 / 65536) - sa;
                            // An arc crossing angle zero sweeps on through it.
                            if (arc_angles < 0) arc_angles += 360;
                        }
                    }
                    // Both angles are passed negated. A filled context closes the arc as a pie
                    // through the center, while an unfilled one leaves it open, and this can
                    // change the resulting bounds.
                    arc = new Arc2D.Float(
                            center.x - hRadius,
                            center.y - vRadius,
                            2 * hRadius,
                            2 * vRadius,
                            -sa,
                            -arc_angles,
                            context.filled ? Arc2D.PIE : Arc2D.OPEN );
                }
                GeneralPath gp = new GeneralPath(arc);
                // transform the arc
                AffineTransform at = AffineTransform.getRotateInstance(
                        Math.toRadians(Math.round(tilt * 360.0 / 65536)),
                        center.x,
                        center.y);
                // The rotation is about the center by the tilt rounded to whole degrees; for
                // example, tilt 8192 becomes 45 degrees.
                gp.transform(at);
                // get its bounding box
                Rectangle2D bounds2d = gp.getBounds2D();
                // The rotated path's bounding rectangle becomes the opcode's bounds and replaces
                // any earlier value.
                bounds = new BoundingBox(bounds2d);
            }
        }
    }

    public void draw(RenderContext context) {

        // Drawing is skipped when the context is invisible, when computeBounds has not set bounds,
        // or when the bounds miss the viewport.
        if (context.visible && bounds != null) {
            if (context.viewport.intersects(bounds)) {

                // Scales the rectangle of the full ellipse; y takes the top edge center.y +
                // vRadius, and originY - y later flips it into screen coordinates.
                int x = (int) (context.scale * (center.x - hRadius));
                int y = (int) (context.scale * (center.y + vRadius)); // Java y is inverted 2D y
                int w = (int) (context.scale * 2 * hRadius);
                int h = (int) (context.scale * 2 * vRadius);

                // Angles.
                int sa, arc_angles;
                sa = 0;
                arc_angles = 360;
                // This uses the same angle conversion as computeBounds; unset angles, or equal
                // start and end angles, draw the full 360 degrees.
                if (startAngle != -1) {
                    if (startAngle == endAngle) {
                        sa = 0;
                        arc_angles=360;
                    } else {
                        sa = (int) Math.round(startAngle * 360.0 / 65536);
                        arc_angles = (int)
                            Math.round(endAngle * 360.0 / 65536) - sa;
                        if (arc_angles < 0) arc_angles += 360;
                    }
                }
   
                // A tilted ellipse is drawn rotated by the tilt angle.
                if (tilt != -1 && tilt != 0 && tilt != 65536)  {
                        // The tilt is passed as negated whole degrees, so tilt 8192 is passed as
                        // -45.
                        if (context.filled) {
                        context.graphics.fillRotatedArc(
                                    context.originX + x, context.originY - y,
                                    w, h,
                                sa,
                                arc_angles,
                                -1 * (int)Math.round(tilt * 360.0 / 65536));
                        } else {
                            context.graphics.drawRotatedArc(
                                    context.originX + x, context.originY - y,
                                    w, h,
                                sa,
                                arc_angles,
                                -1 * (int)Math.round(tilt * 360.0 / 65536));
                        }
                } else {
                    // An untilted ellipse uses the plain arc calls with the same position, size
                    // and angles.
                    if (context.filled) {
                        context.graphics.fillArc(
                                context.originX + x, context.originY - y,
                                w, h,
                            sa,
                            arc_angles);
                    } else {
                        context.graphics.drawArc(
                                context.originX + x, context.originY - y,
                                w, h,
                            sa,
                            arc_angles);
                    }
                }
            }
        }
    }

    public String toString() {
        // The shorter text omits the angle fields in exactly the case where write uses the short
        // ASCII form.
        if (startAngle == -1 && endAngle == -1 && tilt == -1) {
            return
                    "DrawEllipseOpCode : " +
                    "[Center = " + center +
                    " hRadius = " + hRadius +
                    " vRadius = " + vRadius +
                    " ]";
        } else {
            return
                "DrawEllipseOpCode : " +
                "[Center = " + center +
                " hRadius = " + hRadius +
                " vRadius = " + vRadius +
                " start = " + startAngle +
                " end = " + endAngle +
                " tilt = " + tilt +
                " ]";
        }
    }

}
