package com.bellano.reviewer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**Listener that hides the popup and cancels it when user pressed escape.*/
class EscapeHideListener extends KeyAdapter {

	/**The owning popup handler.*/
	private final DocumentViewPanel.CancelingPopup owner;

	/**EscapeHideListener constructor.*/
	EscapeHideListener(DocumentViewPanel.CancelingPopup owner) {
		this.owner = owner;
	}

	/**<b>keyPressed</b> callback implementation.*/
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// The owner must still hold a popup here. The order is: hide the popup, call cancel on
			// the view, then drop the owner's popup reference.
			DocumentViewPanel.CancelingPopup.getPopup(owner).setVisible(false);
			DocumentViewPanel.CancelingPopup.getView(owner).cancel();
			DocumentViewPanel.CancelingPopup.setPopup(owner, null);
		}
	}
}
