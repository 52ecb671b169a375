/*
 * Checks that the shared ResourceCache reports whether a file or HTTP URL exists and how long its
 * content is, and that a second probe of the same HTTP URL is answered without another request.
 * Both tests use the one instance from getInstance(), so anything it caches carries over between
 * them.
 */
package com.bellano.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class ResourceCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void probesFileUrls() throws Exception {
		File file = folder.newFile("l1.dwf");
		// 1234 zero bytes, so the expected content length is the file size.
		Files.write(file.toPath(), new byte[1234]);

		ResourceInfo found = ResourceCache.getInstance().getInfo(file.toURI().toURL());
		assertTrue(found.isFound());
		assertEquals(1234, found.getContentLength());
		assertFalse(ResourceCache.getInstance().getInfo(
				new File(folder.getRoot(), "none.dwf").toURI().toURL()).isFound());
	}

	@Test
	public void probesHttpUrlsOnce() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port, and the server listens on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 0), 0);
		// Counts every request and answers 200 only for /doc.gif, 404 for anything else.
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/doc.gif");
			exchange.getResponseHeaders().set("Content-Length", "77");
			// A length of -1 sends no body, so the reported 77 can only come from the
			// Content-Length header set above.
			exchange.sendResponseHeaders(found ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			URL doc = new URL(base + "/doc.gif");

			ResourceInfo info = ResourceCache.getInstance().getInfo(doc);
			assertTrue(info.isFound());
			assertEquals(77, info.getContentLength());
			assertTrue(ResourceCache.getInstance().getInfo(doc).isFound());
			// Only one request arrived for two probes, so the second getInfo was answered from the
			// cache.
			assertEquals(1, requests.get());
			// Probed after the count check so this extra request does not change it.
			assertFalse(ResourceCache.getInstance().getInfo(
					new URL(base + "/none.gif")).isFound());
		} finally {
			server.stop(0);
		}
	}
}
