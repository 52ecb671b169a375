/*
 * Opens a RedlineViewer in a JFrame on a tiny DWF drawing, turns on one measuring tool per test,
 * and sends it synthetic mouse events on the Swing event thread. Each point is given in meters,
 * turned into model units through the drawing's units transform, then converted to a view point
 * with toDrawingPoint before it is dispatched. assertNumbers reads the numbers from the tool's
 * visible tip text and compares them, in order, with the lengths, area or angle that the points
 * should give.
 */
package com.bellano.reviewer.surveyor;

import static org.junit.Assert.assertEquals;

import com.bellano.redline.RedLineLoader;
import com.bellano.redline.RedlineViewer;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each tool on the redline view of a drawing whose units are meters at 1000 model units each,
 * offset by (100, 200); points are given in meters.
 */
public class MeasuringToolsTest {
	/**
	 * The units matrix scales by 1000 and shifts by (100, 200). So meter (0, 0) is model (100,
	 * 200), and meter (1, 1) is model (1100, 1200), the two ends of the single line L.
	 */
	private static final String DWF = "(DWF V06.00)\n"
		+ "(Units meters ((1000 0 0 0)(0 1000 0 0)(0 0 1 0)(100 200 0 1)))\n"
		+ "\tL 100,200 1100,1200\n(EndOfDWF)\n";

	private JFrame frame;
	private RedlineViewer viewer;

	@Before
	public void show() throws Exception {
		final RedLineLoader document = new RedLineLoader(new ByteArrayInputStream(DWF.getBytes("US-ASCII")));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new JFrame();
				frame.getContentPane().add(viewer = new RedlineViewer());
				frame.setSize(500, 500);
				frame.setVisible(true);
				viewer.setDocument(document);
				// Paints the drawing at once, in the same event-thread task, before any test
				// converts a point.
				viewer.getDrawingViewer().paintImmediately(viewer.getDrawingViewer().getBounds());
			}
		});
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	@Test
	public void measureToolShowsSegmentAndTotalLength() throws Exception {
		// The first segment runs from (0.1, 0.1) to (0.4, 0.1), length 0.3. Moving to (0.4, 0.5)
		// adds a live segment of 0.4, so the tip shows 0.4 and a total of 0.7.
		MeasureTool tool = (MeasureTool) activate(new MeasureTool());
		mouse(MouseEvent.MOUSE_PRESSED, 0.1, 0.1, InputEvent.BUTTON1_MASK, 1);
		mouse(MouseEvent.MOUSE_MOVED, 0.4, 0.1, 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 0.4, 0.1, InputEvent.BUTTON1_MASK, 1);
		mouse(MouseEvent.MOUSE_MOVED, 0.4, 0.5, 0, 0);
		assertNumbers(tool, 0.4, 0.7);

		// pinned by a right click, the first segment shows at its end point
		mouse(MouseEvent.MOUSE_PRESSED, 0.4, 0.5, InputEvent.BUTTON3_MASK, 1);
		mouse(MouseEvent.MOUSE_MOVED, 0.4, 0.1, 0, 0);
		assertNumbers(tool, 0.3, 0.3);
	}

	@Test
	public void polygonToolShowsPerimeterAndAreaOfTheClosedSquare() throws Exception {
		PolygonTool tool = (PolygonTool) activate(new PolygonTool());
		// A square with 0.4 m sides, so its perimeter is 1.6 and its area 0.16. The right click on
		// the last vertex closes it.
		double[][] square = { { 0.1, 0.1 }, { 0.5, 0.1 }, { 0.5, 0.5 }, { 0.1, 0.5 } };
		for (int i = 0; i < square.length; i++) {
			mouse(MouseEvent.MOUSE_MOVED, square[i][0], square[i][1], 0, 0);
			mouse(MouseEvent.MOUSE_PRESSED, square[i][0], square[i][1], InputEvent.BUTTON1_MASK, 1);
		}
		mouse(MouseEvent.MOUSE_PRESSED, 0.1, 0.5, InputEvent.BUTTON3_MASK, 1);
		mouse(MouseEvent.MOUSE_MOVED, 0.3, 0.3, 0, 0);
		assertNumbers(tool, 1.6, 0.16);
	}

	@Test
	public void arcToolShowsTheRightAngle() throws Exception {
		ArcTool tool = (ArcTool) activate(new ArcTool());
		// The center is (0.5, 0.5), with one arm toward (0.8, 0.5) and the other toward (0.5,
		// 0.8). The arms lie along the two axes, so the angle is 90.
		mouse(MouseEvent.MOUSE_PRESSED, 0.5, 0.5, InputEvent.BUTTON1_MASK, 1);
		mouse(MouseEvent.MOUSE_PRESSED, 0.8, 0.5, InputEvent.BUTTON1_MASK, 1);
		mouse(MouseEvent.MOUSE_MOVED, 0.5, 0.8, 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 0.5, 0.8, InputEvent.BUTTON1_MASK, 1);
		mouse(MouseEvent.MOUSE_MOVED, 0.6, 0.6, 0, 0);
		assertNumbers(tool, 90.0);
	}

	@Test
	public void coordinateToolShowsThePointerInDrawingUnits() throws Exception {
		CoordinateTool tool = (CoordinateTool) activate(new CoordinateTool());
		// (0.25, 0.75) is model point (350, 950). The tool is expected to show it back in meters
		// as 0.25 and 0.75.
		mouse(MouseEvent.MOUSE_MOVED, 0.25, 0.75, 0, 0);
		assertNumbers(tool, 0.25, 0.75);
	}

	private TooltipOverlay activate(final TooltipOverlay tool) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				viewer.getToolState().setActive(tool);
			}
		});
		return tool;
	}

	/**
	 * Turns meters into model units by rounding 100 + 1000x and 200 + 1000y to whole numbers. The
	 * event's button is BUTTON3 for the right-button mask, NOBUTTON for no modifiers, and BUTTON1
	 * otherwise.
	 */
	private void mouse(final int id, final double x, final double y, final int modifiers, final int clicks)
			throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Point p = viewer.getDrawingViewer().toDrawingPoint(
					new Point((int) Math.round(100 + 1000 * x), (int) Math.round(200 + 1000 * y)));
				viewer.getView().dispatchEvent(new MouseEvent(viewer.getView(), id, 0, modifiers,
					p.x, p.y, clicks, false, modifiers == InputEvent.BUTTON3_MASK ? MouseEvent.BUTTON3
						: modifiers == 0 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
			}
		});
	}

	/**
	 * The numbers of the shown tip, in order, each within a pixel's worth of the expected value.
	 */
	private static void assertNumbers(TooltipOverlay tool, double... expected) {
		List numbers = new ArrayList();
		// The pattern takes only unsigned decimals, so a minus sign is not read. A hidden tip
		// yields no numbers, and the count check then fails with the tip text as its message.
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(tool.tipWindow.isVisible() ? tool.tipWindow.getTipText() : "");
		while (m.find())
			numbers.add(Double.valueOf(m.group()));
		assertEquals(tool.tipWindow.getTipText(), expected.length, numbers.size());
		// The tolerance is 2 % of each expected value; for the area 0.16 that is plus or minus
		// 0.0032.
		for (int i = 0; i < expected.length; i++)
			assertEquals(tool.tipWindow.getTipText(), expected[i], ((Double) numbers.get(i)).doubleValue(),
				expected[i] / 50);
	}
}
