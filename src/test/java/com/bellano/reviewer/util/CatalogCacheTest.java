package com.bellano.reviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final java.io.File previous = TempDirectory.directory;

	/** The folder is deleted after the test: later tests get the directory they had. */
	@After
	public void restoreTempDirectory() {
		TempDirectory.directory = previous;
	}

	@Test
	public void keepsEntriesUntilTheyExpire() throws Exception {
		TempDirectory.directory = tmp.getRoot();
		URL catalog = new URL("http://localhost/p1/Catalog.xml");
		File live = tmp.newFile("live.dwf");
		File expired = tmp.newFile("expired.dwf");

		CatalogCache cache = new CatalogCache();
		cache.lock();
		cache.addEntry(catalog, "abc", "I1", live, new Date(System.currentTimeMillis() + 60000));
		cache.addEntry(catalog, "abc", "I2", expired, new Date(System.currentTimeMillis() - 1));
		cache.unlock();

		cache = new CatalogCache();
		cache.lock();
		Iterator it = cache.getEntries(catalog);
		CatalogCache.CacheEntry entry = (CatalogCache.CacheEntry) it.next();
		assertFalse(it.hasNext());
		assertEquals("abc", entry.getCatalogId());
		assertEquals("I1", entry.getItemId());
		assertEquals(live, entry.getFile());
		assertFalse(expired.exists());
		cache.removeEntries(catalog);
		cache.unlock();

		cache = new CatalogCache();
		cache.lock();
		assertFalse(cache.getEntries(catalog).hasNext());
		assertTrue(live.exists());
		cache.unlock();
	}
}
