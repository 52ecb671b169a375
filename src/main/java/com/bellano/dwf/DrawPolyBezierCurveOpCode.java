package com.bellano.dwf;

import java.awt.Point;
import java.util.ArrayList;

/**
 * <p/> Defines the points and control points which are used to draw a collection of cubic Bezier curves. There are four points per curve defined:
 * the start point (the end point of the previous curve or the initial point as the start point of the first curve), two control points and the end
 * point. The end point of this curve serves as the start point of the next curve and so on. If there are n cubic Bezier curves, then there are 3n + 1
 * points defined.</p>
 */
public class DrawPolyBezierCurveOpCode extends BoundedOpCode {
    private Point startPoint; // start point (end point of the previous curve or the initial point)
    /**
     * Every inner array has exactly three entries. The start point is kept separately, so n curves
     * use 3n + 1 points.
     */
    private Point[][] curves; // contains the control points and the end point of the curves (3rd dimension is 3: [p1, p2, p3] )

    // Creates a new DrawPolyBezierCurveOpCode object
    public DrawPolyBezierCurveOpCode() {
        // The default has no curves, so write emits a count of 0 and render draws nothing.
        startPoint = new Point(0, 0);
        curves = new Point[0][3]; // initializes points
    }

    public void parse(DwfInputStream in) throws DwfException {
        int opCodeByte = in.readByte();

        switch (opCodeByte) {

        case 'b': { // Draw Poly Bezier Curve
            // Each curve adds three points after the start point, so a count of 2 reads 7 points
            // in total.
            int curveCount = in.readOpCode();
            startPoint = in.readRelativeLongPoint();
            ArrayList curveList = new ArrayList();
            for (int i = 0; i < curveCount; i++) {
                Point[] curve = new Point[3];
                for (int j = 0; j < 3; j++) {
                    curve[j] = in.readRelativeLongPoint();
                }
                curveList.add(curve);
            }
            // A zero count keeps the previous curves, which are empty by default.
            if (curveCount > 0) curves = (Point[][]) curveList.toArray(new Point[curveList.size()][]); // initializes points
        } break;

        case '(': { // readable mode
            in.expect("Bezier");

            // The readable form also gives the curve count first, then 3n + 1 points.
            int totalCurveCount = in.readInt();
            startPoint = in.readPointAscii();

            ArrayList curveList = new ArrayList();
            for (int i = 0; i < totalCurveCount; i++) {
                Point[] curve = new Point[3];
                for (int j = 0; j < 3; j++) {
                    curve[j] = in.readPointAscii();
                }
                curveList.add(curve);
            }
            if (totalCurveCount > 0) curves = (Point[][]) curveList.toArray(new Point[curveList.size()][]); // initializes points
            in.expectCloseParen();
        } break;

        default:
            throw new DwfException("DrawPolyBezierCurveOpCode : unexpected token '" + (char) opCodeByte + "'");
        }
    }

    /**
     * @param out DwfWriter
     * @param representation int (0: readable, 1: binary)
     */
    public void write(DwfWriter out, int representation) throws DwfException {
        switch (representation) {
        case 0: {
            out.writeTokenHeader("Bezier");
            out.writeIntegerText(curves.length);
            out.writePoint(startPoint);
            for (int i = 0; i < curves.length; i++) {
                for (int j = 0; j < 3; j++) {
                    out.writePoint(curves[i][j]);
                }
            }
            out.writeByte(')');
        } break;

        case 1: {
            out.writeByte('b');
            out.writeOpCode(curves.length);
            // Points are written in the same order parse reads them: start point first, then p1,
            // p2, p3 for each curve.
            out.writeDeltaPoint(startPoint);
            for (int i = 0; i < curves.length; i++) {
                for (int j = 0; j < 3; j++) {
                    out.writeDeltaPoint(curves[i][j]);
                }
            }
        } break;

        default:
        }
    }

    /**
     * @param context RenderContext
     */
    public void computeBounds(RenderContext context) {

        // start point and control points must be used as well
        if (curves != null) {
            // Control points are included, so the box can be larger than the drawn curve, which
            // always lies inside the convex hull of its control points.
            bounds = new DwfRectangle(startPoint, startPoint);
            for (int i = 0; i < curves.length; i++) {
                for (int j = 0; j < 3; j++) {
                    bounds.includePoint(curves[i][j]);
                }
            }
        }
    }

    /**
     * @param context RenderContext
     */
    public void render(RenderContext context) {
        if (!(context.visible && context.layerVisible)) return;
        // This opcode should be evaulated only if the curves are visible.
        // We can get the value of visibility from bounds not empty
        if ((bounds != null) && !context.viewBounds.intersects(bounds)) return;
        // A null bounds does not stop drawing here. Only a known bounds that misses the view does.
        if ((startPoint == null) || (curves == null) || (curves.length <= 0)) return;

        // points
        int[] xs = new int[curves.length * 3 + 1];
        int[] ys = new int[curves.length * 3 + 1];

        // Flattens into 3n + 1 coordinates with the start point first. For example, 2 curves give
        // 7 entries.
        xs[0] = context.originX + (int) (context.scale * startPoint.x);
        ys[0] = context.originY - (int) (context.scale * startPoint.y);
        for (int i = 0; i < curves.length; i++) {
            for (int j = 0; j < 3; j++) {
                xs[1 + i * 3 + j] = context.originX + (int) (context.scale * curves[i][j].x);
                ys[1 + i * 3 + j] = context.originY - (int) (context.scale * curves[i][j].y);
            }
        }
        context.graphics.drawBezier(xs, ys, 20);
    }

    /**
     * @return bezier curve data
     */
    public String toString() {
        String out = new String();
        out =
         "Draw Poly Bezier Curve OpCode : [" + "StartPoint = " + startPoint + "Bezier cruves : ";

        for (int i = 0; i < curves.length; i++) {
            out += " {";
            for (int j = 0; j < 3; j++) {
                out += " " + curves[i][j];
            }
            out += " }";
        }

        out += " ]";
        return out;
    }

    /**
     * <p> Describe which tokens are the objects of this class.</p> <p> Class DrawPolyBezierCurveOpCode is registered to these tokens.</p>
     * @return the tokens.
     */
    public static String[] getTokens() {
        return new String[] { "Bezier" };
    }

    /**
     * <p> Describe which binary opcodes are the objects of this class.</p> <p> Class DrawPolyBezierCurveOpCode is registered to these OpCodes.</p>
     * @return the binary opcodes
     */
    public static int[] getOpCodes() {
        return new int[] { 'b' };

    }
}
