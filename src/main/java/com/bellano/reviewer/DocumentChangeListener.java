package com.bellano.reviewer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**<b>DocumentListener</b> used for tracking changes in the managed document.
 * Consider this class to be an inner class of <b>DocumentListPanel</b>.
 */
class DocumentChangeListener implements DocumentListener {

	/**The tracked document panel.*/
	private final DocumentListPanel panel;

	/**Creates a new <b>DocumentChangeListener</b> instance for specified document panel.*/
	DocumentChangeListener(DocumentListPanel panel) {
		this.panel = panel;
	}

	/*@override*/
	public void changedUpdate(DocumentEvent e) {
		// Attribute, insert and remove events are all forwarded the same way, so the panel cannot
		// tell them apart.
		DocumentListPanel.documentChanged(panel);
	}

	/*@override*/
	public void insertUpdate(DocumentEvent e) {
		DocumentListPanel.documentChanged(panel);
	}

	/*@override*/
	public void removeUpdate(DocumentEvent e) {
		DocumentListPanel.documentChanged(panel);
	}
}
