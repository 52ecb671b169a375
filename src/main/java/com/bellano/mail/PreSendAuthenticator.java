package com.bellano.mail;

import java.io.IOException;

/**
 * The <code>PreSendAuthenticator</code> logs in to the POP3 server of a host, for SMTP servers
 * that accept mail only after a POP3 login from the same client.
 */
public class PreSendAuthenticator extends MailConnection {
   /** The host */
   private String host;

   /** The POP3 port */
   int port = 110;

   /** The last reply line */
   private String reply;

   /**
    * Creates a new authenticator for the POP3 server of a host.
    * 
    * @param host the host
    */
   public PreSendAuthenticator(String host) {
      this.host = host;
   }

   /**
    * Connects to the POP3 server.
    * 
    * @throws MailException if the server cannot be reached or does not greet with +OK
    */
   public void connect() throws MailException {
      try {
         open(host, port);
         if (!ok()) {
            throw fail(new MailException("POP3 server not ready: " + reply));
         }
      }
      catch (IOException e) {
         throw fail(new MailException("POP3 connection failed: " + e));
      }
   }

   /**
    * Logs in with USER and PASS.
    * 
    * @param user the user name
    * @param password the password
    * @throws LoginFailedException if the server refuses the user name or password
    * @throws MailException if the connection fails
    */
   public void login(String user, String password) throws MailException {
      try {
         writeLine("USER " + user);
         boolean accepted = ok();
         if (accepted) {
            writeLine("PASS " + password, "PASS ****");
            accepted = ok();
         }
         if (!accepted) {
            throw fail(new LoginFailedException("POP3 login refused: " + reply));
         }
      }
      catch (IOException e) {
         throw fail(new MailException("POP3 connection failed: " + e));
      }
   }

   /**
    * Says QUIT and closes the connection.
    * 
    * @throws MailException if the server does not reply +OK to QUIT
    */
   public void disconnect() throws MailException {
      try {
         writeLine("QUIT");
         if (!ok()) {
            throw new MailException("POP3 QUIT refused: " + reply);
         }
      }
      catch (IOException e) {
         throw new MailException("POP3 connection failed: " + e);
      }
      finally {
         shut();
      }
   }

   /**
    * Reads a reply line and returns whether it is +OK.
    */
   private boolean ok() throws IOException {
      return (reply = readLine()).startsWith("+OK");
   }

   /**
    * Closes the connection and returns the exception to throw.
    */
   private MailException fail(MailException e) {
      shut();
      return e;
   }
}
