package com.bellano.ftp;

import com.bellano.util.MessageBundle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * The <code>FtpClient</code> class is a small FTP client (RFC 959) over a control socket, with
 * a passive (PASV) or active (PORT) data connection per transfer.
 */
public class FtpClient {
   /** Transfer mode for <code>setTransferMode</code>: TYPE A */
   public static final int ASCII = 1;

   /** Transfer mode for <code>setTransferMode</code>: TYPE I */
   public static final int BINARY = 2;

   /** Control connection */
   private Socket socket;

   /** Control connection input */
   private BufferedReader in;

   /** Control connection output */
   private Writer out;

   /** Message resources */
   private MessageBundle messages;

   /** Whether data connections are passive */
   private boolean passive;

   /** Local directory of transferred files */
   private String localDirectory;

   /**
    * Sets the resources the client's own error messages are read from.
    * 
    * @param messages the message resources
    */
   public void setMessages(MessageBundle messages) {
      this.messages = messages;
   }

   /**
    * Connects to the server and reads its greeting.
    * 
    * @param host the server host
    * @param port the server port
    * @throws FtpException if the connection fails or the server refuses it
    */
   public void open(String host, int port) throws FtpException {
      close();
      try {
         socket = new Socket(host, port);
         in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
         out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
      } catch (IOException e) {
         close();
         throw new FtpException(text("ERR-FTP-1", e.getMessage()));
      }
      check(readReply(), 2);
   }

   /**
    * Logs in with USER and PASS.
    * 
    * @param user the account
    * @param password the password
    * @throws FtpException if the server refuses the login
    */
   public void login(String user, String password) throws FtpException {
      FtpReply reply = command("USER " + user);
      if (reply.getCode() / 100 == 3) {
         reply = command("PASS " + password);
      }
      check(reply, 2);
   }

   /**
    * Changes the remote working directory (CWD).
    * 
    * @param path the remote directory
    * @throws FtpException if the server refuses it
    */
   public void changeDirectory(String path) throws FtpException {
      check(command("CWD " + path), 2);
   }

   /**
    * Makes a remote directory (MKD).
    * 
    * @param path the remote directory
    * @throws FtpException if the server refuses it
    */
   public void makeDirectory(String path) throws FtpException {
      check(command("MKD " + path), 2);
   }

   /**
    * Sets the transfer mode (TYPE).
    * 
    * @param mode <code>ASCII</code> or <code>BINARY</code>
    * @throws FtpException if the server refuses it
    */
   public void setTransferMode(int mode) throws FtpException {
      check(command(mode == BINARY ? "TYPE I" : "TYPE A"), 2);
   }

   /**
    * Chooses a passive (PASV) or an active (PORT) data connection for later transfers.
    * 
    * @param passive whether the data connection is passive
    */
   public void setMode(boolean passive) {
      this.passive = passive;
   }

   /**
    * Sets the local directory files are put from and downloaded into.
    * 
    * @param directory the local directory
    */
   public void setLocalDirectory(String directory) {
      localDirectory = directory;
   }

   /**
    * Returns the local directory files are put from and downloaded into.
    * 
    * @return the local directory
    */
   public String getLocalDirectory() {
      return localDirectory;
   }

   /**
    * Stores the file of that name in the local directory under the same name (STOR).
    * 
    * @param name the file name
    * @throws FtpException if the file cannot be read or the server refuses it
    */
   public void putFile(String name) throws FtpException {
      try {
         InputStream is = new FileInputStream(new File(localDirectory, name));
         try {
            transfer("STOR " + name, is, null);
         } finally {
            is.close();
         }
      } catch (IOException e) {
         throw new FtpException(text("ERR-FTP-1", e.getMessage()));
      }
   }

   /**
    * Retrieves the remote file into the local directory under the same name (RETR).
    * 
    * @param name the file name
    * @throws FtpException if the server refuses it, e.g. 550 for a missing file
    */
   public void downloadFile(String name) throws FtpException {
      File file = new File(localDirectory, name);
      try {
         OutputStream os = new FileOutputStream(file);
         try {
            transfer("RETR " + name, null, os);
         } finally {
            os.close();
         }
      } catch (IOException e) {
         file.delete();
         throw new FtpException(text("ERR-FTP-1", e.getMessage()));
      } catch (FtpException e) {
         file.delete();
         throw e;
      }
   }

