package com.bellano.mail;

import java.io.IOException;

/**
 * The <code>FallbackAuthenticator</code> logs in to the IMAP server of a host, for SMTP servers
 * that accept mail only after a login from the same client.
 */
public class FallbackAuthenticator extends MailConnection {
   /** The host */
   private String host;

   /** The IMAP port */
   int port = 143;

   /**
    * Creates a new authenticator for the IMAP server of a host.
    * 
    * @param host the host
    */
   public FallbackAuthenticator(String host) {
      this.host = host;
   }

   /**
    * Connects to the IMAP server and logs in with LOGIN.
    * 
    * @param user the user name
    * @param password the password
    * @throws LoginFailedException if the server refuses the user name or password
    * @throws MailException if the server cannot be reached or does not greet with OK
    */
   public void login(String user, String password) throws MailException {
      try {
         open(host, port);
         String greeting = readLine();
         if (!greeting.startsWith("* OK")) {
            shut();
            throw new MailException("IMAP server not ready: " + greeting);
         }
         writeLine("A1 LOGIN " + MimeEncoding.quote(user) + " " + MimeEncoding.quote(password), "A1 LOGIN " + MimeEncoding.quote(user) + " ****");
         String reply = untilTagged("A1");
         if (!reply.startsWith("A1 OK")) {
            shut();
            throw new LoginFailedException("IMAP login refused: " + reply);
         }
      }
      catch (IOException e) {
         shut();
         throw new MailException("IMAP connection failed: " + e);
      }
   }

   /**
    * Says LOGOUT and closes the connection.
    */
   public void close() {
      try {
         writeLine("A2 LOGOUT");
         untilTagged("A2");
      }
      catch (IOException ignored) {
      }
      finally {
         shut();
      }
   }

   /**
    * Reads reply lines up to the one that carries the tag, and returns that one.
    */
   private String untilTagged(String tag) throws IOException {
      String line;
      do {
         line = readLine();
      } while (!line.startsWith(tag + " "));
      return line;
   }
}
