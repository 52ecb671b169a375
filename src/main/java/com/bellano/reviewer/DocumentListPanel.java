package com.bellano.reviewer;

import com.bellano.reviewer.event.SimpleEvent;
import com.bellano.reviewer.event.SimpleEventListener;
import com.bellano.util.MessageBundle;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**Panel of the mail tab with the sender, recipients, subject and body of the
 * mail, and the list of its attachments.
 */
public class DocumentListPanel extends JPanel {

	/**The text fields.*/
	private JTextField senderField;
	private JTextField recipientsField;
	private JTextField copyRecipientsField;
	private JTextField subjectField;
	private JTextArea bodyArea;
	/**The attachment table; its one column holds the ReviewSource of each row.*/
	private JTable attachmentTable;
	private DefaultTableModel attachmentModel;
	/**The attachment added for the displayed document, or <b>null</b>.*/
	private ReviewSource document;
	/**The listeners told of text edits.*/
	private List listeners = new ArrayList();

	/**Creates a new <b>DocumentListPanel</b> instance.*/
	public DocumentListPanel() {
		buildUi();
	}

	/**Adds the specified attachment to the list. The attachment the document viewer
	 * makes of its displayed document replaces the previous one.*/
	public void addAttachment(ReviewSource attachment) {
		if (attachment == null) throw new IllegalArgumentException("Invalid attachment.");
		if (isDocumentSource(attachment)) {
			clearDocument();
			document = attachment;
		}
		attachmentModel.addRow(new Object[] { attachment });
	}

	/**Tells whether the attachment is the one the document viewer makes of its
	 * displayed document: its class is nested in <b>JDocumentViewer</b>.*/
	private static boolean isDocumentSource(ReviewSource attachment) {
		for (Class c = attachment.getClass(); c != null; c = c.getEnclosingClass()) {
			if (c == JDocumentViewer.class) return true;
		}
		return false;
	}

	/**Removes the attachment of the displayed document from the list.*/
	public void clearDocument() {
		if (document != null) {
			removeAttachment(document);
			document = null;
		}
	}

	/**Removes the selected attachments, or all when none is selected.*/
	public void clearAttachments() {
		int[] rows = attachmentTable.getSelectedRows();
		if (rows.length == 0) {
			attachmentModel.setRowCount(0);
			document = null;
		} else {
			for (int i = rows.length - 1; i >= 0; i--) {
				if (attachmentModel.getValueAt(rows[i], 0) == document) document = null;
				attachmentModel.removeRow(rows[i]);
			}
		}
	}

	/**Returns the attachments in list order.*/
	public ReviewSource[] getAttachments() {
		ReviewSource[] attachments = new ReviewSource[attachmentModel.getRowCount()];
		for (int i = 0; i < attachments.length; i++) {
			attachments[i] = (ReviewSource) attachmentModel.getValueAt(i, 0);
		}
		return attachments;
	}

	public String getSender() {
		return senderField.getText().trim();
	}

	public void setSender(String sender) {
		senderField.setText(sender);
	}

	/**Returns the addresses of the To field, split at commas and semicolons.*/
	public String[] getRecipients() {
		return splitAddresses(recipientsField.getText());
	}

	/**Returns the addresses of the Cc field, or <b>null</b> when it is empty.*/
	public String[] getCopyRecipients() {
		String[] addresses = splitAddresses(copyRecipientsField.getText());
		return addresses.length > 0 ? addresses : null;
	}

	public String getSubject() {
		return subjectField.getText();
	}

	public String getBody() {
		return bodyArea.getText();
	}

	/**Adds a listener told of every edit of the text fields.*/
	public void addEventListener(SimpleEventListener listener) {
		listeners.add(listener);
	}

	/**Adds a listener of the attachment selection; the events come from the
	 * table's <b>ListSelectionModel</b>.*/
	public void addListSelectionListener(ListSelectionListener listener) {
		attachmentTable.getSelectionModel().addListSelectionListener(listener);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(enabled);
		}
		bodyArea.setEnabled(enabled);
		attachmentTable.setEnabled(enabled);
	}

	private void buildUi() {
		MessageBundle bundle = JDocumentViewer.getResources();

		senderField = new JTextField();
		recipientsField = new JTextField();
		copyRecipientsField = new JTextField();
		subjectField = new JTextField();
		bodyArea = new JTextArea(4, 20);
		bodyArea.setLineWrap(true);
		bodyArea.setWrapStyleWord(true);

		attachmentModel = new DefaultTableModel(new Object[] { bundle.getString("ID-DV-605") }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		attachmentTable = new JTable(attachmentModel);
		attachmentTable.setDefaultRenderer(Object.class, new AttachmentCellRenderer());
		attachmentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		attachmentTable.setShowGrid(false);

		DocumentChangeListener changeListener = new DocumentChangeListener(this);
		senderField.getDocument().addDocumentListener(changeListener);
		recipientsField.getDocument().addDocumentListener(changeListener);
		copyRecipientsField.getDocument().addDocumentListener(changeListener);
		subjectField.getDocument().addDocumentListener(changeListener);
		bodyArea.getDocument().addDocumentListener(changeListener);

		int p = 4;
		// Labels in column 1, fields in column 3; the body and the attachments share the
		// remaining height.
		double[] columns = { p, TableLayout.PREFERRED, p, TableLayout.FILL, p };
		double[] rows = { p, TableLayout.PREFERRED, p, TableLayout.PREFERRED, p, TableLayout.PREFERRED, p,
			TableLayout.PREFERRED, p, TableLayout.FILL, p, TableLayout.FILL, p };
		setLayout(new TableLayout(columns, rows));
		add(new JLabel(bundle.getString("ID-DV-600")), "1, 1");
		add(senderField, "3, 1");
		add(new JLabel(bundle.getString("ID-DV-601")), "1, 3");
		add(recipientsField, "3, 3");
		add(new JLabel(bundle.getString("ID-DV-602")), "1, 5");
		add(copyRecipientsField, "3, 5");
		add(new JLabel(bundle.getString("ID-DV-603")), "1, 7");
		add(subjectField, "3, 7");
		add(new JLabel(bundle.getString("ID-DV-604")), "1, 9, l, t");
		add(new JScrollPane(bodyArea), "3, 9");
		add(new JScrollPane(attachmentTable), "1, 11, 3, 11");
	}

	private void removeAttachment(ReviewSource attachment) {
		for (int i = attachmentModel.getRowCount() - 1; i >= 0; i--) {
			if (attachmentModel.getValueAt(i, 0) == attachment) attachmentModel.removeRow(i);
		}
	}

	private void fireChange() {
		SimpleEvent event = new SimpleEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((SimpleEventListener) listeners.get(i)).onEvent(event);
		}
	}

	private static String[] splitAddresses(String text) {
		List addresses = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(text, ",;");
		while (tokenizer.hasMoreTokens()) {
			String address = tokenizer.nextToken().trim();
			if (address.length() > 0) addresses.add(address);
		}
		return (String[]) addresses.toArray(new String[addresses.size()]);
	}

	/**Called by the change listener of the text fields.*/
	static void documentChanged(DocumentListPanel panel) {
		panel.fireChange();
	}
}
