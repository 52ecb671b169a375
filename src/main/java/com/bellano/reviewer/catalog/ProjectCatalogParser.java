package com.bellano.reviewer.catalog;

import com.bellano.awt.ImageStrip;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Project catalog parsing service.
 */
public class ProjectCatalogParser {

	/** The URL specifying the location of the catalog data. */
	private URL catalogUrl;
	/** The image list containing the images used in the tree. */
	private ImageStrip imageList;
	/** The project data tree. */
	private ProjectTree projectTree;
	/** The object representing the project data. */
	private ProjectInfo projectInfo;
	/** The object representing the project's location. */
	private ProjectLocation projectLocation;

	/**
	 * Initializes a new instance of the <code>ProjectCatalogParser</code> class.
	 * 
	 * @param catalogUrl A URL specifying the location of the project catalog XML file.
	 * 
	 * @throws IllegalArgumentException if <code>catalogUrl</code> is <code>null</code>
	 */
	public ProjectCatalogParser(URL catalogUrl) {
		if (catalogUrl == null) {
			throw new IllegalArgumentException("Invalid project catalog URL.");
		} else {
			this.catalogUrl = catalogUrl;
		}
	}

	/**
	 * Retrieves, parses and builds up an object representation of the project catalog file.
	 * 
	 * @return the object form of the specified project catalog file.
	 * 
	 * @throws CatalogException If the catalog data cannot be parsed.
	 */
	public ProjectCatalog parse() throws CatalogException {
		// With external entities and the external DTD turned off, parsing fetches nothing beyond
		// the catalog URL itself.
		try {
			DOMParser p = new DOMParser();
			p.setFeature("http://xml.org/sax/features/external-general-entities", false);
			p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			p.parse(catalogUrl.toExternalForm());
			return parseCatalogDocument(p.getDocument());
		} catch (Exception x) {
			// Any other exception, including IllegalArgumentException from the catalog object
			// constructors, is wrapped in a CatalogException.
			if (x instanceof CatalogException) {
				throw (CatalogException) x;
			} else {
				throw new CatalogException("Failed to parse the project catalog.", x);
			}
		}
	}

