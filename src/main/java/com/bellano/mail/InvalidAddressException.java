package com.bellano.mail;

/**
 * The <code>InvalidAddressException</code> is thrown for a text that is no e-mail address.
 */
public class InvalidAddressException extends MailException {
   /**
    * Creates a new exception with the given message.
    * 
    * @param message the exception message
    */
   public InvalidAddressException(String message) {
      super(message);
   }
}
