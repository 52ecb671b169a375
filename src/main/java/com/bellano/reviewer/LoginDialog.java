/*
 * Builds a login form inside a titled panel and reports whether the user confirmed it. The form
 * has read-only server and folder fields, editable user and password fields, and two buttons. Both
 * buttons end in release, which closes the panel and wakes any thread waiting on it. Only the OK
 * button sets the confirmed flag first. waitForResult opens the panel on the event dispatch
 * thread, blocks a background caller until it closes, and returns the flag.
 */
package com.bellano.reviewer;

import com.bellano.swing.CenterLayout;
import com.bellano.util.MessageBundle;
import com.bellano.util.ResourceLoader;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class LoginDialog extends TitledPanel {

	private JLabel imageLabel;
	private JTextField serverField;
	private JTextField folderField;
	private JTextField userField;
	private JPasswordField passwordField;
	private JButton okButton;
	/**
	 * False until the OK action sets it; nothing in this class sets it back to false.
	 */
	private boolean confirmed;

	private LoginDialog(JDocumentViewer parent) {
		this(parent, null, null, null, null);
	}

	public LoginDialog(JDocumentViewer parent, String server, String folder, String user, String password) {
		super(parent, JDocumentViewer.getResources().getString("ID-DV-1300"));
		// Must run before the setters below, because it creates the fields they write to; calling
		// a setter first would throw NullPointerException.
		buildLayout();
		setServer(server);
		setFolder(folder);
		setUser(user);
		setPassword(password);
	}

	public void setServer(String value) {
		serverField.setText(value);
	}

	public void setFolder(String value) {
		folderField.setText(value);
	}

	public String getUser() {
		return userField.getText();
	}

	public void setUser(String value) {
		userField.setText(value);
	}

	public String getPassword() {
		return passwordField.getText();
	}

	public void setPassword(String value) {
		passwordField.setText(value);
	}

	public void setOkButtonText(String value) {
		okButton.setText(value);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	private void buildLayout() {
		JPanel panel;
		JPanel buttonPanel;
		JPanel formPanel;
		Box buttonBox;

		MessageBundle r = JDocumentViewer.getResources();

		panel = new JPanel();
		buttonPanel = new JPanel();
		formPanel = new JPanel();

		// Gap columns 0, 2 and 4 and even rows are 4 pixels wide. Labels sit in column 1 at
		// preferred width, and fields sit in column 3, which fills the remaining width. For
		// example, "1, 3" is the label cell of the second form row.
		int p = 4;
		double[] col = { p, TableLayout.PREFERRED, p, TableLayout.FILL, p };
		double[] row = { p, TableLayout.PREFERRED, p, TableLayout.PREFERRED, p, TableLayout.PREFERRED, p, TableLayout.PREFERRED, p };
		panel.setLayout(new TableLayout(col, row));
		panel.add(new JLabel(r.getString("ID-DV-1301")), "1, 1");
		panel.add(serverField = new JTextField(), "3, 1");
		panel.add(new JLabel(r.getString("ID-DV-1302")), "1, 3");
		panel.add(folderField = new JTextField(), "3, 3");
		panel.add(new JLabel(r.getString("ID-DV-1303")), "1, 5");
		panel.add(userField = new JTextField(), "3, 5");
		panel.add(new JLabel(r.getString("ID-DV-1304")), "1, 7");
		panel.add(passwordField = new JPasswordField(), "3, 7");

		// Server and folder are shown for information only, while user and password stay editable.
		serverField.setEditable(false);
		folderField.setEditable(false);

		passwordField.setEchoChar('*');

		buttonBox = Box.createHorizontalBox();

		buttonBox.add(new JButton(new AbstractAction(r.getString("ID-DV-1104")) {
			public void actionPerformed(ActionEvent e) {
				// Closes without touching confirmed, so the result stays whatever the flag already
				// holds.
				release();
			}
		}));

		buttonBox.add(okButton = new JButton(new AbstractAction(r.getString("ID-DV-1305")) {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before release, so a thread woken by the notify reads true.
				confirmed = true;
				release();
			}
		}));

		buttonPanel.setLayout(new CenterLayout());
		buttonPanel.add(buttonBox);

		formPanel.setLayout(new BorderLayout());
		formPanel.add(panel, BorderLayout.NORTH);
		formPanel.add(buttonPanel, BorderLayout.SOUTH);

		imageLabel = new JLabel(
				new ImageIcon(ResourceLoader.getResource("com.bellano.reviewer", "images/Login.gif")));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 25));

		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(imageLabel, BorderLayout.WEST);
		getContentPanel().add(formPanel, BorderLayout.CENTER);
	}

	private void release() {
		close();
		// Notifies on the dialog's own monitor, which waitForResult waits on; calling notify
		// without holding that monitor would throw IllegalMonitorStateException.
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Shows the dialog on the event dispatch thread and, when called from another thread,
	 * blocks until the dialog is closed.
	 */
	public static boolean waitForResult(final LoginDialog dialog) {
		// On the event dispatch thread the dialog is neither opened nor waited for, and the
		// current flag is returned at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				// invokeAndWait returns only after open has run on the event dispatch thread. Any
				// exception it raises is swallowed, and the wait still follows.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						dialog.open();
					}
				});
			} catch (Throwable ex) {
			}
			// The notify in release ends this wait; a dialog already closed is not waited for. An
			// interruption also ends it, and the current flag is returned.
			synchronized (dialog) {
				try {
					while (dialog.isVisible())
						dialog.wait();
				} catch (InterruptedException ex) {
				}
			}
		}
		return dialog.isConfirmed();
	}

}
