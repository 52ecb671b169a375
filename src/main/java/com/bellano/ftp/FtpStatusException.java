package com.bellano.ftp;

/**
 * The <code>FtpStatusException</code> is an FTP exception.
 * 
 */
public class FtpStatusException extends FtpException {
   /**
    * Creates a new FTP exception.
    */
   public FtpStatusException() {super();}
   
   /**
    * Creates a new FTP exception with the given message.
    * 
    * @param message the exception message
    */
   public FtpStatusException(String message) {
      // Carries no reply; getReply returns null unless setReply is called later.
      super(message);
   }
}
