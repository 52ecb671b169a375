package com.bellano.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>FilePart</code> is a file sent as an attachment, base64 encoded.
 */
public class FilePart extends MailPart {
   /** The file, read when the message is sent */
   private File file;

   /** The file name the recipient sees */
   private String name;

   /** The charset the name is encoded in */
   private String charset;

   /**
    * Creates a new attachment.
    * 
    * @param file the file to attach
    * @param name the file name the recipient sees
    * @param charset the name of the charset the file name is encoded in
    */
   public FilePart(File file, String name, String charset) {
      this.file = file;
      this.name = name;
      this.charset = charset;
   }

   void writeTo(OutputStream out) throws IOException {
      String quotedName = MimeEncoding.quote(MimeEncoding.encodeHeader(name, charset));
      MimeEncoding.write(out, "Content-Type: application/octet-stream; name=" + quotedName + MimeEncoding.CRLF
         + "Content-Transfer-Encoding: base64" + MimeEncoding.CRLF
         + "Content-Disposition: attachment; filename=" + quotedName + MimeEncoding.CRLF + MimeEncoding.CRLF);
      try (InputStream in = new FileInputStream(file)) {
         MimeEncoding.writeBase64(out, in);
      }
   }
}
