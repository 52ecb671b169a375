package com.bellano.dwf;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * <p/> Sets the viewport. A <i>viewport </i> is an area, normalized to a fixed architectural scale, that defines the area of a drawing that is of
 * interest. The viewport can be defined by a frame specified by a list of points list of points, a contour, or a reference to a viewport that was
 * previously defined by a SetViewport opcode with both the Tag element set to true and the ViewportName ( <i>name </i>) element set to an arbitration
 * string value. Once the viewport is set, it remains in effect until the end of the section or the setting of another viewport. Note that a viewport
 * does not affect elements that have world extents.</p>
 */
public class SetViewportOpCode extends OpCode {
    private String name; // name of the viewport

    // Clip Rectangle defined by name or Points or Contours
    private Point[] points; // the clip rectangle
    private Contour[] contours; // contours defining the clip rectangle
    private boolean clipping; // whether units and a transformation matrix are present

    // cropping mode settings
    private String units; // Unit name (e.g. meters, inch, etc.)
    private float[][] transformMatrix = new float[4][4]; // transformation matrix

    // bounds
    private DwfRectangle bounds;

    // Creates a new SetViewportOpCode object
    public SetViewportOpCode() {
    }

    public final boolean hasPoints() {
        return points != null;
    }

    public final boolean hasContours() {
        return contours != null;
    }

    public final boolean isClipping() {
        return clipping;
    }

    /**
     * Accepts "(Viewport)", optionally followed by a name, then a point list or contour set, then
     * a units block. A ')' after any part ends the opcode.
     */
    public void parse(DwfInputStream in) throws DwfException {
        if (in.readByte() != '(') {
            throw new DwfException("SetViewportOpCode : expected '('");
        }

        if (!in.readTextToken().equals("Viewport")) {
            throw new DwfException("SetViewportOpCode : expected 'Viewport'");
        }

        int nextByte;
        in.skipWhitespace();

        if ((nextByte = in.readByte()) == ')') { // end
            return;
        }

        // The byte is pushed back so readString sees the whole name.
        in.unreadByte(nextByte);
        name = in.readString();

        in.skipWhitespace();
        if ((nextByte = in.readByte()) == ')') { // end
            return;
        }
        // A '(' starts a contour set. It is pushed back so the contour parser reads its own
        // opening byte.
        if (nextByte == '(') { // contours
            points = null;
            in.unreadByte(nextByte);
            DrawContourSetOpCode drawContourSetOpCode = new DrawContourSetOpCode();
            drawContourSetOpCode.parse(in);
            contours = drawContourSetOpCode.getContours();
        } else { // points
            contours = null;
            in.unreadByte(nextByte);
            // Negative counts are rejected. Zero gives an empty array, so hasPoints is still true.
            int pointCount = in.readInt();
            if (pointCount < 0) {
                throw new DwfException("SetViewportOpCode : invalid point count");
            }

            ArrayList pointList = new ArrayList();
            for (int i = 0; i < pointCount; i++) {
                pointList.add(in.readPointAscii());
            }
            points = (Point[]) pointList.toArray(new Point[pointList.size()]);
        }
        in.skipWhitespace();
        // Reset before the check so a reused object does not keep an earlier clipping flag.
        clipping = false;
        if ((nextByte = in.readByte()) == ')') { // end
            return;
        }

        // Anything other than ')' here is taken as the start of a units block.
        in.unreadByte(nextByte);
        clipping = true;
        DrawingUnitsOpCode drawingUnitsOpCode = new DrawingUnitsOpCode();
        drawingUnitsOpCode.parse(in);
        units = drawingUnitsOpCode.getUnits();
        transformMatrix = drawingUnitsOpCode.getTransformMatrix();
        in.expectCloseParen();
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        out.writeByte('(');
        out.writeAsciiToken("Viewport");
        // The name is written only together with points or contours.
        if (hasPoints() || hasContours()) {
            out.writeByte(' ');
            out.writeString(name);
            if (hasPoints()) {
                // An empty point array writes no count.
                if (points.length > 0) {
                    out.writeByte(' ');
                    out.writeIntegerText(points.length);
                    for (int i = 0; i < points.length; i++) out.writePoint(points[i]);
                }
            } else {
                out.writeSpace();
                new DrawContourSetOpCode(contours).write(out, 0);
            }
            out.writeByte(' ');
            if (clipping) {
                out.writeNewLine();
                out.writeTab();
                new DrawingUnitsOpCode(units, transformMatrix).write(out, 0);
            }
        }
        out.writeByte(')');
    }

