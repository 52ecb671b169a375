package com.bellano.xml;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * <code>XmlWriter</code> writes DOM documents as XML files.
 */
public class XmlWriter {
	private XmlWriter() {
	}

	/**
	 * Writes a document in UTF-8, with an XML declaration.
	 * 
	 * @param document
	 *            the document
	 * @param out
	 *            the stream to write to; it is left open
	 * @throws IOException
	 *             if the document cannot be written
	 */
	public static void write(Document document, OutputStream out)
			throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();

			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			IOException io = new IOException(e.getMessage());

			io.initCause(e);
			throw io;
		}
	}
}
