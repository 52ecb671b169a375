package com.bellano.reviewer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**<b>PlainDocument</b> implementation that restricts editing once the content contains a <b>'.'</b>
 * character: no input or removal is accepted after the last <b>'.'</b>, and the number of characters
 * cannot be higher than a specified value. Without a <b>'.'</b> the content is not restricted.
 */
class DecimalDocument extends PlainDocument {

	/**Maximum allowed number of characters.*/
	private int maxLength;

	/**Creates a new <b>DecimalDocument</b> instance with specified maximum length.*/
	DecimalDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	/*@override*/
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		int dot = lastDotIndex();
		if (dot != -1) {
			// Once a '.' exists, an insert is dropped silently unless the total stays within
			// maxLength and it lands at or before the last dot. For example, with maxLength 6 and
			// content "12.5", "3" inserts at offset 0 but not at offset 3.
			if (getLength() + str.length() <= maxLength && offs <= dot) super.insertString(offs, str, a);
		}
		else super.insertString(offs, str, a);
	}

	/*@override*/
	public void remove(int offs, int len) throws BadLocationException {
		int dot = lastDotIndex();
		if (dot != -1) {
			if (offs + len <= dot) {
				super.remove(offs, len);
			}
			else if (offs < dot) {
				super.remove(offs, dot - offs);
			}
		}
		else super.remove(offs, len);
	}

	/**Returns the index of the last occurrence of the decimal separator in document content.*/
	private int lastDotIndex() throws BadLocationException {
		// Only the last '.' counts, so earlier dots are editable like digits.
		return getText(0, getLength()).lastIndexOf('.');
	}
}
