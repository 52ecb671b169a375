/*
 * Base class for the actions in the catalog tree's popup menu. Subclasses find out which element
 * the menu was opened for by calling getItem. getItem reads that element from the popup's
 * "catalog-element" client property, which JCatalogViewer.createPopupMenu sets.
 */
package com.bellano.reviewer;

import com.bellano.reviewer.catalog.CatalogElement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

// -----------------------------------------------------------------
abstract class             CatalogPopupAction
	extends AbstractAction
{
	// ---------------------------------------------------------------
	protected              CatalogPopupAction (String s, Icon i)
	{
		super (s, i);
	}

	// ---------------------------------------------------------------
	// Returns the catalog element the popup menu was opened for.
	protected static CatalogElement getItem (ActionEvent e)
	{
		JMenuItem   mi;
		CatalogElement   item;

		// The event source must be a JMenuItem whose parent is the JPopupMenu. Any other source or
		// parent throws ClassCastException.
		mi = (JMenuItem)e.getSource ();
		item = (CatalogElement)((JPopupMenu)mi.getParent ()).getClientProperty ("catalog-element");
		return item;
	}

} // CatalogPopupAction
