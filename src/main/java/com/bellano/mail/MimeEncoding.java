package com.bellano.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings that MIME messages need: RFC 2047 header words and base64 bodies.
 */
final class MimeEncoding {
   /** Line end of the mail protocols */
   static final String CRLF = "\r\n";

   /** Raw bytes in one base64 body line (76 characters) */
   private static final int LINE_BYTES = 57;

   /** Raw bytes in one encoded word, which then stays within 75 characters */
   private static final int WORD_BYTES = 45;

   private MimeEncoding() {
   }

   /**
    * Returns the text as it can stand in a header: unchanged when it is printable ASCII, else as
    * base64 encoded words in the given charset, folded onto continuation lines.
    */
   static String encodeHeader(String text, String charset) {
      boolean plain = true;
      for (int i = 0; i < text.length() && plain; i++) {
         char c = text.charAt(i);
         plain = c >= 0x20 && c < 0x7f;
      }
      if (plain && !text.contains("=?")) {
         return text;
      }
      StringBuilder result = new StringBuilder();
      int start = 0;
      try {
         while (start < text.length()) {
            // Takes whole code points until the word's bytes are full, so no character is split.
            int end = start;
            byte[] bytes = new byte[0];
            while (end < text.length()) {
               int next = text.offsetByCodePoints(end, 1);
               byte[] more = text.substring(start, next).getBytes(charset);
               if (more.length > WORD_BYTES && end > start) {
                  break;
               }
               bytes = more;
               end = next;
            }
            if (result.length() > 0) {
               result.append(CRLF).append(' ');
            }
            result.append("=?").append(charset).append("?B?")
               .append(Base64.getEncoder().encodeToString(bytes)).append("?=");
            start = end;
         }
      }
      catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException("Unsupported charset: " + charset);
      }
      return result.toString();
   }

   /**
    * Returns the text as a quoted string, as mail headers and IMAP take it.
    */
   static String quote(String text) {
      return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }

   /**
    * Writes the ASCII text to the stream.
    */
   static void write(OutputStream out, String text) throws IOException {
      out.write(text.getBytes(StandardCharsets.US_ASCII));
   }

   /**
    * Writes the stream's bytes base64 encoded, in lines of 76 characters each ended by CRLF.
    */
   static void writeBase64(OutputStream out, InputStream in) throws IOException {
      Base64.Encoder encoder = Base64.getMimeEncoder();
      byte[] chunk;
      // A multiple of the line's bytes, so that only the last chunk ends with a short line.
      while ((chunk = in.readNBytes(LINE_BYTES * 64)).length > 0) {
         out.write(encoder.encode(chunk));
         write(out, CRLF);
      }
   }
}
