package com.bellano.reviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**Represents a panel that has an underlying panel and a title.
 */
public class TitledPanel extends ViewerPanelsController {

	/**The title component.*/
	protected JLabel titleLabel;
	/**The content panel.*/
	protected JPanel contentPanel;

	/**Creates a new <b>TitledPanel</b> instance without a title.*/
	public TitledPanel(JDocumentViewer viewer) {
		// A null title leaves the title label without text.
		this(viewer, null);
	}

	/**Creates a new <b>TitledPanel</b> instance with the specified title.*/
	public TitledPanel(JDocumentViewer viewer, String title) {
		super(viewer);
		// buildLayout must run before setTitle, because setTitle dereferences titleLabel.
		buildLayout();
		setTitle(title);
	}

	/**Sets the title label text.*/
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**Shows the panel over the viewer.*/
	public void open() {
		showOverlay();
	}

	/**Hides the panel.*/
	public void close() {
		hideOverlay();
	}

	/**Returns the content panel.*/
	public Container getContentPanel() {
		return contentPanel;
	}

	/*@override*/
	public Component add(Component comp) {
		// The public add and setLayout overrides do nothing, and add returns null. Callers must
		// place children in getContentPanel(). Only buildLayout reaches the real container,
		// through super.
		return null;
	}

	/*@override*/
	public Component add(Component comp, int index) {
		return null;
	}

	/*@override*/
	public void add(Component comp, Object constraints) {
	}

	/*@override*/
	public void add(Component comp, Object constraints, int index) {
	}

	/*@override*/
	public void setLayout(LayoutManager mgr) {
	}

	/**Builds the layout of the panel.*/
	private void buildLayout() {

		titleLabel = new JLabel();
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setBackground(SystemColor.inactiveCaption);
		titleLabel.setForeground(SystemColor.inactiveCaptionText);
		titleLabel.setOpaque(true);
		titleLabel.setBorder(BorderFactory.createLineBorder(SystemColor.inactiveCaption, 2));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

		contentPanel = new JPanel();
		// The content panel has no layout manager, so its children need explicit bounds.
		contentPanel.setLayout(null);

		super.setLayout(new BorderLayout());
		super.add(titleLabel, BorderLayout.NORTH);
		super.add(contentPanel, BorderLayout.CENTER);
	}
}
