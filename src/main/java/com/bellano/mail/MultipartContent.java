package com.bellano.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The <code>MultipartContent</code> is the body of a <code>multipart/mixed</code> message.
 */
public class MultipartContent {
   /** The parts, in the order they are sent */
   private List<MailPart> parts = new ArrayList<MailPart>();

   /** The line between parts; base64 bodies cannot hold it */
   private String boundary = "=_Part_" + UUID.randomUUID();

   /**
    * Adds a part after those added before.
    * 
    * @param part the part
    */
   public void addPart(MailPart part) {
      parts.add(part);
   }

   /**
    * Returns the value of the message's Content-Type header.
    */
   String getContentType() {
      return "multipart/mixed; boundary=\"" + boundary + "\"";
   }

   /**
    * Writes the parts, each after a boundary line, and the closing boundary.
    */
   void writeTo(OutputStream out) throws IOException {
      for (MailPart part : parts) {
         MimeEncoding.write(out, "--" + boundary + MimeEncoding.CRLF);
         part.writeTo(out);
      }
      MimeEncoding.write(out, "--" + boundary + "--" + MimeEncoding.CRLF);
   }
}
