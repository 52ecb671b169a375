package com.bellano.mail;

import com.bellano.util.MessageBundle;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The <code>SmtpClient</code> sends messages to an SMTP server. Interrupting the sending thread
 * closes the connection and ends the current call with a <code>MailException</code>.
 */
public class SmtpClient extends MailConnection {
   /** The server's host */
   private String host;

   /** The server's port */
   private int port;

   /** The messages shown for failures */
   private MessageBundle resources;

   /** The lines of the last reply, without their codes */
   private List<String> reply = new ArrayList<String>();

   /** The AUTH mechanisms the server announced, upper case, each after a space */
   private String mechanisms = "";

   /**
    * Creates a new client for an SMTP server; nothing is connected before {@link #login}.
    * 
    * @param host the server's host
    * @param port the server's port
    */
   public SmtpClient(String host, int port) {
      this.host = host;
      this.port = port;
   }

   /**
    * Sets the bundle the failure messages come from.
    * 
    * @param resources the bundle
    */
   public void setResources(MessageBundle resources) {
      this.resources = resources;
   }

   /**
    * Connects and greets the server with EHLO, or HELO where EHLO is refused. With a user name, it
    * then logs in by AUTH PLAIN or AUTH LOGIN when the server announced AUTH.
    * 
    * @param user the user name, or null to send without logging in
    * @param password the password
    * @throws LoginFailedException if the server refuses the user name or password
    * @throws MailException if the server cannot be reached or gives another reply than expected
    */
   public void login(String user, String password) throws MailException {
      try {
         try {
            open(host, port);
         }
         catch (IOException e) {
            throw failure(e, "ERR-SM-0", host + ":" + port);
         }
         expect(readReply(), 220);
         writeLine("EHLO " + getLocalName());
         if (readReply() == 250) {
            for (String line : reply) {
               String upper = line.toUpperCase();
               if (upper.startsWith("AUTH ") || upper.startsWith("AUTH=")) {
                  mechanisms += upper.substring(4) + " ";
               }
            }
         }
         else {
            writeLine("HELO " + getLocalName());
            expect(readReply(), 250);
         }
         if (user != null && supportsAuthentication()) {
            int code;
            if (mechanisms.contains(" PLAIN ") || mechanisms.contains("=PLAIN ")) {
               writeLine("AUTH PLAIN " + base64("\0" + user + "\0" + password), "AUTH PLAIN ****");
               code = readReply();
            }
            else {
               writeLine("AUTH LOGIN");
               if ((code = readReply()) == 334) {
                  writeLine(base64(user));
                  if ((code = readReply()) == 334) {
                     writeLine(base64(password), "****");
                     code = readReply();
                  }
               }
            }
            if (code != 235) {
               throw new LoginFailedException(message("ERR-SM-3", replyText()));
            }
         }
      }
      catch (IOException e) {
         shut();
         throw failure(e, "ERR-SM-1", e.getMessage());
      }
      catch (MailException e) {
         shut();
         throw e;
      }
   }

   /**
    * Returns whether the server announced that it takes AUTH, as learnt by {@link #login}.
    */
   public boolean supportsAuthentication() {
      return mechanisms.length() > 0;
   }

   /**
    * Sends a message to its To and Cc recipients.
    * 
    * @param message the message
    * @throws SmtpRefusedException if the server refuses the sender, a recipient or the message
    * @throws MailException if the connection fails or the server gives another reply than expected
    */
   public void send(MailMessage message) throws MailException {
      try {
         writeLine("MAIL FROM:<" + message.getFrom().getAddress() + ">");
         expect(readReply(), 250);
         for (MailAddress recipient : message.getRecipients()) {
            writeLine("RCPT TO:<" + recipient.getAddress() + ">");
            int code = readReply();
            if (code != 251) {
               expect(code, 250);
            }
         }
         writeLine("DATA");
         expect(readReply(), 354);
         message.writeTo(new DotStuffingStream(out));
         writeLine(".", ". (end of message)");
         expect(readReply(), 250);
      }
      catch (IOException e) {
         shut();
         throw failure(e, "ERR-SM-1", e.getMessage());
      }
      catch (MailException e) {
         shut();
         throw e;
      }
   }

   /**
    * Says QUIT and closes the connection.
    */
   public void close() {
      try {
         writeLine("QUIT");
         readReply();
      }
      catch (IOException ignored) {
      }
      finally {
         shut();
      }
   }

   /**
    * Reads a reply of one or more lines and returns its code.
    */
   private int readReply() throws IOException {
      reply.clear();
      String line;
      do {
         line = readLine();
         reply.add(line.length() > 4 ? line.substring(4) : "");
      } while (line.length() > 3 && line.charAt(3) == '-');
      try {
         return Integer.parseInt(line.substring(0, Math.min(3, line.length())));
      }
      catch (NumberFormatException e) {
         throw new IOException("Invalid SMTP reply: " + line);
      }
   }

   /**
    * Checks a reply's code: a permanent failure is a refusal, any other code but the expected
    * one a failure.
    */
   private void expect(int code, int expected) throws MailException {
      if (code / 100 == 5) {
         throw new SmtpRefusedException(message("ERR-SM-2", code + " " + replyText()));
      }
      if (code != expected) {
         throw new MailException(message("ERR-SM-4", code + " " + replyText()));
      }
   }

   /**
    * Returns the text of the last reply.
    */
   private String replyText() {
      return String.join(" ", reply);
   }

   /**
    * Returns the exception for a failed connection; one that an interrupt closed is a cancel.
    */
   private MailException failure(IOException e, String key, String detail) {
      if (e instanceof ClosedByInterruptException || Thread.currentThread().isInterrupted()) {
         return new MailException(message("ERR-SM-5", detail));
      }
      return new MailException(message(key, detail));
   }

   /**
    * Returns a message from the bundle, with the detail as its argument {0}.
    */
   private String message(String key, String detail) {
      return resources.formatWithArg(key, detail);
   }

   /**
    * Returns the text's UTF-8 bytes base64 encoded.
    */
   private static String base64(String text) {
      return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
   }

   /**
    * Doubles the dot that begins a line, so that no line of the message ends the DATA.
    */
   private static class DotStuffingStream extends FilterOutputStream {
      /** Whether the next byte begins a line */
      private boolean lineStart = true;

      DotStuffingStream(OutputStream out) {
         super(out);
      }

      public void write(int b) throws IOException {
         if (lineStart && b == '.') {
            out.write('.');
         }
         out.write(b);
         lineStart = (b == '\n');
      }

      public void write(byte[] b, int off, int len) throws IOException {
         for (int i = off; i < off + len; i++) {
            write(b[i]);
         }
      }
   }
}
