/*
 * Turns a selection in the catalog tree into opening the selected catalog element through
 * JCatalogViewer.openItemOf. Selections that are set in code, such as the one made by
 * InitialNavigatorThread, go through the same path as clicks.
 */
package com.bellano.reviewer;

import com.bellano.reviewer.catalog.CatalogElement;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class                      CatalogSelectionListener
	implements                 TreeSelectionListener
{
	CatalogSelectionListener (JCatalogViewer aViewer)
	{
		viewer = aViewer;
	}

	public void                      valueChanged (TreeSelectionEvent e)
	{
		TreePath            path;
		DefaultMutableTreeNode node;
		path = e.getPath ();
		// Only a selected path opens its item; clearing the selection, as a new tree model does,
		// opens nothing.
		if (null != path && e.isAddedPath ())
		{
			// Nodes whose user object is not a CatalogElement are ignored. One example is the
			// hidden root, which holds the string "root".
			if (path.getLastPathComponent () instanceof DefaultMutableTreeNode)
			{
				node = (DefaultMutableTreeNode)path.getLastPathComponent ();
				if (node.getUserObject () instanceof CatalogElement)
					JCatalogViewer.openItemOf (viewer, (CatalogElement)node.getUserObject ());
			}
		}
	}
    
    private final JCatalogViewer viewer;
} // CatalogSelectionListener
