/*
 * Root of a redline catalog. It holds the top-level redline entries and an image strip that may be
 * set later, and it resolves each top-level folder's owner id to a link element.
 */
package com.bellano.reviewer.catalog;

import com.bellano.awt.ImageStrip;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class RedlineTree implements CatalogTree {
	protected ImageStrip imageList;
	protected ArrayList children;

	/**
	 * Leaves the image strip null until setImageList is called.
	 */
	public RedlineTree() {
		children = new ArrayList();
	}

	public RedlineTree(ImageStrip imageList) {
		children = new ArrayList();
		if (imageList == null) {
			throw new IllegalArgumentException("Invalid image list.");
		} else {
			this.imageList = imageList;
			return;
		}
	}
	
    public ImageStrip getImageList()
    {
        return imageList;
    }

    public void setImageList(ImageStrip imageList)
    {
       this.imageList = imageList;
    }

	public Iterator childIterator() {
		return children.iterator();
	}

	public Iterator treeIterator() {
		return new CatalogTreeIterator(this);
	}	
	
	/**
	 * Every top-level child is cast to RedlineFolder and each found owner to LinkElement, so both
	 * casts throw on other types. The project tree is searched first, and this tree only when the
	 * owner is absent there. A folder with no match keeps any earlier attached item.
	 */
	public void linkImages(ProjectTree projectTree)
	{
		RedlineFolder folder;
		CatalogElement e;
		Iterator i;
		for (i = children.iterator(); i.hasNext();)
		{
			folder = (RedlineFolder) i.next();
			e = CatalogUtils.findByIdentifier(projectTree, folder.getOwnerId());
			if (e != null)
			{
				folder.setAttachedItem((LinkElement) e);
				continue;
			}
			e = CatalogUtils.findByIdentifier(this, folder.getOwnerId());
			if (e != null)
			{
				folder.setAttachedItem((LinkElement) e);
				continue;
			}
		}
	}	

	RedlineFolder addFolder(String identifier, String title, int iIcon,
			int iOpenedIcon, String ownerId, int nextSN) {
		RedlineFolder folder = new RedlineFolder(this, null, identifier,
				title, iIcon, iOpenedIcon, ownerId, nextSN);
		children.add(folder);
		return folder;
	}

	RedlineItem addItem(String identifier, String title, int iIcon,
			String href, String mime, Date created, Date lastModified) {
		RedlineItem item = new RedlineItem(this, null, identifier, title,
				iIcon, href, mime, created, lastModified);
		children.add(item);
		return item;
	}

}
