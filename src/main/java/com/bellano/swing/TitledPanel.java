package com.bellano.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * A simple <code>JPanel</code> with a caption and a content panel that has no
 * layout.
 * 
 */
public class TitledPanel extends JPanel {
	protected JLabel titleLabel;
	protected JPanel contentPanel;

	/**
	 * Creates a new <code>TitledPanel</code> instance.
	 */
	public TitledPanel() {
		this(null);
	}

	/**
	 * Creates a new <code>TitledPanel</code> instance.
	 * 
	 * @param title
	 *            the title to display; may be <code>null</code>
	 */
	public TitledPanel(String title) {
		// initComponents must run first: setTitle writes to titleLabel.
		initComponents();
		setTitle(title);
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the title to display; may be <code>null</code>
	 */
	public void setTitle(String title) {
		// A null title leaves the caption label with no text.
		titleLabel.setText(title);
	}

	/**
	 * Gets the content panel.
	 * 
	 * @return the content panel
	 */
	public Container getContentPane() {
		// Children must be added here; the add methods of this panel itself do nothing.
		return contentPanel;
	}

	/**
	 * Not implemented.
	 * 
	 * @return <code>null</code>
	 */
	public Component add(Component comp) {
		return null;
	}

	/**
	 * Not implemented.
	 * 
	 * @return <code>null</code>
	 */
	public Component add(Component comp, int index) {
		return null;
	}

	/**
	 * Not implemented.
	 */
	public void add(Component comp, Object constraints) {
	}

	/**
	 * Not implemented.
	 */
	public void add(Component comp, Object constraints, int index) {
	}

	/**
	 * Overridden to set the label.
	 * 
	 * @see javax.swing.JPanel#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the caption follows the enabled state; content children keep their own state.
		titleLabel.setEnabled(enabled);
	}

	/**
	 * Not implemented.
	 */
	public void setLayout(LayoutManager mgr) {
	}

	/**
	 * Initialize components.
	 */
	private void initComponents() {
		titleLabel = new JLabel();
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setBackground(SystemColor.inactiveCaption);
		titleLabel.setForeground(SystemColor.inactiveCaptionText);
		titleLabel.setOpaque(true);
		titleLabel.setBorder(new LineBorder(SystemColor.inactiveCaption, 2));

		contentPanel = new JPanel();
		// With no layout, children of the content panel keep the bounds their callers set.
		contentPanel.setLayout(null);

		// super is used because this class's own setLayout and add overloads do nothing.
		super.setLayout(new BorderLayout());

		super.add(titleLabel, BorderLayout.NORTH);
		super.add(contentPanel, BorderLayout.CENTER);
	}
}
