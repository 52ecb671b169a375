package com.bellano.reviewer;

import com.bellano.swing.ComponentUtils;
import com.bellano.util.MessageBundle;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**Represents panel that displays information about a document (title, owner, author,
 * dates, size and type).
*/
public class DocumentInfoPanel extends JPanel {

	/**The summary title label.*/
	private JLabel titleLabel;
	/**The summary owner label.*/
	private JLabel ownerLabel;
	/**The summary author label.*/
	private JLabel authorLabel;
	/**The summary modification time label.*/
	private JLabel modifiedLabel;
	/**The summary creation time label.*/
	private JLabel createdLabel;
	/**The summary file size label.*/
	private JLabel sizeLabel;
	/**The summary MIME type label.*/
	private JLabel typeLabel;

	/**The labels of the detail rows: names at indices 0-3, values at indices 4-7.*/
	private JLabel[] valueLabels = new JLabel[8];

	/**Creates a new <b>DocumentInfoPanel</b> instance.*/
	public DocumentInfoPanel() {
		buildLayout();
	}

	/**Sets the title of the document titled by this component.*/
	public void setTitle(String title) {
		// A null or empty value falls back to the shared placeholder string "ID-IV-0", so the
		// label is never blank. The other setters follow the same rule.
		if (title == null || title.length() == 0) title = JInfoViewer.getResources().getString("ID-IV-0");
		titleLabel.setText(title);
	}

	/**Sets the owner of the document.*/
	public void setOwner(String owner) {
		if (owner == null || owner.length() == 0) owner = JInfoViewer.getResources().getString("ID-IV-0");
		ownerLabel.setText(owner);
	}

	/**Sets the author of the document.*/
	public void setAuthor(String author) {
		if (author == null || author.length() == 0) author = JInfoViewer.getResources().getString("ID-IV-0");
		authorLabel.setText(author);
	}

	/**Sets the last modification time of the document.*/
	public void setModifiedDate(Date date) {
		if (date == null) {
			modifiedLabel.setText(JInfoViewer.getResources().getString("ID-IV-0"));
		}
		else {
			// Dates use the LONG style in the resource bundle's locale rather than the default
			// locale. No time of day is shown.
			DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, JInfoViewer.getResources().getLocale());
			modifiedLabel.setText(df.format(date));
		}
	}

	/**Sets the creation time of the document.*/
	public void setCreatedDate(Date date) {
		if (date == null) {
			createdLabel.setText(JInfoViewer.getResources().getString("ID-IV-0"));
		}
		else {
			DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, JInfoViewer.getResources().getLocale());
			createdLabel.setText(df.format(date));
		}
	}

	/**Sets the file size of the document.*/
	public void setFileSize(int fileSize) {
		// A negative size means unknown and shows the placeholder.
		if (fileSize < 0) {
			sizeLabel.setText(JInfoViewer.getResources().getString("ID-IV-0"));
		}
		else {
			// The size is rounded to the nearest kilobyte. For example, 1536 bytes shows "2KB",
			// and 511 bytes shows "0KB".
			long sizeInKB = Math.round((double)fileSize / 1024.0);
			sizeLabel.setText(new StringBuffer().
				append(sizeInKB).append("KB").toString()
			);
		}
	}

	/**Sets the MIME type of the document.*/
	public void setMimeType(String mimeType) {
		MessageBundle rc = JInfoViewer.getResources();
		if (mimeType == null || mimeType.length() == 0) {
			typeLabel.setText(rc.getString("ID-IV-0"));
		}
		else {
			// Matching ignores case. Listed types get a localized name, and any other type, such
			// as "image/x-png", is shown as given.
			if (mimeType.equalsIgnoreCase("drawing/x-dwf")) {
				typeLabel.setText(rc.getString("ID-IV-200"));
			}
			else if (mimeType.equalsIgnoreCase("image/jpeg")) {
				typeLabel.setText(rc.getString("ID-IV-201"));
			}
			else if (mimeType.equalsIgnoreCase("image/gif")) {
				typeLabel.setText(rc.getString("ID-IV-202"));
			}
			else if (mimeType.equalsIgnoreCase("text/html")) {
				typeLabel.setText(rc.getString("ID-IV-204"));
			}
			else if (mimeType.equalsIgnoreCase("video/quicktime")) {
				typeLabel.setText(rc.getString("ID-IV-205"));
			}
			else if (mimeType.equalsIgnoreCase("video/x-msvideo")) {
				typeLabel.setText(rc.getString("ID-IV-206"));
			}
			else if (mimeType.equalsIgnoreCase("image/bmp")) {
				typeLabel.setText(rc.getString("ID-IV-207"));
			}
			else {
				typeLabel.setText(mimeType);
			}
		}
	}

	/**Returns the visibility of the document properties area.*/
	public boolean isDetailsVisible() {
		// All eight detail labels are always toggled together, so the first one stands for the
		// whole area.
		return valueLabels[0].isVisible();
	}

	/**Sets the visibility state of the document properties area.*/
	public void setDetailsVisible(boolean visible) {
		// Labels change only when the state actually differs.
		if (valueLabels[0].isVisible() != visible) {
			for (int i = 0; i < valueLabels.length; i++) valueLabels[i].setVisible(visible);
		}
	}

	/*@override*/
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Child labels follow the panel's enabled state as well.
		ComponentUtils.setChildrenEnabled(this, enabled);
	}

	/**Builds component layout.*/
	private void buildLayout() {

		MessageBundle rc = JInfoViewer.getResources();
		Box col1Box = Box.createVerticalBox();
		Box col2Box = Box.createVerticalBox();

		// The first three rows in both columns are always visible. Only the last four rows can be
		// hidden.
		col1Box.add(new JLabel(rc.getString("ID-IV-100")));
		col1Box.add(new JLabel(rc.getString("ID-IV-101")));
		col1Box.add(new JLabel(rc.getString("ID-IV-102")));
		// Name label i and value label i+4 sit on the same row, so both boxes must add rows in the
		// same order to stay aligned.
		col1Box.add(valueLabels[0] = new JLabel(rc.getString("ID-IV-103")));
		col1Box.add(valueLabels[1] = new JLabel(rc.getString("ID-IV-104")));
		col1Box.add(valueLabels[2] = new JLabel(rc.getString("ID-IV-105")));
		col1Box.add(valueLabels[3] = new JLabel(rc.getString("ID-IV-106")));

		col2Box.add(titleLabel = new JLabel());
		col2Box.add(ownerLabel = new JLabel());
		col2Box.add(authorLabel = new JLabel());
		col2Box.add(valueLabels[4] = modifiedLabel = new JLabel());
		col2Box.add(valueLabels[5] = createdLabel = new JLabel());
		col2Box.add(valueLabels[6] = sizeLabel = new JLabel());
		col2Box.add(valueLabels[7] = typeLabel = new JLabel());

		Box mainBox = Box.createHorizontalBox();
		mainBox.add(col1Box);
		mainBox.add(Box.createHorizontalStrut(10));
		mainBox.add(col2Box);
		// The JPanel's default FlowLayout centers mainBox at its preferred size.
		add(mainBox);
	}
}
