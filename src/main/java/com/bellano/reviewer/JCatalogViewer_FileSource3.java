/*
 * Builds a sanitized name from the element's title plus the extension of the file named by its
 * resolved URL. On the first getFile call it downloads that URL into the temp directory, and
 * finalize deletes the copy.
 */
package com.bellano.reviewer;

import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/** 要素のURLからファイルをダウンロードし、
  一時ファイルとして渡すファイルソース.
  */
class JCatalogViewer_FileSource3 implements FileSource {
    private CatalogElement element;
    private URL url;
    private File file;
    private String name;

    public JCatalogViewer_FileSource3(JCatalogViewer viewer, CatalogElement element){
	this.element = element;
	// On a malformed URL string, url stays null, so the name has no extension and getFile returns
	// null.
	try{ url = JCatalogViewer.getUrlResolver(viewer).resolve(CatalogUtil.getUrlString(element)); }
	catch(MalformedURLException ex){ /* EMPTY */ }
	String ext = "";
	if (url != null) {
	    String fileName = com.bellano.net.UrlUtil.getUrlFileName(url);
	    // The extension starts at the last dot: for report.v2.pdf, ext becomes .pdf.
	    if(fileName.lastIndexOf('.') != -1){ ext = fileName.substring(fileName.lastIndexOf('.')); }
	}
	File titleFile = new File(element.getTitle() + ext);
	name = (new FileSanitizer()).sanitize(titleFile).getName();
    }

    public String getName(){ return name; }
    public File getFile(){ if(file == null && url != null){
	    file = new File(com.bellano.reviewer.util.TempDirectory.get(), getName());
	    // A failed download resets file to null, so a later call tries again.
	    if(!com.bellano.net.UrlUtil.download(url, file)){ file = null; } }
	return file; }
    protected void finalize(){ if(file != null){ file.delete(); } }
}
