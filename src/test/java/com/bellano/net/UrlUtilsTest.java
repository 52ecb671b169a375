/*
 * Checks that a file name is taken from the last path segment with any query dropped, and that a
 * URL's content is copied to a file, with false returned when the source is missing.
 */
package com.bellano.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UrlUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileNameIsLastSegmentWithoutQuery() throws Exception {
		assertEquals("l1.dwf", UrlUtils.fileNameOf("dwf/l1.dwf?v=2"));
		assertEquals("a b.gif", UrlUtils.fileNameOf("a b.gif"));
		// The query holds a '/', so the name must be cut at '?' first; otherwise "y" would be
		// taken as the last segment.
		assertEquals("t.mov", UrlUtils.fileNameOf(new URL("http://h/m/t.mov?x=/y")));
	}

	@Test
	public void copiesUrlToFile() throws Exception {
		File source = folder.newFile("source.dwf");
		byte[] content = "(DWF V00.55)".getBytes("US-ASCII");
		Files.write(source.toPath(), content);
		File target = new File(folder.getRoot(), "copy.dwf");

		assertTrue(UrlUtils.copyToFile(source.toURI().toURL(), target));
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		// The target already exists from the copy above; a missing source gives false rather than
		// an exception.
		assertFalse(UrlUtils.copyToFile(new File(folder.getRoot(), "none.dwf")
				.toURI().toURL(), target));
	}
}
