/*
 * Loads a redline catalog from a URL into a RedlineTree. The XML is parsed into a DOM, the root
 * must be RedlineCatalog, and every RedlineTree child is walked recursively, adding folders and
 * items through the tree or through their parent folder. The tree is created once per reader, so
 * each load call adds into that same tree and wraps it in a new RedlineTreeHolder. Elements
 * missing a required attribute are skipped without error, and any exception during load surfaces
 * as a CatalogException.
 */
package com.bellano.reviewer.catalog;

import java.net.URL;
import java.util.Date;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RedlineCatalogReader {
	private URL url;
	private RedlineTree tree;

	public RedlineCatalogReader(URL url) {
		this.tree = new RedlineTree();
		if (url == null) {
			throw new IllegalArgumentException(
					"Invalid redline catalog URL.");
		}
		this.url = url;
	}

	public RedlineTreeHolder load() throws CatalogException {
		try {
			DOMParser parser = new DOMParser();
			// external entities are not resolved while reading the catalog
			try {
				parser.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				parser.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (SAXException ignored) {
				// the parser cannot switch these features off
			}
			// Parses from the URL's string form; network or I/O errors land in the catch below.
			parser.parse(url
					.toExternalForm());
			Document document = parser.getDocument();
			return parseDocument(document);
		} catch (Exception e) {
			// A CatalogException from parseDocument passes through unchanged. Anything else,
			// including an IllegalArgumentException from an entry constructor, is wrapped with the
			// original as its cause.
			throw e instanceof CatalogException ? (CatalogException) e
					: new CatalogException(
							"Failed to parse the redline catalog.", e);
		}
	}

	private RedlineTreeHolder parseDocument(Document document)
			throws CatalogException {
		try {
			Element catalogElement = document.getDocumentElement();
			if (catalogElement == null
					|| !catalogElement.getTagName().equals(
							"RedlineCatalog")) {
				throw new CatalogException(
						"The specified XML catalog file is not a valid redline catalog.");
			}
			// Several RedlineTree elements all add into the one tree; other tag names are ignored.
			NodeList children = catalogElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node childNode = children.item(i);
				// Text and whitespace nodes are skipped.
				if (childNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element childElement = (Element) childNode;
				if (childElement.getTagName().equals(
						"RedlineTree")) {
					parseTree(childElement);
				}
			}

			return new RedlineTreeHolder(tree);
		} catch (DOMException e) {
			// The DOMException is not kept as the cause here.
			throw new CatalogException(
					"Failed to parse the specified redline catalog XML file.");
		}
	}

	private void parseTree(Element treeElement) {
		NodeList children = treeElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElement = (Element) childNode;
			if (childElement.getTagName().equals(
					"RedlineFolder")) {
				parseFolder(childElement, null);
			} else if (childElement.getTagName().equals(
					"RedlineItem")) {
				parseItem(childElement, null);
			}
		}
	}

	private void parseFolder(Element element, RedlineFolder parent) {
		NodeList children = element.getChildNodes();

		// An element with no child nodes at all is dropped: a self-closing RedlineFolder is
		// skipped, while one holding only whitespace text is kept.
		if (children.getLength() == 0)
		    return;

		RedlineFolder folder = null;
		String id = null;
		String ownerId = null;
		String title = null;
		String value = "";
		int imageIndex = 0;
		int openedImageIndex = 0;
		// Used when nextSN is absent, and matches the smallest value RedlineFolder accepts.
		int nextSN = 1;
		// getAttribute yields an empty string for an absent attribute. Any required attribute that
		// is missing or empty ends the method and drops the folder together with its whole
		// subtree.
		id = element.getAttribute("id");
		if (id.length() == 0) {
	            return;
		}
		ownerId = element.getAttribute("ownerId");
		if (ownerId.length() == 0) {
		    return;
		}
		title = element.getAttribute(
				"title");
		if (title.length() == 0) {
		    return;
		}
		value = element
				.getAttribute("nextSN");
		if (value.length() > 0) {
			nextSN = ProjectCatalogParser
					.parseIntOrZero(value);
		}
		value = element
				.getAttribute("iImage");
		if (value.length() > 0) {
			imageIndex = ProjectCatalogParser
					.parseIntOrZero(value);
		}
		value = element
				.getAttribute("iOpenedImage");
		if (value.length() > 0) {
			openedImageIndex = ProjectCatalogParser
					.parseIntOrZero(value);
		}
		// A null parent means a top-level folder of the tree.
		if (parent == null) {
			folder = tree.addFolder(id, title, imageIndex,
					openedImageIndex, ownerId, nextSN);
		} else {
			folder = parent.addFolder(id, title, imageIndex,
					openedImageIndex, ownerId, nextSN);
		}

		// Recurses only after the folder exists, so its children attach to it in document order.
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElement = (Element) childNode;
			if (childElement.getTagName().equals(
					"RedlineFolder")) {
				parseFolder(childElement, folder);
			} else if (childElement.getTagName().equals(
					"RedlineItem")) {
				parseItem(childElement, folder);
			}
		}

	}

	private void parseItem(Element element, RedlineFolder parent) {
		String id = "";
		String title = "";
		String href = "";
		String mimeType = "";
		String value = "";
		int imageIndex = 0;
		Date created = null;
		Date lastModified = null;

		// id, title, href and type are required; if any of them is empty, the item is skipped.
		id = element.getAttribute("id");
		if (id.length() == 0) {
		    return;
		}
		title = element.getAttribute("title");
		if (title.length() == 0) {
		    return;
		}
		href = element.getAttribute("href");
		if (href.length() == 0) {
		    return;
		}
		mimeType = element.getAttribute("type");
		if (mimeType.length() == 0) {
		    return;
		}
		value = element.getAttribute("iImage");
		if (value.length() > 0) {
			imageIndex = ProjectCatalogParser.parseIntOrZero(value);
		}
		value = element.getAttribute("created");
		if (value.length() > 0) {
			// The attribute holds seconds, which are multiplied by 1000 for milliseconds, so
			// "1700" becomes 1,700,000 ms.
			created = new Date(ProjectCatalogParser.parseLongOrZero(value) * 1000L);
		}
		value = element.getAttribute("last-modified");
		if (value.length() > 0) {
			lastModified = new Date(ProjectCatalogParser.parseLongOrZero(value) * 1000L);
		}
		// An absent created or last-modified attribute leaves a null date, which the RedlineItem
		// constructor rejects by throwing.
		if (parent == null) {
			tree.addItem(id, title, imageIndex, href, mimeType, created,
					lastModified);
		} else {
			parent.addItem(id, title, imageIndex, href, mimeType, created,
					lastModified);
		}
	}
}
