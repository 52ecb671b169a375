/*
 * Builds an overlay for a running mail sender thread, with an icon on the left, a centred message
 * and a single cancel button below it. Pressing the button interrupts the sender thread and then
 * calls the inherited hideOverlay. The panel keeps no state besides the thread reference.
 */
package com.bellano.reviewer;

import com.bellano.swing.CenterLayout;
import com.bellano.util.MessageBundle;
import com.bellano.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**Overlay that is visible while the application is sending an e-mail; its button interrupts the sender.
 */
public class MailSendingPanel extends ViewerPanelsController {

	/**The mail sender thread.*/
	private Thread sender;

	/**Creates a new <b>MailSendingPanel</b> instance bound to specified document view and mail sender thread.*/
	public MailSendingPanel(JDocumentViewer viewer, Thread sender) {
		super(viewer);
		// The cancel action calls interrupt on this thread, so a null thread is rejected here
		// rather than failing when the button is clicked.
		if (sender == null) throw new IllegalArgumentException("Invalid mail sender thread.");
		this.sender = sender;
		buildLayout();
	}

	/**Builds the layout of the panel.*/
	private void buildLayout() {

		MessageBundle rc = JDocumentViewer.getResources();

		JPanel basePanel = new JPanel();
		JPanel centerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JLabel descriptionLabel = new JLabel(rc.getString("ID-DV-430"));

		buttonPanel.setLayout(new CenterLayout());
		// The action reads the sender field at click time. Interrupting only asks the thread to
		// stop; it ends only if its own code checks or reacts to the interrupt.
		JButton cancelButton = new JButton(new AbstractAction(rc.getString("ID-DV-431")) {
			public void actionPerformed(ActionEvent e) {
				sender.interrupt();
				hideOverlay();
			}
		});
		buttonPanel.add(cancelButton);
		cancelButton.setDefaultCapable(true);

		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(descriptionLabel, BorderLayout.CENTER);
		centerPanel.add(buttonPanel, BorderLayout.SOUTH);
		descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The outer empty border adds 5 pixels above, below and on the right but none on the left,
		// and the inner etched border frames the message.
		descriptionLabel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 0, 5, 5),
			BorderFactory.createEtchedBorder()
		));

		basePanel.setLayout(new BorderLayout());
		basePanel.setBorder(BorderFactory.createEtchedBorder());
		JLabel iconLabel = new JLabel(new ImageIcon(ResourceLoader.getResource("com.bellano.reviewer", "images/MailSending.gif")));
		basePanel.add(iconLabel, BorderLayout.WEST);
		basePanel.add(centerPanel, BorderLayout.CENTER);
		// Padding of 10 pixels on the left keeps the icon off the etched edge of basePanel.
		iconLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));

		setLayout(new BorderLayout());
		add(basePanel, BorderLayout.CENTER);
	}
}
