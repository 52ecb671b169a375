/*
 * Builds an ImageCatalogTree of folders and links from a favorites XML file read with the Xerces
 * DOM parser. parse reads the document and passes it to parseDocument, which requires a Favorites
 * root and dispatches its ImageList and FavoritesTree children. parseFolder and parseLinkItem then
 * walk the tree recursively, adding to the catalog root when the parent is null. The catalog field
 * is shared by these steps: ImageList creates it with an icon strip, while FavoritesTree creates a
 * plain one only if none exists yet, so ImageList must come first for the icons to be attached.
 */
package com.bellano.reviewer.catalog;

import com.bellano.awt.ImageStrip;

import java.net.MalformedURLException;
import java.net.URL;

public class FavoritesCatalogParser {
    private URL catalogUrl;
    /**
     * Null until an ImageList or FavoritesTree element is met; parse never clears it, and
     * parseDocument returns it as it stands, so a document with neither element yields null.
     */
    private ImageCatalogTree catalog;

    public FavoritesCatalogParser(URL catalogUrl) {
        super();

        // A null URL is rejected here rather than failing later inside parse.
        if (catalogUrl == null) {
            throw new IllegalArgumentException("Invalid favorites catalog URL.");
        }

        this.catalogUrl = catalogUrl;
    }

    public ImageCatalogTree parse() throws CatalogException {
        try {
            org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
            parser.parse(catalogUrl.toExternalForm());

            org.w3c.dom.Document doc = parser.getDocument();
            return parseDocument(doc);
        } catch (Exception e) {
            // A CatalogException from parseDocument passes through unchanged; any other failure,
            // such as an unreadable URL or malformed XML, is wrapped with this message.
            if (e instanceof CatalogException) {
                throw (CatalogException) e;
            } else {
                throw new CatalogException("Failed to parse the favorites catalog.", e);
            }
        }
    }

    private ImageCatalogTree parseDocument(org.w3c.dom.Document doc)
            throws CatalogException {
        org.w3c.dom.Element favorites = doc.getDocumentElement();
        if (favorites == null || !favorites.getTagName().equals("Favorites")) {
            throw new CatalogException("The specified XML catalog file is not a valid"
                    + " favorites catalog.");
        }

        org.w3c.dom.NodeList children = favorites.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            if (children.item(i) instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element node = (org.w3c.dom.Element) children.item(i);

                if (node.getTagName().equals("ImageList")) {
                    parseImageList(node);
                } else if (node.getTagName().equals("FavoritesTree")) {
                    parseFavoritesTree(node);
                }
            }
        }

        return catalog;
    }

    private void parseImageList(org.w3c.dom.Element imageList)
            throws CatalogException {
        // A second ImageList, or an ImageList after FavoritesTree, finds catalog already set and
        // fails.
        if (catalog != null) {
            throw new CatalogException("Invalid favorites catalog XML file: duplicated"
                    + " 'ImageList' tag.");
        }

        // getAttribute returns an empty string for an absent attribute, so this length test covers
        // both a missing and an empty src.
        String src = imageList.getAttribute("src");
        if (src.length() == 0) {
            throw new CatalogException("Invalid favorites catalog XML file: missing"
                    + " 'src' attribute in tag 'ImageList'");
        }

        try {
            // src is resolved against the catalog URL, so a relative name points beside the XML
            // file; a malformed URL falls back to a catalog without icons.
            catalog = new ImageCatalogTree(ImageStrip.fromUrl(new URL(catalogUrl, src)));
        } catch (MalformedURLException e) {
            catalog = new ImageCatalogTree();
        }
    }

    private void parseFavoritesTree(org.w3c.dom.Element favoritesTree)
            throws CatalogException {
        if (catalog == null) {
            catalog = new ImageCatalogTree();
        }

        org.w3c.dom.NodeList children = favoritesTree.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            if (children.item(i) instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element node = (org.w3c.dom.Element) children.item(i);

                if (node.getTagName().equals("Folder")) {
                    parseFolder(node, null);
                } else if (node.getTagName().equals("LinkItem")) {
                    parseLinkItem(node, null);
                }
            }
        }
    }

    private void parseFolder(org.w3c.dom.Element folder, Folder parent) {
        org.w3c.dom.NodeList children = folder.getChildNodes();
        // Any child node counts here, text included, so only a folder with no children at all is
        // dropped.
        if (children.getLength() <= 0) {
            // ignore empty folders
            return;
        }

        String title = folder.getAttribute("title");
        if (title.length() == 0) {
            // ignore folders without title
            return;
        }

        int nIndex = 0;
        int nOpenIndex = 0;

        String iImage = folder.getAttribute("iImage");
        if (iImage.length() > 0) {
            nIndex = parseIntOrZero(iImage);
        }

        String iOpenedImage = folder.getAttribute("iOpenedImage");
        if (iOpenedImage.length() > 0) {
            nOpenIndex = parseIntOrZero(iOpenedImage);
        }

        Folder newFolder;
        if (parent == null) {
            newFolder = catalog.addFolder("LinkFolder", title, nIndex,
                    nOpenIndex);
        } else {
            newFolder = parent.addFolder("LinkFolder", title, nIndex, nOpenIndex);
        }

        // Children are parsed only after newFolder exists, so nested folders and links attach to
        // it, and recursion depth follows the XML nesting.
        for (int i = 0; i < children.getLength(); ++i) {
            if (children.item(i) instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element node = (org.w3c.dom.Element) children.item(i);

                if (node.getTagName().equals("Folder")) {
                    parseFolder(node, newFolder);
                } else if (node.getTagName().equals("LinkItem")) {
                    parseLinkItem(node, newFolder);
                }
            }
        }
    }

    private void parseLinkItem(org.w3c.dom.Element linkItem, Folder parent) {
        String id = linkItem.getAttribute("id");
        if (id.length() == 0) {
            // Every link without an id gets the same identifier F.
            id = "F";
        }

        String title = linkItem.getAttribute("title");
        if (title.length() == 0) {
            // ignore linkItems without title
            return;
        }

        // A missing or non-numeric iImage gives icon index 0.
        int iIndex = parseIntOrZero(linkItem.getAttribute("iImage"));

        String url = linkItem.getAttribute("href");
        if (url.length() == 0) {
            // ignore linkItems without URL
            return;
        }

        String target = linkItem.getAttribute("targetframe");

        // A null parent means the item sits directly under FavoritesTree and goes to the catalog
        // root; a targetframe attribute selects the variant that records the target.
        if (parent == null) {
            if (target.length() == 0) {
                catalog.addLink(id, title, iIndex, url);
            } else {
                catalog.addLinkWithTarget(id, title, iIndex, url, target);
            }
        } else {
            if (target.length() == 0) {
                parent.addLink(id, title, iIndex, url);
            } else {
                parent.addLinkWithTarget(id, title, iIndex, url, target);
            }
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text: "7" gives 7, "x7" gives 0.
     */
    static int parseIntOrZero(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
