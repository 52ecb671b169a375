/*
 * Catalog source backed by a required local file, which it exposes either directly or as a URL
 * built from the file.
 */
package com.bellano.reviewer.catalog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FileCatalogSource extends CatalogSource {

	private File file;

	public FileCatalogSource(File file) {
		super();
		if (file == null) {
			throw new IllegalArgumentException("Invalid cache file.");
		} else {
			this.file = file;
			return;
		}
	}

	public File getFile() {
		return file;
	}

	public URL getUrl() throws MalformedURLException {
		return file.toURL();
	}
}
