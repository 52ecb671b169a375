package com.bellano.reviewer;

import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.ProjectInfo;

import java.net.MalformedURLException;
import java.net.URL;

/**Holds the base URL and the catalog of a project.*/
public class ProjectContext {

	/**The project base URL.*/
	private URL baseUrl;

	/**The catalog of the project.*/
	private ProjectCatalog catalog;

	/**Creates a new <b>ProjectContext</b> instance with specified project base URL and project catalog.*/
	public ProjectContext(URL baseUrl, ProjectCatalog catalog) {
		if (baseUrl == null) throw new IllegalArgumentException("Invalid project base URL.");
		if (catalog == null) throw new IllegalArgumentException("Invalid project catalog.");
		this.baseUrl = baseUrl;
		this.catalog = catalog;
	}

	/**Returns the project catalog.*/
	public ProjectCatalog getCatalog() {
		return catalog;
	}

	/**Returns the project information of the catalog.*/
	public ProjectInfo getCatalogRoot() {
		return catalog.getProjectInfo();
	}

	/**Resolves specified URL reference to an absolute URL within the project.*/
	public URL resolveUrl(String href) throws MalformedURLException {
		// A null or empty href is rejected instead of resolving to the base URL itself.
		if (href == null || href.length() == 0) throw new IllegalArgumentException("Invalid href.");
		URL url;
		try {
			// An href with its own protocol parses as is; any other href throws
			// MalformedURLException and falls through to relative resolution.
			url = new URL(href);
		}
		catch (MalformedURLException ex) {
			// A relative href resolves against baseUrl. For example, "img/a.gif" against a base
			// path ending in "/proj/" gives ".../proj/img/a.gif".
			url = new URL(baseUrl, href);
		}
		return url;
	}
}
