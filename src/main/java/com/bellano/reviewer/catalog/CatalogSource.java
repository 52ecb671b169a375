package com.bellano.reviewer.catalog;

import java.util.Hashtable;

/**
 * The entry-to-source map is static and shared by all catalogs. Entries stay referenced until
 * their source is set to null.
 */
public abstract class CatalogSource {
	private static Hashtable sourceMap = new Hashtable();

	protected CatalogSource() {
	}

	/**
	 * Hashtable rejects null keys, so a null entry throws NullPointerException.
	 */
	static CatalogSource getSource(CatalogEntry2 entry) {
		return sourceMap.containsKey(entry) ? (CatalogSource) sourceMap
				.get(entry) : null;
	}

	static void setSource(CatalogEntry2 entry, CatalogSource source) {
		if (source != null) {
			sourceMap.put(entry, source);
		} else if (sourceMap.containsKey(entry)) {
			sourceMap.remove(entry);
		}
	}

}
