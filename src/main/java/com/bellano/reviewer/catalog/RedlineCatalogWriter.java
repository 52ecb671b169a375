/*
 * Serialises a redline tree holder into a new DOM document: a RedlineCatalog root holds one
 * RedlineTree element. Folders and items are written recursively in child order, using the
 * attributes that RedlineCatalogReader reads back.
 */
package com.bellano.reviewer.catalog;

import java.util.Iterator;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RedlineCatalogWriter {
	private RedlineTreeHolder catalog;
	protected Document document;

	public RedlineCatalogWriter(RedlineTreeHolder catalog) {
		if (catalog == null) {
			throw new IllegalArgumentException(
					"Invalid redline catalog.");
		} else {
			this.catalog = catalog;
			return;
		}
	}

	public Document toDocument() {
		// Each call builds a fresh document and keeps it in the field that the write methods
		// append into, so writeTree must run after the field is set.
		document = new DocumentImpl(null);
		document
				.appendChild(document
						.createElement("RedlineCatalog"));
		writeTree();

		return document;
	}

	private void writeTree() {
		RedlineTree tree = catalog.getRedlineTree();
		Element treeElement = document
				.createElement("RedlineTree");

		// The loop body is empty; each step appends the next child's element in the update clause.
		for (Iterator iterator = tree.childIterator(); iterator.hasNext(); treeElement
				.appendChild(writeElement((RedlineEntry) iterator.next())))
			;

		document.getDocumentElement().appendChild(treeElement);
	}

	private Element writeElement(RedlineEntry entry) {
		if (entry instanceof RedlineFolder) {
			return writeFolder((RedlineFolder) entry);
		} else {
			// Every non-folder entry must be a RedlineItem, or the cast throws.
			return writeItem((RedlineItem) entry);
		}
	}

	private Element writeFolder(RedlineFolder folder) {
		Element folderElement = document
				.createElement("RedlineFolder");
		folderElement.setAttribute("id", folder.getIdentifier());
		folderElement.setAttribute("ownerId", folder.getOwnerId());
		folderElement.setAttribute("title", folder.getTitle());
		// Storing nextSN lets serial numbering resume where it stopped after a reload.
		folderElement.setAttribute("nextSN", Integer.toString(folder.getNextSerialNumber()));
		folderElement.setAttribute("iImage", Integer.toString(folder.getIconIndex()));
		folderElement.setAttribute("iOpenedImage", Integer.toString(folder
				.getOpenedImageIndex()));

		for (Iterator iterator = folder.childIterator(); iterator.hasNext(); folderElement
				.appendChild(writeElement((RedlineEntry) iterator.next())))
			;

		return folderElement;
	}

	private Element writeItem(RedlineItem item) {
		Element itemElement = document
				.createElement("RedlineItem");
		itemElement.setAttribute("id", item.getIdentifier());
		itemElement.setAttribute("title", item.getTitle());
		itemElement.setAttribute("iImage", Integer.toString(item.getIconIndex()));
		itemElement.setAttribute("href", item.getHref());
		itemElement.setAttribute("type", item.getMimeType());
		// Dates are written as whole seconds, dropping milliseconds, so 1,700,999 ms becomes
		// "1700". A null date leaves the attribute out.
		if (item.getCreated() != null) {
			itemElement.setAttribute("created", Long.toString(item
					.getCreated().getTime() / 1000));
		}
		if (item.getLastModified() != null) {
			itemElement.setAttribute("last-modified", Long.toString(item
					.getLastModified().getTime() / 1000));
		}

		return itemElement;
	}
}
