package com.bellano.mail;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>MailPart</code> is one body part of a {@link MultipartContent}.
 */
public abstract class MailPart {
   /**
    * Writes the part's headers, an empty line and its encoded body, ending with CRLF.
    * 
    * @param out the stream of the message
    */
   abstract void writeTo(OutputStream out) throws IOException;
}