   /**
    * Stores an empty remote file, failing if the file already exists (SIZE, then STOR). The check
    * and the store are two commands, so another client may come in between.
    * 
    * @param name the file name
    * @throws FtpException if the file exists or the server refuses it
    */
   public void createFile(String name) throws FtpException {
      FtpReply reply = command("SIZE " + name);
      if (reply.getCode() / 100 == 2) {
         throw new FtpException(text("ERR-FTP-2", name), reply);
      }
      transfer("STOR " + name, new ByteArrayInputStream(new byte[0]), null);
   }

   /**
    * Deletes a remote file (DELE).
    * 
    * @param name the file name
    * @throws FtpException if the server refuses it
    */
   public void deleteFile(String name) throws FtpException {
      check(command("DELE " + name), 2);
   }

   /**
    * Logs out (QUIT) and closes the connection.
    * 
    * @throws FtpException if the server does not confirm
    */
   public void quit() throws FtpException {
      try {
         check(command("QUIT"), 2);
      } finally {
         close();
      }
   }

   /**
    * Runs a transfer command over a new data connection, sending from <code>source</code> or
    * receiving into <code>target</code>.
    */
   private void transfer(String command, InputStream source, OutputStream target)
         throws FtpException {
      ServerSocket listener = null;
      Socket data = null;
      try {
         try {
            if (passive) {
               data = openPassive();
            } else {
               listener = new ServerSocket(0, 1, socket.getLocalAddress());
               byte[] a = listener.getInetAddress().getAddress();
               int port = listener.getLocalPort();
               check(command("PORT " + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff)
                     + "," + (a[3] & 0xff) + "," + (port >> 8) + "," + (port & 0xff)), 2);
            }
            check(command(command), 1);
            if (data == null) {
               listener.setSoTimeout(30000);
               data = listener.accept();
            }
            if (source != null) {
               OutputStream os = data.getOutputStream();
               source.transferTo(os);
               os.flush();
            } else {
               data.getInputStream().transferTo(target);
            }
         } finally {
            if (data != null) {
               data.close();
            }
            if (listener != null) {
               listener.close();
            }
         }
      } catch (IOException e) {
         throw new FtpException(text("ERR-FTP-1", e.getMessage()));
      }
      check(readReply(), 2);
   }

   /**
    * Sends PASV and connects to the address of the 227 reply.
    */
   private Socket openPassive() throws FtpException, IOException {
      FtpReply reply = command("PASV");
      check(reply, 2);
      String text = reply.getMessage();
      int start = text.indexOf('(');
      int end = text.indexOf(')', start + 1);
      StringTokenizer tz = new StringTokenizer(text.substring(start + 1, end), ",");
      int[] n = new int[6];
      for (int i = 0; i < 6; i++) {
         n[i] = Integer.parseInt(tz.nextToken().trim());
      }
      return new Socket(InetAddress.getByName(n[0] + "." + n[1] + "." + n[2] + "." + n[3]),
            (n[4] << 8) + n[5]);
   }

   /**
    * Sends a command and reads its reply.
    */
   private FtpReply command(String command) throws FtpException {
      if (out == null) {
         throw new FtpStatusException(text("ERR-FTP-0", null));
      }
      try {
         out.write(command + "\r\n");
         out.flush();
      } catch (IOException e) {
         throw new FtpException(text("ERR-FTP-1", e.getMessage()));
      }
      return readReply();
   }

   /**
    * Reads a reply, single or multi-line. The reply message is its last line as sent, code
    * first, e.g. "550 No such file".
    */
   private FtpReply readReply() throws FtpException {
      try {
         String line = in.readLine();
         if (line == null || line.length() < 3) {
            throw new IOException(line == null ? "EOF" : line);
         }
         if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            do {
               line = in.readLine();
               if (line == null) {
                  throw new IOException("EOF");
               }
            } while (!line.startsWith(end));
         }
         return new FtpReply(Integer.parseInt(line.substring(0, 3)), line);
      } catch (IOException | NumberFormatException e) {
         close();
         throw new FtpException(text("ERR-FTP-1", e.getMessage()));
      }
   }

   /**
    * Throws an <code>FtpException</code> holding the reply unless its code starts with the
    * expected digit.
    */
   private static void check(FtpReply reply, int expected) throws FtpException {
      if (reply.getCode() / 100 != expected) {
         throw new FtpException(reply.getMessage(), reply);
      }
   }

   private String text(String key, String argument) {
      return messages != null ? messages.formatWithArg(key, argument) : key + " " + argument;
   }

   private void close() {
      try {
         if (socket != null) {
            socket.close();
         }
      } catch (IOException e) {
         // ignore
      }
      socket = null;
      in = null;
      out = null;
   }
}
