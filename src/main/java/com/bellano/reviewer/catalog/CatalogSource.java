package com.bellano.reviewer.catalog;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The entry-to-source map is static and shared by all catalogs. Entries are held weakly, so an
 * entry the catalog drops is collected with its source.
 */
public abstract class CatalogSource {
	private static Map sourceMap = Collections.synchronizedMap(new WeakHashMap());

	protected CatalogSource() {
	}

	static CatalogSource getSource(CatalogElement entry) {
		return sourceMap.containsKey(entry) ? (CatalogSource) sourceMap
				.get(entry) : null;
	}

	static void setSource(CatalogElement entry, CatalogSource source) {
		if (source != null) {
			sourceMap.put(entry, source);
		} else if (sourceMap.containsKey(entry)) {
			sourceMap.remove(entry);
		}
	}

}
