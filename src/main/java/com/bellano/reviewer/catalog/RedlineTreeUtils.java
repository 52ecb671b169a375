/*
 * Static helpers that find, create and remove entries in a redline tree. Removal walks the tree
 * depth-first, takes out the first entry with the given identifier, then removes each folder on
 * that path that became empty. removeWithDescendants first gathers the entries tied to an id and
 * then removes them one identifier at a time.
 */
package com.bellano.reviewer.catalog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class RedlineTreeUtils {

	private RedlineTreeUtils() {
	}

	public static RedlineFolder findFolder(RedlineTree tree, String ownerId) {
		if (tree == null) {
			throw new IllegalArgumentException(
					"Invalid redline tree.");
		}
		if (ownerId == null || ownerId.length() == 0) {
			throw new IllegalArgumentException(
					"Invalid redline element owner id.");
		}
		// The tree iterator yields a folder after its contents, so a nested match is returned
		// before an enclosing folder with the same owner id.
		for (Iterator i = tree.treeIterator(); i.hasNext();) {
			RedlineEntry entry = (RedlineEntry) i.next();
			if (entry instanceof RedlineFolder) {
				RedlineFolder folder = (RedlineFolder) entry;
				if (folder.getOwnerId().equals(ownerId))
				{
					return folder;
				}
			}
		}

		return null;
	}
	
	public static RedlineFolder createFolder(RedlineTree tree, String id,
			String title, int icon, int iconOpen, String ownerId) {
		if (tree == null) {
			throw new IllegalArgumentException(
					"Invalid redline tree.");
		}
		// New folders are always top-level and start serial numbering at 1.
		return (tree.addFolder(id, title, icon, iconOpen, ownerId, 1));
	}
	
	public static RedlineItem createItem(RedlineFolder folder, String id, String title,
			int icon, String href, String mimeType, Date created, Date lastModified) {
		if (folder == null) {
			throw new IllegalArgumentException(
					"Invalid redline folder.");
		}
		return (folder.addItem(id, title, icon, href, mimeType, created, lastModified));
	}
	
	/**
	 * Matches entries by identifier and removes only the first match found depth-first.
	 */
	public static boolean removeElement(RedlineTree tree, String redlineId)
	{
		if (tree == null) {
			throw new IllegalArgumentException(
					"Invalid redline tree.");
		}
		if (redlineId == null || redlineId.length() == 0) {
			throw new IllegalArgumentException("Invalid owner id.");
		}
		return (removeFromTree(tree, redlineId));
	}
	
	/**
	 * Returns the collected entries, or null when nothing matched. Each entry is then removed by
	 * its identifier.
	 */
	public static ArrayList removeWithDescendants(RedlineTree tree, String redlineId)
	{
		if (tree == null) {
			throw new IllegalArgumentException(
					"Invalid redline tree.");
		}
		if (redlineId == null || redlineId.length() == 0) {
			throw new IllegalArgumentException("Invalid owner id.");
		}
		// Example: a top-level folder F with owner "a" and items x and y gives [F, x, y] for "a".
		// Removing F by its identifier takes x and y with it, so the later removals of x and y
		// find nothing unless other entries share those identifiers.
		ArrayList descendants = collectDescendants(tree, redlineId);
		if (descendants != null)
		{
			for (Iterator i = descendants.iterator(); i.hasNext();)
			{
				RedlineEntry e = (RedlineEntry) i.next();
				removeFromTree(tree, e.getIdentifier());
			}
		}
		return (descendants);
	}

	private static ArrayList collectDescendants(RedlineTree tree, String subjectId) {
		ArrayList resultList = new ArrayList();
		for (Iterator i = tree.childIterator(); i.hasNext();) {
			RedlineFolder folder = (RedlineFolder) i.next();
			// Only top-level children are scanned, and each is cast to RedlineFolder. A folder
			// matching by identifier contributes its children but not itself, while one whose
			// owner id matches contributes itself too. Each child's identifier is then searched
			// again, pulling in folders owned by that child.
			if (folder.getIdentifier().equals(subjectId) || folder.getOwnerId().equals(subjectId)) {
				if (folder.getOwnerId().equals(subjectId))
				{
					resultList.add(folder);
				}
				for (Iterator j = folder.childIterator(); j.hasNext();)
				{
					RedlineEntry entry = (RedlineEntry) j.next();
					resultList.add(entry);
					ArrayList desc = collectDescendants(tree, entry.getIdentifier());
					if (desc != null)
					{
						resultList.addAll(desc);
					}
				}
			}
		}
		return resultList.size() > 0 ? resultList : null;
	}
	
	private static boolean removeFromTree(RedlineTree tree, String id) {
		for (Iterator i = tree.childIterator(); i.hasNext();) {
			RedlineEntry entry = (RedlineEntry) i.next();
			if (entry.getIdentifier().equals(id)) {
				i.remove();
				return true;
			}
			if (entry instanceof RedlineFolder) {
				RedlineFolder folder = (RedlineFolder) entry;
				// Once the id is removed deeper down, each folder on the way back up is removed if
				// that left it empty. Removing x from A, which holds only B, which holds only x,
				// removes B and then A.
				if (removeFromFolder(folder, id)) {
					if (folder.childCount() == 0) {
						i.remove();
					}
					return true;
				}
			}
		}

		return false;
	}

	private static boolean removeFromFolder(RedlineFolder source, String id) {
		for (Iterator i = source.childIterator(); i.hasNext();) {
			RedlineEntry entry = (RedlineEntry) i.next();
			if (entry.getIdentifier().equals(id)) {
				i.remove();
				return true;
			}
			if (entry instanceof RedlineFolder) {
				RedlineFolder folder = (RedlineFolder) entry;
				if (removeFromFolder(folder, id)) {
					if (folder.childCount() == 0) {
                        i.remove();
                    }
					return true;
				}
			}
		}
		return false;
	}
}
