/*
 * Wraps a catalog item as a review source that points at a file already on disk. The file comes
 * from the item's owner only when that owner is a FileCatalogSource. The name is the item's title
 * plus the extension of its href's file name, passed through FileNameSanitizer with only the last
 * path part kept. setName can replace that name later.
 */
package com.bellano.reviewer;

import com.bellano.net.UrlUtils;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogUtils;
import com.bellano.reviewer.catalog.FileCatalogSource;

import java.io.File;

// ---------------------------------------------------------------
class                      LocalFileAttachment
	implements                 ReviewSource
{
	private CatalogElement   item;
	private String         name;
	private File           file;

	/**
	 * Nothing is downloaded; the source only wraps a file recorded earlier.
	 */
	public                 LocalFileAttachment (JCatalogViewer aViewer, CatalogElement aItem)
	{
		String    href;
		String    ext;
		viewer   = aViewer;
		item     = aItem;
		href     = UrlUtils.fileNameOf (CatalogUtils.getHref (item));

		ext  = "";
		// The extension runs from the last dot, so an href file name of "plan.v2.dwf" gives ".dwf"
		// and a name with no dot gives "".
		if ( -1 != href.lastIndexOf ( '.' ) )
		{
			ext = href.substring (href.lastIndexOf ( '.' ));
		}

		name = new FileNameSanitizer().sanitizePath (new File (item.getTitle () + ext)).getName ();
		// The file stays null unless the item's owner is a cached local file.
		if (item.getOwner () instanceof FileCatalogSource)
			file = ((FileCatalogSource)item.getOwner ()).getFile ();
	}

	public String              getName   () { return name; }
	public void                setName   (String s) { name = s; }

	public File                getFile   ()
	{
		return file;
	}
    
    private final JCatalogViewer viewer;
} // LocalFileAttachment
