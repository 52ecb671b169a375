/*
 * Makes the catalog's start selection, but only after the document viewer has registered in
 * ComponentRegistry. JCatalogViewer.selectStartItem starts this thread. Selecting the path fires
 * CatalogSelectionListener, which opens the item.
 */
package com.bellano.reviewer;

import com.bellano.util.ComponentRegistry;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

//	===========================================================================
class                      InitialNavigatorThread
	extends                    Thread
//	===========================================================================
{
	private TreePath    path;

	public                 InitialNavigatorThread     (JCatalogViewer aViewer, TreePath path)
	{
		super ("InitialNavigatorThread");
		viewer = aViewer;
		setDaemon (true);
		setPriority (MIN_PRIORITY);
		this.path = path;
	}

	public void                      run         ()
	{
		// Polls once a second with no time limit. An interrupt is ignored and polling simply
		// continues.
		while (null == ComponentRegistry.lookup ("com.bellano.reviewer.JDocumentViewer"))
			try {sleep (1000);} catch (InterruptedException e) { }

		// Select the initial path
		try
		{
			// invokeAndWait sets the selection on the Swing event thread and blocks this thread
			// until that is done. Any failure is ignored.
			SwingUtilities.invokeAndWait (new Runnable ()
							{
								public void run ()
								{
									JCatalogViewer.getTree (viewer).setSelectionPath (path);
								}
							});
		} catch (Throwable th) {}
	}
    
    private final JCatalogViewer viewer;
}// InitialNavigatorThread
