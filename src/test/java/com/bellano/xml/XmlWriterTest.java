/*
 * Builds a small DOM whose attribute holds non-ASCII letters and XML special characters, writes it
 * with XmlWriter, and checks both the UTF-8 declaration and that parsing the bytes back gives the
 * same attribute.
 */
package com.bellano.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlWriterTest {
	@Test
	public void writtenDocumentParsesBack() throws Exception {
		Document document = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		Element root = document.createElement("RedlineCatalog");
		Element folder = document.createElement("RedlineFolder");
		// The non-ASCII letters test the UTF-8 encoding; the <, & and quotes must be escaped
		// inside the attribute or the output would not parse back.
		folder.setAttribute("title", "Redlines: Gr\u00fcnfl\u00e4che <1> & \"2\"");
		root.appendChild(folder);
		document.appendChild(root);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlWriter.write(document, out);

		assertTrue(out.toString("UTF-8").startsWith(
				"<?xml version=\"1.0\" encoding=\"UTF-8\""));
		Document read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Redlines: Gr\u00fcnfl\u00e4che <1> & \"2\"",
				((Element) read.getDocumentElement().getFirstChild())
						.getAttribute("title"));
	}
}
