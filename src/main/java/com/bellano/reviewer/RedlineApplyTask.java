/*
 * Runnable that gives a loaded redline document to the owner's redline manager, switches to the
 * document's default page unless the controller is editing, and refreshes the view. A null
 * document instead calls the controller's loadFailed.
 */
package com.bellano.reviewer;

import com.bellano.redline.RedLineLoader;

class RedlineApplyTask
	implements Runnable
{
	private final RedLineLoader	document;
	private final RedlineCallback	owner;
	
	RedlineApplyTask( RedlineCallback owner, RedLineLoader document )
	{
		this.owner = owner;
		this.document = document;
	}

	public void run()
	{
		if( this.document != null ) {
			this.owner.getController().getRedlineManager().loadRedlines( this.document );
			if( !this.owner.getController().isEditing() )
				this.owner.getController().getRedlineManager().setActivePage( this.owner.getController().getRedlineManager().getDocument().getDefaultPage() );
			this.owner.getController().updateView();
		} else
			this.owner.getController().loadFailed();
	}
}
