package com.bellano.reviewer.catalog;

import com.bellano.net.UrlUtils;

import java.net.URL;

/**
 * This class represents a project catalog, the entire navigable structure of a project together
 * with information about the project itself and its location.
 */
public class ProjectCatalog {

	/** The URL encapsulating the location of the catalog file. */
	private URL url;
	/** The identifier computed from the catalog's location. */
	private String catalogId;
	/** The object representing the project information. */
	private ProjectInfo projectInfo;
	/** The object representing the project's location. */
	private ProjectLocation projectLocation;
	/** The project navigation tree. */
	private ProjectTree projectTree;

	/**
	 * All four arguments are required, which is how the parser rejects catalogs missing a section.
	 */
	ProjectCatalog(URL url, ProjectInfo projectInfo, ProjectLocation projectLocation, ProjectTree projectTree) {
		if (url == null) {
			throw new IllegalArgumentException("Invalid project catalog URL.");
		}
		if (projectInfo == null) {
			throw new IllegalArgumentException("Invalid project info.");
		}
		if (projectLocation == null) {
			throw new IllegalArgumentException("Invalid project location.");
		}
		if (projectTree == null) {
			throw new IllegalArgumentException("Invalid project tree.");
		}
		this.url = url;
		// Computed once at construction from the URL.
		this.catalogId = UrlUtils.md5Of(url);
		this.projectInfo = projectInfo;
		this.projectLocation = projectLocation;
		this.projectTree = projectTree;
	}

	public URL getUrl() {
		return url;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public ProjectInfo getProjectInfo() {
		return projectInfo;
	}

	public ProjectLocation getProjectLocation() {
		return projectLocation;
	}

	public ProjectTree getProjectTree() {
		return projectTree;
	}

}
