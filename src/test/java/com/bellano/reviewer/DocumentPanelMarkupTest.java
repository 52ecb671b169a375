/*
 * Opens the sample DocViewer.html page through the applet host, finds the DocumentPanel inside its
 * JDocumentViewer, and loads the sample plan before each test. The tests then click toolbar
 * buttons: the line markup button draws in the settings panel's colour, a second click on a tool's
 * button leaves no tool active, a font size that is no number keeps the font, and the distance
 * button replaces the markup tool. Buttons and mouse events are driven on the event thread inside
 * invokeAndWait, and after each test every page the host opened is closed.
 */
package com.bellano.reviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellano.redline.DrawingMode;
import com.bellano.redline.LineShape;
import com.bellano.redline.RedLineShape;
import com.bellano.redline.RedlineViewer;
import com.bellano.reviewer.surveyor.MeasureTool;

import host.AppletHost;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The markup and measuring tools of the document tab, in the document viewer as the applet
 * host starts it.
 */
public class DocumentPanelMarkupTest {
	/**
	 * JUnit makes a new instance for each test, so each test has its own host and pages.
	 */
	private final AppletHost host = new AppletHost();
	private DocumentPanel panel;

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (AppletHost.Page page : host.getPages()) {
					page.close();
				}
			}
		});
	}

	@Test
	public void markupButtonDrawsInTheSettingsColourAndClickedAgainEndsEditing() throws Exception {
		openPlan();
		// The first settings panel found in the panel's component tree.
		final RedlineSettingsPanel settings = (RedlineSettingsPanel) find(panel, RedlineSettingsPanel.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				settings.setRedlineColor(Color.blue);
				// Markup buttons are identified by MARKUP plus the drawing kind.
				button(DocumentPanel.MARKUP + DrawingMode.LINE).doClick();
				// Already on the event thread, so the events are dispatched straight to the view.
				mouse(MouseEvent.MOUSE_PRESSED, 50, 50);
				mouse(MouseEvent.MOUSE_DRAGGED, 120, 90);
				mouse(MouseEvent.MOUSE_RELEASED, 120, 90);
			}
		});
		RedlineViewer redlineViewer = DocumentPanel.getViewer(panel);
		Vector shapes = redlineViewer.getDocument().getRedLineLayer().getShapes();
		assertEquals(1, shapes.size());
		assertTrue(shapes.elementAt(0) instanceof LineShape);
		// The colour set before the button was clicked is the one the line takes.
		assertEquals(Color.blue, ((RedLineShape) shapes.elementAt(0)).getStrokeColor());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button(DocumentPanel.MARKUP + DrawingMode.LINE).doClick();
			}
		});
		// A second click on the active tool's button ends editing and leaves no tool.
		assertNull(redlineViewer.getToolState().getActive());
	}

	@Test
	public void aFontSizeThatIsNoNumberKeepsTheFont() throws Exception {
		openPlan();
		final RedlineSettingsPanel settings = (RedlineSettingsPanel) find(panel, RedlineSettingsPanel.class);
		Font font = settings.getRedlineFont();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Component c : ((Container) settings.getContentPane()).getComponents()) {
					if (c instanceof JComboBox && ((JComboBox) c).isEditable()) {
						// the user types "1x" into the size box and presses Enter
						JTextField editor = (JTextField) ((JComboBox) c).getEditor().getEditorComponent();
						editor.setText("1x");
						// Fires the editor's action, as pressing Enter does.
						editor.postActionEvent();
					}
				}
			}
		});
		// The font read before the edit is unchanged.
		assertEquals(font, settings.getRedlineFont());
	}

	@Test
	public void measuringButtonActivatesItsToolAndClickedAgainSwitchesItOff() throws Exception {
		openPlan();
		RedlineViewer redlineViewer = DocumentPanel.getViewer(panel);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button(DocumentPanel.MARKUP + DrawingMode.LINE).doClick();
				button(DocumentPanel.DISTANCE).doClick();
			}
		});
		// The distance button replaces the markup tool with the measuring tool and deselects the
		// markup button.
		assertTrue(redlineViewer.getToolState().getActive() instanceof MeasureTool);
		assertFalse(button(DocumentPanel.MARKUP + DrawingMode.LINE).isSelected());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button(DocumentPanel.DISTANCE).doClick();
			}
		});
		assertNull(redlineViewer.getToolState().getActive());
		assertFalse(button(DocumentPanel.DISTANCE).isSelected());
	}

	/**
	 * Opens the document viewer page of the sample and shows its plan in the document tab.
	 */
	private void openPlan() throws Exception {
		// The first applet of the opened sample page; the path is resolved from the working
		// directory.
		JDocumentViewer viewer = (JDocumentViewer) host.openPage(new File("sample", "DocViewer.html").getAbsoluteFile().toURI().toURL(), null).get(0).getApplet();
		panel = (DocumentPanel) find(viewer.getContentPane(), DocumentPanel.class);
		final DocumentViewPanel view = (DocumentViewPanel) find(panel, DocumentViewPanel.class);
		final URL drawing = new File("sample", "dwf/plan.dwf").toURI().toURL();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Opened as a DWF drawing by its content type.
				panel.openDocument(drawing, "drawing/x-dwf");
			}
		});
		// Polls every 100 ms for up to 20 seconds until the drawing is shown; if the time runs out
		// the loop just ends and later checks fail.
		for (long end = System.currentTimeMillis() + 20000; !view.isDrawingShown() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
	}

	/**
	 * Looks the button up by the toolbar's id for it and throws AssertionError with the id when
	 * none matches, so the test fails there.
	 */
	private AbstractButton button(int commandId) {
		Component[] buttons = DocumentPanel.getToolbar(panel).getComponents();
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] instanceof AbstractButton && DocumentPanel.getToolbar(panel).getButtonId((AbstractButton) buttons[i]) == commandId) {
				return (AbstractButton) buttons[i];
			}
		}
		throw new AssertionError("No button " + commandId);
	}

	private void mouse(int id, int x, int y) {
		Component target = DocumentPanel.getViewer(panel).getView();
		// The button 1 mask is set for press and drag and cleared on release; callers run this
		// inside invokeAndWait.
		target.dispatchEvent(new MouseEvent(target, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Depth first: the component itself if it matches, otherwise the first match among its
	 * children in order, or null if there is none.
	 */
	private static Component find(Component component, Class type) {
		if (type.isInstance(component)) {
			return component;
		}
		if (component instanceof Container) {
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
