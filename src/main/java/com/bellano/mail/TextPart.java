package com.bellano.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>TextPart</code> is a plain text body part in a given charset.
 */
public class TextPart extends MailPart {
   /** The text */
   private String text;

   /** The charset the text is sent in */
   private String charset;

   /**
    * Creates a new text part.
    * 
    * @param text the text
    * @param charset the name of the charset the text is sent in
    */
   public TextPart(String text, String charset) {
      this.text = text;
      this.charset = charset;
   }

   void writeTo(OutputStream out) throws IOException {
      MimeEncoding.write(out, "Content-Type: text/plain; charset=" + charset + MimeEncoding.CRLF
         + "Content-Transfer-Encoding: base64" + MimeEncoding.CRLF + MimeEncoding.CRLF);
      MimeEncoding.writeBase64(out, new ByteArrayInputStream(text.getBytes(charset)));
   }
}
