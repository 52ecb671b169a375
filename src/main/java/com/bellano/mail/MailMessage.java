package com.bellano.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The <code>MailMessage</code> is an e-mail with a sender, recipients, a subject and a
 * multipart body; its texts are sent in one charset.
 */
public class MailMessage {
   /** The charset of the subject and the names */
   private String charset;

   /** The sender */
   private MailAddress from;

   /** The recipients */
   private MailAddress[] to = new MailAddress[0];

   /** The copy recipients */
   private MailAddress[] cc = new MailAddress[0];

   /** The subject, or null */
   private String subject;

   /** The body */
   private MultipartContent content;

   /**
    * Creates a new message.
    * 
    * @param charset the name of the charset the header texts are encoded in
    */
   public MailMessage(String charset) {
      this.charset = charset;
   }

   /**
    * Sets the sender.
    */
   public void setFrom(MailAddress from) {
      this.from = from;
   }

   /**
    * Sets the recipients.
    */
   public void setTo(MailAddress[] to) {
      this.to = to;
   }

   /**
    * Sets the copy recipients.
    */
   public void setCc(MailAddress[] cc) {
      this.cc = cc;
   }

   /**
    * Sets the subject.
    */
   public void setSubject(String subject) {
      this.subject = subject;
   }

   /**
    * Sets the body.
    */
   public void setContent(MultipartContent content) {
      this.content = content;
   }

   /**
    * Returns the sender.
    */
   MailAddress getFrom() {
      return from;
   }

   /**
    * Returns the To and then the Cc recipients.
    */
   List<MailAddress> getRecipients() {
      List<MailAddress> recipients = new ArrayList<MailAddress>(Arrays.asList(to));
      recipients.addAll(Arrays.asList(cc));
      return recipients;
   }

   /**
    * Writes the message in MIME form, every line ended by CRLF.
    */
   void writeTo(OutputStream out) throws IOException {
      StringBuilder header = new StringBuilder();
      header.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now())).append(MimeEncoding.CRLF);
      header.append("From: ").append(from.toHeader(charset)).append(MimeEncoding.CRLF);
      appendAddresses(header, "To", to);
      appendAddresses(header, "Cc", cc);
      if (subject != null) {
         header.append("Subject: ").append(MimeEncoding.encodeHeader(subject, charset)).append(MimeEncoding.CRLF);
      }
      header.append("MIME-Version: 1.0").append(MimeEncoding.CRLF);
      header.append("Content-Type: ").append(content.getContentType()).append(MimeEncoding.CRLF);
      header.append(MimeEncoding.CRLF);
      MimeEncoding.write(out, header.toString());
      content.writeTo(out);
   }

   /**
    * Appends an address header, one address a line; none when the list is empty.
    */
   private void appendAddresses(StringBuilder header, String name, MailAddress[] addresses) {
      for (int i = 0; i < addresses.length; i++) {
         header.append(i == 0 ? name + ": " : "," + MimeEncoding.CRLF + " ").append(addresses[i].toHeader(charset));
      }
      if (addresses.length > 0) {
         header.append(MimeEncoding.CRLF);
      }
   }
}
