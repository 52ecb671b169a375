package com.bellano.reviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

		store = new PreferenceStore();
		store.lock();
		store.setPreference(catalog, "StartItemId", "I2");
		store.unlock();

		store = new PreferenceStore();
		store.lock();
		assertEquals("I2", store.getPreference(catalog, "StartItemId"));
		assertEquals("true", store.getPreference(codeBase, "PassiveFTP"));
		assertNull(store.getPreference(codeBase, "StartItemId"));
		store.unlock();
	}
}
