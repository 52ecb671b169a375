/*
 * Points TempDirectory.directory at a temporary folder and checks that PreferenceStore values set
 * under one URL and name are read back by later instances. A later value replaces an earlier one,
 * and a name set under one URL is not visible under another. The second test starts this class's
 * main in a child JVM that sets PassiveFTP under the lock and holds it for a second. The parent's
 * value set after it must then sit alongside the child's value.
 */
package com.bellano.reviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferenceStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final java.io.File previous = TempDirectory.directory;

	/** The folder is deleted after the test: later tests get the directory they had. */
	@After
	public void restoreTempDirectory() {
		TempDirectory.directory = previous;
	}

	@Test
	public void keepsValuesAcrossInstances() throws Exception {
		TempDirectory.directory = tmp.getRoot();
		URL catalog = new URL("http://localhost/p1/Catalog.xml");
		URL codeBase = new URL("http://localhost/reviewer/");

		PreferenceStore store = new PreferenceStore();
		store.lock();
		store.setPreference(catalog, "StartItemId", "I1");
		store.setPreference(codeBase, "PassiveFTP", "true");
		store.unlock();

		// A second instance sets StartItemId again, so the read below must give I2, not I1.
		store = new PreferenceStore();
		store.lock();
		store.setPreference(catalog, "StartItemId", "I2");
		store.unlock();

		store = new PreferenceStore();
		store.lock();
		assertEquals("I2", store.getPreference(catalog, "StartItemId"));
		assertEquals("true", store.getPreference(codeBase, "PassiveFTP"));
		// StartItemId was only set for the catalog URL, so under the code base it reads as null.
		assertNull(store.getPreference(codeBase, "StartItemId"));
		store.unlock();
	}

	@Test
	public void waitsWhileAnotherProcessHoldsTheLock() throws Exception {
		TempDirectory.directory = tmp.getRoot();
		URL catalog = new URL("http://localhost/p1/Catalog.xml");
		Process other = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), getClass().getName(), tmp.getRoot().getPath(),
				catalog.toString()).redirectErrorStream(true).start();
		// Waits until the child holds the lock, so the parent's lock() below has to wait for it.
		assertEquals("locked", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());

		PreferenceStore store = new PreferenceStore();
		store.lock();
		store.setPreference(catalog, "StartItemId", "I1");
		store.unlock();
		assertEquals(0, other.waitFor());

		store = new PreferenceStore();
		store.lock();
		assertEquals("I1", store.getPreference(catalog, "StartItemId"));
		// The child's value survives the parent's later write, because the parent could only read
		// and write after the child had let go of the lock.
		assertEquals("true", store.getPreference(catalog, "PassiveFTP"));
		store.unlock();
	}

	/** The other process: sets a value under the lock and keeps the lock for a second. */
	public static void main(String[] args) throws Exception {
		// args[0] is the parent's temporary root and args[1] the catalog URL, so both processes
		// use one store.
		TempDirectory.directory = new File(args[0]);
		PreferenceStore store = new PreferenceStore();
		store.lock();
		store.setPreference(new URL(args[1]), "PassiveFTP", "true");
		System.out.println("locked");
		Thread.sleep(1000);
		store.unlock();
	}
}
