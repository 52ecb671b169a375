package com.bellano.mail;

/**
 * The <code>MailException</code> is a generic mail exception.
 */
public class MailException extends Exception {
   /**
    * Creates a new mail exception with the given message.
    * 
    * @param message the exception message
    */
   public MailException(String message) {
      super(message);
   }
}
