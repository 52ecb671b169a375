/*
 * Gives a sanitized name made of the element's title and the extension of its URL's file name, and
 * hands back the file already held by the element's document instead of downloading anything.
 */
package com.bellano.reviewer;

import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogUtil;
import com.bellano.reviewer.catalog.FileDocument;

import java.io.File;

/** 要素に保存済みのファイルを渡すファイルソース. */
class JCatalogViewer_FileSource4 implements FileSource {
    private CatalogElement element;
    private File file;
    private String name;

    public JCatalogViewer_FileSource4(JCatalogViewer viewer, CatalogElement element){
	this.element = element;
	String fileName = com.bellano.net.UrlUtil.getFileName(CatalogUtil.getUrlString(element)); 
	String ext = ""; 
	// With no dot in the file name, ext stays empty and the name is just the title.
	if(fileName.lastIndexOf('.') != -1){ 
	    ext = fileName.substring(fileName.lastIndexOf('.')); 
	}
	File titleFile = new File(element.getTitle() + ext); 
	name = (new FileSanitizer()).sanitize(titleFile).getName();
	// For any other document type, file stays null and getFile returns null.
	if (element.getDocument() instanceof FileDocument) {
	    file = ((FileDocument)element.getDocument()).getFile(); 
	}
    }

    public String getName(){ return name; }
    public File getFile(){ return file; }
}
