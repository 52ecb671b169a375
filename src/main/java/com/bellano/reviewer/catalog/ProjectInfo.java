package com.bellano.reviewer.catalog;

/**
 * This class holds the project information of a project catalog, read from the
 * <code>&lt;Project&gt;</code>, <code>&lt;Author&gt;</code> and <code>&lt;Set&gt;</code> elements
 * of <code>&lt;ProjectInfo&gt;</code>. A missing element leaves its value null.
 */
public class ProjectInfo {

	/** The project title. */
	private String title;
	/** The author of the project. */
	private String author;
	/** The drawing set of the project. */
	private String set;

	ProjectInfo(String title, String author, String set) {
		this.title = title;
		this.author = author;
		this.set = set;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getSet() {
		return set;
	}

}
