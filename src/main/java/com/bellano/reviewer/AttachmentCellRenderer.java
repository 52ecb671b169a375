package com.bellano.reviewer;

import com.bellano.util.ResourceLoader;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**Renders retrieval buttons and document names in Attachment table.
 */
class AttachmentCellRenderer extends DefaultTableCellRenderer {

	/**Icon for indicating that the object is an attachment.*/
	private Icon attachmentIcon = new ImageIcon(ResourceLoader.getResource("com.bellano.reviewer", "images/Attachment.gif"));

	/**AttachmentCellRenderer constructor.*/
	public AttachmentCellRenderer() {
	}

	/*@override*/
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// In column 1, the stored button is returned as the renderer, so the table paints that
		// button itself. All other cells go through default label rendering.
		if (column == 1 && value instanceof JButton) return (JButton)value;
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A ReviewSource cell shows getName instead of the toString text set by the superclass.
		// It also gets the attachment icon and 2 pixels of horizontal padding.
		if (comp instanceof JLabel && value instanceof ReviewSource) {
			JLabel label = (JLabel)comp;
			label.setText(((ReviewSource)value).getName());
			label.setIcon(attachmentIcon);
			label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		}
		return comp;
	}
}
