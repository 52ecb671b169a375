package com.bellano.reviewer;

import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogTree;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

// ---------------------------------------------------------------
class                      CatalogTreeCellRenderer
extends DefaultTreeCellRenderer
	// ---------------------------------------------------------------
{
	CatalogTreeCellRenderer ()
	{
	}

	public Component         getTreeCellRendererComponent (JTree tree, Object value, boolean sel,
						boolean expanded, boolean leaf, int row, boolean hasFocus)
         {
		Component component;
		Object    object;
		component = super.getTreeCellRendererComponent (
								tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof DefaultMutableTreeNode)
		{
			object = ((DefaultMutableTreeNode)value).getUserObject ();
			if (object instanceof CatalogElement)
			{
				CatalogElement item;
				CatalogTree parentTree;
				item = (CatalogElement)object;
				parentTree = item.getTree ();
				this.setText (item.getTitle ());
				if (null != parentTree.getImageList ())
				{
					Image  image;
					image = null;
					try
					{
						// The icon index is looked up in the parent tree's image list. A bad index
						// is ignored and leaves the image null, and the cell shows no icon. The
						// item's parent must not be null.
						image = parentTree.getImageList().getImage (item.getIconIndex ());
					}
					catch (Throwable e)
					{
					}
					this.setIcon (null != image ? new ImageIcon (image) : null);
					// Cleared so the label derives the disabled icon from the new icon rather than
					// keeping one from an earlier cell.
					this.setDisabledIcon (null);
				}
			}
		}
		return component;
	}	
} // CatalogTreeCellRenderer
