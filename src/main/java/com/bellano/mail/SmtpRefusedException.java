package com.bellano.mail;

/**
 * The <code>SmtpRefusedException</code> is thrown when an SMTP server refuses the sender, a
 * recipient or the message with a permanent (5xx) reply.
 */
public class SmtpRefusedException extends MailException {
   /**
    * Creates a new exception with the given message.
    * 
    * @param message the exception message
    */
   public SmtpRefusedException(String message) {
      super(message);
   }
}
