package com.bellano.reviewer;

import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**Printable document that has a title, a version and properties, and can be written to a file.
 */
public interface ReportDocument extends Printable {

	/**Returns the title of the document.*/
	public String getTitle();

	/**Returns the version of the document.*/
	public String getVersion();

	/**Returns the properties of the document as a <b>Properties</b> object.*/
	public Properties getProperties();

	/**Writes the document into a physical file with the specified properties.*/
	public void writeTo(File file, Properties props) throws IOException;
}