    /**
     * @param context RenderContext
     */
    public void render(RenderContext context) {
        // With no name, the clip resets to the context's base clip. A name with geometry stores
        // the viewport and clips to it. A name alone looks up a stored viewport.
        if (name == null) {
            context.graphics.setClip(context.clip);
        } else if (hasPoints() || hasContours()) {
            // put this viewport to the hashtable
            context.viewports.put(this.name, this);

            // Computed on the first render and reused after that.
            if (bounds == null) bounds = computeBounds();

            // If the viewport is outside the view, the clip becomes a 1x1 rectangle at (-1,-1),
            // which is off-canvas, so nothing draws.
            if (context.viewBounds.intersects(bounds)) {
                Rectangle rect = new Rectangle();
                rect.x = context.originX + (int) (context.scale * bounds.x1);
                rect.y = context.originY - (int) (context.scale * bounds.y1);
                rect.width = (int) (context.scale * bounds.getWidth());
                rect.height = (int) (context.scale * bounds.getHeight());
                // y1 is the bottom edge, and device y grows downward. Example: originY 500, scale
                // 2, y1 10, height 20 gives height 40 and y = 500 - 20 - 40 = 440.
                rect.y -= rect.height; // calculate y

                context.graphics.setClip(context.clip.intersection(rect)); // take intersection of clip rectangle and the new clip rect
            } else context.graphics.setClip(new Rectangle(-1, -1, 1, 1));
        } else { // name
            // refers to a previously stored viewport
            SetViewportOpCode svpOp = (SetViewportOpCode) context.viewports.get(this.name);
            // found the requested viewport:
            if (svpOp != null) svpOp.render(context);
        }
    }

    /**
     * @return viewport data
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("SetViewportOpCode : [");
        buf.append("Name = ");
        buf.append(this.name);

        if (hasPoints()) {
            buf.append(" Points = ");
            for (int i = 0; i < points.length; i++) {
                buf.append(" < X = ");
                buf.append(points[i].x);
                buf.append(" Y = ");
                buf.append(points[i].y);
                buf.append(" > ");
            }
        } else if (hasContours()) { // Contour

            buf.append("Contours = ");
            for (int i = 0; i < contours.length; i++) {
                buf.append(" ");
                buf.append(contours[i].toString());
            }

        }

        if (isClipping()) {
            buf.append("Units = ");
            buf.append(units);
            buf.append("TransformMatrix = ");
            buf.append(transformMatrix.toString());
        }

        buf.append(" ]");
        return buf.toString();

    }

    /**
     * Returns the union of the geometry's bounds, or null when there is neither points nor
     * contours.
     */
    DwfRectangle computeBounds() {
        if (hasPoints()) return BoundedOpCode.computeBounds(points);
        if (hasContours()) {
            // These extreme starting values make the first contour set the real bounds.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            DwfRectangle path;
            for (int i = 0; i < contours.length; i++) {
                path = contours[i].toPath();
                minX = Math.min(minX, path.x1);
                maxX = Math.max(maxX, path.x2);
                minY = Math.min(minY, path.y1);
                maxY = Math.max(maxY, path.y2);
            }
            return new DwfRectangle(minX, minY, maxX, maxY);
        }
        return null;
    }

    /**
     * <p> Describe which tokens are the objects of this class.</p> <p> Class SetViewportOpCode is registered to these tokens.</p>
     * @return the tokens.
     */
    public static String[] getTokens() {
        return new String[] { "Viewport" };
    }

}