	/**
	 * Parses a DOM representation of an XML file.
	 * 
	 * @param document The <code>Document</code> object to parse.
	 * 
	 * @return the parsed object
	 */
	private ProjectCatalog parseCatalogDocument(Document document) throws CatalogException {
		try {
			Element root = document.getDocumentElement();
			// Each failed check falls through to the CatalogException thrown below.
			// getElementsByTagName counts descendants at any depth, so a second ImageList nested
			// anywhere also rejects the file.
			if (root == null) {
			}
			else if (!root.getTagName().equals("ProjectCatalog"))
				;
			else if (root.getElementsByTagName("ImageList").getLength() > 1)
				;
			else if (root.getElementsByTagName("ProjectInfo").getLength() > 1)
				;
			else if (root.getElementsByTagName("ProjectTree").getLength() > 1)
				;
			else {
				// Only direct children of the root are read. A repeated ProjectLocation overwrites
				// the earlier one.
				NodeList children = root.getChildNodes();
				for (int i = 0; i < children.getLength(); ++i) {
					Node child = children.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) child;
						if (childElement.getTagName().equals("ImageList")) {
							parseImageList(childElement);
						} else if (childElement.getTagName().equals("ProjectInfo")) {
							parseProjectInfo(childElement);
						} else if (childElement.getTagName().equals("ProjectLocation")) {
							parseProjectLocation(childElement);
						} else if (childElement.getTagName().equals("ProjectTree")) {
							parseProjectTree(childElement);
						}
					}
				}
				// ProjectInfo, ProjectLocation and ProjectTree must each have produced an object,
				// since the constructor rejects null.
				return new ProjectCatalog(catalogUrl, projectInfo, projectLocation, projectTree);
			}
			throw new CatalogException("The specified XML catalog file is not a valid project catalog.");
		} catch (DOMException x) {
			throw new CatalogException("Failed to parse the specified project catalog XML file.");
		}
	}

	/**
	 * Parses the information on the image list used in the navigation tree.
	 * 
	 * @param element The <code>Element</code> object of the <code>&lt;ImageList&gt;</code> tag.
	 */
	private void parseImageList(Element element) throws CatalogException {
		// getAttribute returns an empty string for a missing attribute. A relative src resolves
		// against the catalog URL, so "img/icons.gif" is looked up next to the catalog file.
		String src = element.getAttribute("src");
		if (src.length() == 0) {
			throw new CatalogException("Missing attribute 'src' in element 'ImageList'");
		} else {
			try {
				imageList = ImageStrip.fromUrl(new URL(catalogUrl, src));
			} catch (MalformedURLException _ex) {
			}
		}
	}

	/**
	 * Parses the project metadata.
	 * 
	 * @param element The <code>Element</code> object of the <code>&lt;ProjectInfo&gt;</code> tag.
	 */
	private void parseProjectInfo(Element element) throws CatalogException {
		// A missing child element leaves its value null, and a repeated one overwrites the earlier
		// value.
		String title = null;
		String author = null;
		String set = null;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) children.item(i);
				if (childElement.getTagName().equals("Project")) {
					title = getElementText(childElement);
				} else if (childElement.getTagName().equals("Author")) {
					author = getElementText(childElement);
				} else if (childElement.getTagName().equals("Set")) {
					set = getElementText(childElement);
				}
			}
		}
		projectInfo = new ProjectInfo(title, author, set);
	}

	private void parseProjectLocation(Element element) throws CatalogException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) children.item(i);
				if (childElement.getTagName().equals("FileSystem")) {
					// A FileSystem location needs a path. When both location elements appear, the
					// later one wins.
					if (childElement.getAttribute("path").length() > 0) {
						projectLocation = new ProjectLocation(childElement.getAttribute("path"));
					}
				} else if (childElement.getTagName().equals("FTPServer")) {
					String host = childElement.getAttribute("host");
					String account = childElement.getAttribute("account");
					String path = childElement.getAttribute("path");
					// -1 means no port attribute was given. An unparsable port becomes 0 and is
					// still set.
					int port = -1;
					if (childElement.getAttribute("port").length() > 0) {
						port = parseIntOrZero(childElement.getAttribute("port"));
					}
					// All three attributes must be present; otherwise the FTPServer element is
					// ignored.
					if (host.length() > 0 && account.length() > 0 && path.length() > 0) {
						projectLocation = new ProjectLocation(host, account, path);
						if (port != -1) {
							projectLocation.setPort(port);
						}
					}
				}
			}
		}
	}

	/**
	 * Parses the project navigation tree.
	 * 
	 * @param element The <code>Element</code> object of the <code>&lt;ProjectTree&gt;</code> tag.
	 */
	private void parseProjectTree(Element element) throws CatalogException {
		NodeList children;
		// Whitespace text nodes count as children, so only a ProjectTree with no child nodes at
		// all is rejected.
		if ((children = element.getChildNodes()).getLength() == 0) {
			throw new CatalogException("Invalid project catalog: 'ProjectTree' is empty.");
		}
		// The image list is used only if ImageList came before ProjectTree in the document.
		if (imageList != null) {
			projectTree = new ProjectTree(imageList);
		} else {
			projectTree = new ProjectTree();
		}
		for (int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) child;
				if (childElement.getTagName().equals("Folder")) {
					parseFolder(childElement, null);
				} else if (childElement.getTagName().equals("Item")) {
					parseItem(childElement, null);
				}
			}
		}
	}

	/**
	 * Parses a folder.
	 * 
	 * @param element The <code>Element</code> object of the <code>&lt;Folder&gt;</code> tag.
	 * @param parent  The object representing the parent folder, or null if the parent is the tree.
	 */
	private void parseFolder(Element element, CatalogFolder parent) throws CatalogException {
		NodeList children;
		// A folder with no child nodes, or without an id or title, is skipped silently along with
		// everything inside it.
		if ((children = element.getChildNodes()).getLength() == 0) {
			return;
		}
		int imageIndex = 0;
		int openedIndex = 0;
		String id;
		if ((id = element.getAttribute("id")).length() == 0) {
			return;
		}
		String title;
		if ((title = element.getAttribute("title")).length() == 0) {
			return;
		}
		String value;
		// A non-numeric index becomes 0, while a negative one makes the folder constructor throw.
		if ((value = element.getAttribute("iImage")).length() > 0) {
			imageIndex = parseIntOrZero(value);
		}
		if ((value = element.getAttribute("iOpenedImage")).length() > 0) {
			openedIndex = parseIntOrZero(value);
		}
		CatalogFolder folder;
		if (parent == null) {
			folder = projectTree.addFolder(id, title, imageIndex, openedIndex);
		} else {
			folder = parent.addFolder(id, title, imageIndex, openedIndex);
		}
		for (int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) child;
				if (childElement.getTagName().equals("Folder")) {
					parseFolder(childElement, folder);
				} else if (childElement.getTagName().equals("Item")) {
					parseItem(childElement, folder);
				}
			}
		}
	}

	/**
	 * Parses a content item.
	 * 
	 * @param element The <code>Element</code> object of the <code>&lt;Item&gt;</code> tag.
	 * @param parent  The object representing the parent folder, or null if the parent is the tree.
	 */
	private void parseItem(Element element, CatalogFolder parent) throws CatalogException {
		// Items missing an id, title, href or type are skipped without error.
		int imageIndex = 0;
		Date created = null;
		Date lastModified = null;
		String id;
		if ((id = element.getAttribute("id")).length() == 0) {
			return;
		}
		String title;
		if ((title = element.getAttribute("title")).length() == 0) {
			return;
		}
		String href;
		if ((href = element.getAttribute("href")).length() == 0) {
			return;
		}
		String mimeType;
		if ((mimeType = element.getAttribute("type")).length() == 0) {
			return;
		}
		String value;
		if ((value = element.getAttribute("iImage")).length() > 0) {
			imageIndex = parseIntOrZero(value);
		}
		if ((value = element.getAttribute("created")).length() > 0) {
			// Values are in seconds, so created="1200" gives 1,200,000 ms, and an unparsable value
			// gives time 0. Without the attribute the date stays null and the ContentItem
			// constructor throws.
			created = new Date(parseLongOrZero(value) * 1_000);
		}
		if ((value = element.getAttribute("last-modified")).length() > 0) {
			lastModified = new Date(parseLongOrZero(value) * 1_000);
		}
		ContentItem contentItem = null;
		String width;
		String height;
		// Height is read only when width is present, and both are needed for a movie item.
		if ((width = element.getAttribute("width")).length() > 0 && (height = element.getAttribute("height")).length() > 0) {
			if (parent == null) {
				contentItem = projectTree.addMovie(id, title, imageIndex, href, mimeType, created, lastModified, parseIntOrZero(width), parseIntOrZero(height));
			} else {
				contentItem = parent.addMovie(id, title, imageIndex, href, mimeType, created, lastModified, parseIntOrZero(width), parseIntOrZero(height));
			}
		} else if (parent == null) {
			contentItem = projectTree.addItem(id, title, imageIndex, href, mimeType, created, lastModified);
		} else {
			contentItem = parent.addItem(id, title, imageIndex, href, mimeType, created, lastModified);
		}
		String initialItem;
		// Matches "yes" in any letter case; any other value leaves the flag false.
		if ((initialItem = element.getAttribute("initial")).length() > 0 && initialItem.equalsIgnoreCase("yes")) {
			contentItem.setInitial(true);
		}
	}

	/**
	 * "42" gives 42, while "abc" or a value beyond the int range gives 0.
	 */
	static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException _ex) {
			return 0;
		}
	}

	static long parseLongOrZero(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException _ex) {
			return 0L;
		}
	}

	/**
	 * Only direct child nodes are read. The result is an empty string when none of them match.
	 */
	static String getElementText(Element element) {
		NodeList children = element.getChildNodes();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < children.getLength(); ++i) {
			Node child;
			if ((child = children.item(i)) instanceof org.w3c.dom.Text) {
				buffer.append(child.getNodeValue());
			} else if (child instanceof org.w3c.dom.CDATASection) {
				buffer.append(child.getNodeValue());
			}
		}
		return buffer.toString();
	}

}
