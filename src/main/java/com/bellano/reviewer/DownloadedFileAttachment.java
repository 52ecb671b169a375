/*
 * Supplies a catalog element's file, downloaded from its resolved URL, to the document viewer as
 * an attachment. The constructor resolves the element's href through the viewer's URL resolver. It
 * then builds the attachment name from the element title plus the extension of that URL's file
 * name. getFile downloads the URL into a temporary file on first use and keeps returning that file
 * afterwards.
 */
package com.bellano.reviewer;

import com.bellano.net.UrlUtils;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

// ---------------------------------------------------------------
class                      DownloadedFileAttachment
	implements                 ReviewSource
{
	private CatalogElement       item;
	private URL                url;
	private String             name;
	private File               tempFile;

	public                 DownloadedFileAttachment (JCatalogViewer aViewer, CatalogElement aItem)
	{
		String    ext;
		viewer   = aViewer;
		item     = aItem;

		url      = null;
		try
		{
			// If the href cannot be resolved, url stays null. The name then gets no extension and
			// getFile returns null.
			url    = JCatalogViewer.getUrlResolver (viewer).resolveUrl (CatalogUtils.getHref (item));
		}
		catch (MalformedURLException th) { }

		ext  = "";

		if ( null != url )
		{
			String    name;
			int lastDot;
			name    = UrlUtils.fileNameOf (url);
			// The extension runs from the last dot of the resolved file name; it is "" when there
			// is none.
			lastDot = 	name.lastIndexOf ( '.' );
			if ( -1 != lastDot )
			{
				ext = name.substring ( lastDot );
			}
		}

		// For example, a title "Plan" and a URL file "a.b.pdf" give "Plan.pdf". Only the last path
		// component of the sanitized file is kept.
		name = new FileNameSanitizer().sanitizePath (new File (item.getTitle () + ext)).getName ();
	}

	public String              getName   () { return name; }
	public void                setName   (String s) { name = s; }

	// Downloads the file into a temporary file on first use
	public File                getFile   ()
	{
		if (null == tempFile &&
				null != url)
		{
			try
			{
				tempFile = File.createTempFile ("Attachment", null);
			}
			catch (IOException e) { }
			// A failed copy resets tempFile to null, so the next call tries the download again. A
			// file that was copied successfully is deleted when the JVM exits.
			if (!UrlUtils.copyToFile (url, tempFile))
			{
				tempFile = null;
			}
			if (null != tempFile)
				tempFile.deleteOnExit ();
		}
		return tempFile;
	}
	
    private final JCatalogViewer viewer;
} // DownloadedFileAttachment
