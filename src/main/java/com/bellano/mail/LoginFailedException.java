package com.bellano.mail;

/**
 * The <code>LoginFailedException</code> is thrown when a server refuses the user name or password.
 */
public class LoginFailedException extends MailException {
   /**
    * Creates a new exception with the given message.
    * 
    * @param message the exception message
    */
   public LoginFailedException(String message) {
      super(message);
   }
}
