/*
 * Opens a context menu on the catalog tree: on a right-button press it finds the tree node under
 * the mouse and, when that node holds a catalog element, has JCatalogViewer build a menu for it
 * and shows the menu at the press point.
 */
package com.bellano.reviewer;

import com.bellano.reviewer.catalog.CatalogElement;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class                      CatalogPopupListener
	extends                    MouseAdapter
{
	CatalogPopupListener (JCatalogViewer aViewer)
	{
		viewer = aViewer;
	}

	public void                      mousePressed  (MouseEvent e)
	{
		TreePath    path;
		JPopupMenu  menu;
		// Only a right-button press opens a menu.
		if ((e.getModifiers () & InputEvent.BUTTON3_MASK) ==
						InputEvent.BUTTON3_MASK)
		{
			// getPathForLocation returns null when the press is below or beside every row, so such
			// presses open nothing.
			path = JCatalogViewer.getTree (viewer).getPathForLocation (e.getX (), e.getY ());
			if (null != path &&
					path.getLastPathComponent () instanceof DefaultMutableTreeNode)
			{
				DefaultMutableTreeNode node;
				CatalogElement        item = null;
				node = (DefaultMutableTreeNode) path.getLastPathComponent ();
				if (node.getUserObject () instanceof CatalogElement)
				{
					item = (CatalogElement)node.getUserObject ();
					// Item types that get no menu return null, and nothing is shown.
					menu = JCatalogViewer.createPopupMenuFor (viewer, item);
					if (null != menu)
						menu.show (JCatalogViewer.getTree (viewer), e.getX (), e.getY ());
				}
			}
		}
	}
    
    /**
     * Supplies both the tree that is searched and the menu that is built.
     */
    private final JCatalogViewer viewer;
} // CatalogPopupListener
