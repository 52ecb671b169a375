package com.bellano.mail;

/**
 * The <code>MailAddress</code> class holds an e-mail address, written as <code>user@host</code> or
 * <code>Name &lt;user@host&gt;</code>.
 */
public class MailAddress {
   /** The address proper, <code>user@host</code> */
   private String address;

   /** The display name, or null */
   private String name;

   /**
    * Parses an e-mail address.
    * 
    * @param text <code>user@host</code> or <code>Name &lt;user@host&gt;</code>
    * @throws InvalidAddressException if the text is no such address
    */
   public MailAddress(String text) throws InvalidAddressException {
      if (text == null) {
         throw new InvalidAddressException("Invalid e-mail address: null");
      }
      String value = text.trim();
      int open = value.indexOf('<');
      if (open >= 0) {
         if (!value.endsWith(">")) {
            throw new InvalidAddressException("Invalid e-mail address: " + text);
         }
         name = value.substring(0, open).trim();
         if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
         }
         if (name.length() == 0) {
            name = null;
         }
         value = value.substring(open + 1, value.length() - 1).trim();
      }
      // One '@' with a non-empty user and host on either side; no spaces or address delimiters.
      if (!value.matches("[^\\s@<>()\\[\\],;:\"\\\\]+@[^\\s@<>()\\[\\],;:\"\\\\]+")) {
         throw new InvalidAddressException("Invalid e-mail address: " + text);
      }
      address = value;
   }

   /**
    * Returns the address as given in the SMTP envelope.
    */
   String getAddress() {
      return address;
   }

   /**
    * Returns the address as written in a message header, the name encoded in the given charset.
    */
   String toHeader(String charset) {
      if (name == null) {
         return address;
      }
      String encoded = MimeEncoding.encodeHeader(name, charset);
      if (encoded.equals(name)) {
         encoded = MimeEncoding.quote(name);
      }
      return encoded + " <" + address + ">";
   }
}
