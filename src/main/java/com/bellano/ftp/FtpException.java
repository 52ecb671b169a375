package com.bellano.ftp;

/**
 * The <code>FtpException</code> is a generic FTP exception.
 */
public class FtpException extends Exception {
   /** FTP reply (if encountered) */
   protected FtpReply reply;
   
   /**
    * Creates a new FTP exception.
    */
   public FtpException() {
      super();
   }
   
   /**
    * Creates a new FTP exception with the given message.
    * 
    * @param message the exception message
    */
   public FtpException(String message) {
      super(message);
   }
   
   /**
    * Creates a new FTP exception with FTP reply information.
    * @param message the exception message
    * @param reply the reply information
    */
   public FtpException(String message, FtpReply reply) {
      super(message);
      // Goes through setReply, so a subclass that overrides setReply also sees the constructor's
      // reply.
      setReply(reply);
   }
   
   /**
    * Returns the FTP reply information (if any).
    * 
    * @return the reply information
    */
   public FtpReply getReply() {
      // Null when the exception was built without a reply or was given a null one.
      return reply;
   }
   
   /**
    * Sets reply information.
    * 
    * @param reply the reply information
    */
   public void setReply(FtpReply reply) {
      this.reply = reply;
   }
}
