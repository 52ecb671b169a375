package com.bellano.ftp;

/**
 * The {@code FtpReply} class encapsulates an FTP reply message.
 * 
 */
public class FtpReply {
   /**
    * Reply code
    */
   private int code;

   /**
    * Reply message
    */
   private String message;

   /**
    * Creates a new {@code FtpReply} instance.
    * 
    * @param code FTP reply code
    * @param message FTP reply message
    */
   FtpReply(int code, String message) {
      // Package-private, so only code in com.bellano.ftp creates replies. Neither value is
      // checked, so message may be null.
      this.code = code;
      this.message = message;
   }

   /**
    * Returns the FTP reply code.
    * 
    * @return the reply code
    */
   public int getCode() {
      return code;
   }

   /**
    * Returns the associated FTP reply message.
    * 
    * @return the reply message
    */
   public String getMessage() {
      return message;
   }
}
