/*
 * Points TempDirectory.directory at a temporary folder and checks that CatalogCache entries
 * written by one instance are seen by a later one. Expired entries are expected to vanish on read
 * along with their files, while removing entries leaves the files. The second test starts this
 * class's main in a child JVM with the same classpath. The child adds entry I2 under the lock and
 * holds it for a second, so the parent's lock() has to wait for it.
 */
package com.bellano.reviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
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

	/**
	 * Captured when JUnit builds the test instance, before any test changes the directory. JUnit
	 * builds a new instance for each test.
	 */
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
		// Expires 1 ms in the past, while I1 expires a minute ahead, so only I1 should survive the
		// next read.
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
		// Reading the entries has removed the expired entry's file as well.
		assertFalse(expired.exists());
		// Removes the catalog's entries; the assertion further down expects the live file to stay
		// on disk.
		cache.removeEntries(catalog);
		cache.unlock();

		cache = new CatalogCache();
		cache.lock();
		assertFalse(cache.getEntries(catalog).hasNext());
		assertTrue(live.exists());
		cache.unlock();
	}

	@Test
	public void waitsWhileAnotherProcessHoldsTheLock() throws Exception {
		TempDirectory.directory = tmp.getRoot();
		URL catalog = new URL("http://localhost/p1/Catalog.xml");
		Process other = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), getClass().getName(), tmp.getRoot().getPath(),
				catalog.toString()).redirectErrorStream(true).start();
		// Reading "locked" means the child already holds the lock, so the lock() below has to wait
		// until it is released.
		assertEquals("locked", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());

		CatalogCache cache = new CatalogCache();
		cache.lock();
		cache.addEntry(catalog, "abc", "I1", tmp.newFile("I1.dwf"), new Date(System.currentTimeMillis() + 60000));
		cache.unlock();
		assertEquals(0, other.waitFor());

		cache = new CatalogCache();
		cache.lock();
		Iterator it = cache.getEntries(catalog);
		// The child's I2 comes before the parent's I1, because the parent could only add its entry
		// after the child had let go of the lock.
		assertEquals("I2", ((CatalogCache.CacheEntry) it.next()).getItemId());
		assertEquals("I1", ((CatalogCache.CacheEntry) it.next()).getItemId());
		cache.unlock();
	}

	/** The other process: adds an entry under the lock and keeps the lock for a second. */
	public static void main(String[] args) throws Exception {
		// args[0] is the parent's temporary root and args[1] the catalog URL, so both processes
		// share one cache.
		TempDirectory.directory = new File(args[0]);
		CatalogCache cache = new CatalogCache();
		cache.lock();
		cache.addEntry(new URL(args[1]), "abc", "I2", new File(args[0], "I2.dwf"),
				new Date(System.currentTimeMillis() + 60000));
		System.out.println("locked");
		Thread.sleep(1000);
		cache.unlock();
	}
}
