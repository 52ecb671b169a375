package com.bellano.reviewer;

import info.clearthought.layout.TableLayout;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**Overlay listing the steps of a lengthy task; each step is shown as waiting,
 * running, done or failed.
 */
public class ProgressDialog extends TitledPanel {

	/**The step states.*/
	private static final int WAITING = 0;
	private static final int RUNNING = 1;
	private static final int DONE = 2;
	private static final int FAILED = 3;

	/**The step ids, in the order they were added.*/
	private List stepIds = new ArrayList();
	/**The step labels, parallel to the ids.*/
	private List stepLabels = new ArrayList();
	/**The panel holding the step labels.*/
	private JPanel stepPanel;

	/**Creates a new <b>ProgressDialog</b> instance with the specified title.*/
	public ProgressDialog(JDocumentViewer viewer, String title) {
		super(viewer, title);
		stepPanel = new JPanel();
		stepPanel.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(stepPanel, BorderLayout.NORTH);
	}

	/**Adds a step with the specified id and text, shown as waiting.*/
	public void addStep(String id, String text) {
		JLabel label = new JLabel(text, new StepIcon(WAITING), JLabel.LEFT);
		label.setIconTextGap(8);
		stepIds.add(id);
		stepLabels.add(label);
		// One row per step, 4 pixels apart.
		double[] columns = { TableLayout.FILL };
		double[] rows = new double[stepLabels.size() * 2 - 1];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (i % 2 == 0) ? TableLayout.PREFERRED : 4;
		}
		stepPanel.removeAll();
		stepPanel.setLayout(new TableLayout(columns, rows));
		for (int i = 0; i < stepLabels.size(); i++) {
			stepPanel.add((Component) stepLabels.get(i), "0, " + (i * 2));
		}
		stepPanel.revalidate();
	}

	/**Shows the dialog while the task runs, and hides it when the task has ended.*/
	public void setRunning(boolean running) {
		if (running) {
			open();
		} else {
			close();
		}
	}

	/**Marks the specified step as running.*/
	public void startStep(String id) {
		setState(id, RUNNING);
	}

	/**Marks the specified step as done, or failed.*/
	public void completeStep(String id, boolean ok) {
		setState(id, ok ? DONE : FAILED);
	}

	/**Sets the state of the step with the specified id; unknown ids are ignored.*/
	private void setState(String id, int state) {
		int index = stepIds.indexOf(id);
		if (index != -1) {
			JLabel label = (JLabel) stepLabels.get(index);
			label.setIcon(new StepIcon(state));
			label.setFont(label.getFont().deriveFont(state == RUNNING ? Font.BOLD : Font.PLAIN));
			label.repaint();
		}
	}

	/**Small drawn mark of a step state.*/
	private static class StepIcon implements Icon {
		private final int state;

		StepIcon(int state) {
			this.state = state;
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(2));
			switch (state) {
			case RUNNING:
				// An arrow pointing at the running step.
				g2.setColor(Color.blue);
				g2.fillPolygon(new int[] { x + 2, x + 10, x + 2 }, new int[] { y + 1, y + 6, y + 11 }, 3);
				break;
			case DONE:
				g2.setColor(new Color(0, 128, 0));
				g2.drawPolyline(new int[] { x + 1, x + 4, x + 11 }, new int[] { y + 6, y + 10, y + 2 }, 3);
				break;
			case FAILED:
				g2.setColor(Color.red);
				g2.drawLine(x + 2, y + 2, x + 10, y + 10);
				g2.drawLine(x + 10, y + 2, x + 2, y + 10);
				break;
			default:
				g2.setColor(Color.gray);
				g2.setStroke(new BasicStroke(1));
				g2.drawOval(x + 2, y + 2, 8, 8);
			}
			g2.dispose();
		}
	}
}
