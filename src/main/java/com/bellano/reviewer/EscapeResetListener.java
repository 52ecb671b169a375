package com.bellano.reviewer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**Listener that hides the popup and restores the saved state when user pressed escape.
 */
class EscapeResetListener extends KeyAdapter {

	/**The owning popup handler.*/
	private final DocumentViewPanel.RestoringPopup owner;

	/**EscapeResetListener constructor.*/
	EscapeResetListener(DocumentViewPanel.RestoringPopup owner) {
		this.owner = owner;
	}

	/**<b>keyPressed</b> callback implementation.*/
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			DocumentViewPanel.RestoringPopup.getPopup(owner).setVisible(false);
			// The saved state must be read for restore before it is reset to 0 below. The popup
			// reference is cleared after the popup is hidden.
			DocumentViewPanel.RestoringPopup.getView(owner).restore(DocumentViewPanel.RestoringPopup.getSavedState(owner));
			DocumentViewPanel.RestoringPopup.setPopup(owner, null);
			DocumentViewPanel.RestoringPopup.setSavedState(owner, 0);
		}
	}
}
