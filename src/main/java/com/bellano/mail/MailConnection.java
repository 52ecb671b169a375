package com.bellano.mail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * A line-based connection to a mail server, shared by the SMTP, POP3 and IMAP clients. It runs
 * over an interruptible channel: interrupting the thread that waits on the server closes the
 * connection and ends the wait with an <code>IOException</code>.
 */
abstract class MailConnection {
   /** Where the dialogue is written, or null */
   private PrintWriter log;

   /** The connection, or null while closed */
   private SocketChannel channel;

   /** The server's replies */
   private InputStream in;

   /** The commands */
   OutputStream out;

   /**
    * Sets where the dialogue with the server is written.
    * 
    * @param log the log, or null for none
    */
   public void setLog(PrintWriter log) {
      this.log = log;
   }

   /**
    * Connects to the server.
    */
   void open(String host, int port) throws IOException {
      InetSocketAddress address = new InetSocketAddress(host, port);
      if (address.isUnresolved()) {
         throw new UnknownHostException(host);
      }
      log("Connecting to " + host + ":" + port);
      channel = SocketChannel.open(address);
      in = new BufferedInputStream(Channels.newInputStream(channel));
      out = new BufferedOutputStream(Channels.newOutputStream(channel));
   }

   /**
    * Returns the name the client gives itself: its address as a domain literal.
    */
   String getLocalName() throws IOException {
      InetSocketAddress local = (InetSocketAddress) channel.getLocalAddress();
      String address = local.getAddress().getHostAddress();
      return address.indexOf(':') >= 0 ? "[IPv6:" + address + "]" : "[" + address + "]";
   }

   /**
    * Reads one line from the server, without its line end.
    */
   String readLine() throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      int c;
      while ((c = in.read()) != '\n') {
         if (c < 0) {
            throw new EOFException("The server closed the connection.");
         }
         line.write(c);
      }
      String text = line.toString(StandardCharsets.UTF_8);
      if (text.endsWith("\r")) {
         text = text.substring(0, text.length() - 1);
      }
      log("S: " + text);
      return text;
   }

   /**
    * Sends one command line.
    */
   void writeLine(String line) throws IOException {
      writeLine(line, line);
   }

   /**
    * Sends one command line and logs another text in its place, one that hides a password.
    */
   void writeLine(String line, String logged) throws IOException {
      log("C: " + logged);
      out.write((line + MimeEncoding.CRLF).getBytes(StandardCharsets.UTF_8));
      out.flush();
   }

   /**
    * Closes the connection, if it is open.
    */
   void shut() {
      if (channel != null) {
         try {
            channel.close();
         }
         catch (IOException ignored) {
         }
         channel = null;
      }
   }

   /**
    * Writes a line to the log.
    */
   private void log(String text) {
      if (log != null) {
         log.println(text);
         log.flush();
      }
   }
}
