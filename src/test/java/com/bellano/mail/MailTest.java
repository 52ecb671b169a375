/*
 * Each test gets a fresh GreenMail server with SMTP, POP3 and IMAP on free loopback ports and one
 * user, alice with password secret. A delegating Managers swaps in only the SMTP manager, which
 * refuses some recipients. Tests send a UTF-8 message with non-ASCII subject, names and attachment
 * name through SmtpClient and read it back from what GreenMail received. Others check that a wrong
 * password, a refused recipient, an interrupted thread and malformed addresses each end in their
 * own exception.
 */
package com.bellano.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bellano.util.MessageBundle;
import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.smtp.SmtpState;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sends and logs in against GreenMail's SMTP, POP3 and IMAP servers on loopback; its SMTP server
 * refuses the recipient nobody@localhost.
 */
public class MailTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private GreenMail server;

   @Before
   public void startServer() {
      server = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP)) {
         // Only the SMTP manager is replaced; the user and IMAP managers are the original ones, so
         // the user added after start is known to all three servers.
         protected Map<String, AbstractServer> createServices(ServerSetup[] config, final Managers managers) {
            final SmtpManager refusing = new SmtpManager(managers.getImapHostManager(), managers.getUserManager()) {
               public String checkRecipient(SmtpState state, com.icegreen.greenmail.mail.MailAddress address) {
                  // Null accepts the recipient; a non-null string is the reply that refuses it.
                  return address.getEmail().startsWith("nobody@") ? "550 5.1.1 No such user" : null;
               }
            };
            return super.createServices(config, new Managers() {
               public SmtpManager getSmtpManager() {
                  return refusing;
               }

               public UserManager getUserManager() {
                  return managers.getUserManager();
               }

               public ImapHostManager getImapHostManager() {
                  return managers.getImapHostManager();
               }
            });
         }
      };
      server.start();
      server.setUser("alice@localhost", "alice", "secret");
   }

   @After
   public void stopServer() {
      server.stop();
   }

   private SmtpClient client() {
      SmtpClient client = new SmtpClient("127.0.0.1", server.getSmtp().getPort());
      client.setResources(MessageBundle.getBundle("com.bellano.reviewer.resource.Reviewer"));
      return client;
   }

   private MailMessage message(String to, MultipartContent content) throws Exception {
      // UTF-8 is needed because the subject holds characters such as Ω that ISO-8859-1 cannot
      // represent.
      MailMessage message = new MailMessage("UTF-8");
      message.setFrom(new MailAddress("Alice Ärger <alice@localhost>"));
      message.setTo(new MailAddress[] { new MailAddress(to) });
      // The quoted display name holds a comma, which would otherwise split it into two addresses;
      // the test expects it back as one name.
      message.setCc(new MailAddress[] { new MailAddress("\"Carol, C.\" <carol@localhost>") });
      message.setSubject("Überprüfung der Grundrisse für Ebene 1 – Änderungen Ω");
      message.setContent(content);
      return message;
   }

   @Test
   public void sendsTextAndFileToToAndCc() throws Exception {
      byte[] data = new byte[5000];
      // i * 7 taken as a byte runs through all 256 values; for example i = 37 gives 259, stored as
      // 3. This makes sure every binary value survives the attachment's encoding.
      for (int i = 0; i < data.length; i++) {
         data[i] = (byte) (i * 7);
      }
      File file = folder.newFile();
      Files.write(file.toPath(), data);
      MultipartContent content = new MultipartContent();
      // The line with a lone dot would end the SMTP DATA section unless it is dot-stuffed, and the
      // check below expects it back unchanged.
      content.addPart(new TextPart("Grüße,\r\nsiehe Anhang.\r\n.\r\n", "UTF-8"));
      content.addPart(new FilePart(file, "Grundriß Ebene 1 – Änderung.dwf", "UTF-8"));

      SmtpClient client = client();
      client.login("alice", "secret");
      client.send(message("bob@localhost", content));
      client.close();

      MimeMessage[] received = server.getReceivedMessages();
      // The server keeps one copy per recipient, so the To and Cc addresses give two copies.
      assertEquals(2, received.length);
      MimeMessage mail = received[0];
      assertEquals("Überprüfung der Grundrisse für Ebene 1 – Änderungen Ω", mail.getSubject());
      assertEquals("Alice Ärger", ((InternetAddress) mail.getFrom()[0]).getPersonal());
      assertEquals("bob@localhost", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
      assertEquals("Carol, C.", ((InternetAddress) mail.getRecipients(Message.RecipientType.CC)[0]).getPersonal());
      MimeMultipart body = (MimeMultipart) mail.getContent();
      assertEquals(2, body.getCount());
      assertEquals("Grüße,\r\nsiehe Anhang.\r\n.\r\n", body.getBodyPart(0).getContent());
      BodyPart attachment = body.getBodyPart(1);
      assertEquals(Part.ATTACHMENT, attachment.getDisposition());
      // The file name can arrive encoded as an RFC 2047 word, so it is decoded before it is
      // compared.
      assertEquals("Grundriß Ebene 1 – Änderung.dwf", MimeUtility.decodeText(attachment.getFileName()));
      assertArrayEquals(data, attachment.getInputStream().readAllBytes());
   }

   @Test(expected = LoginFailedException.class)
   public void wrongPasswordFailsLogin() throws Exception {
      client().login("alice", "wrong");
   }

   @Test
   public void refusedRecipientIsReported() throws Exception {
      SmtpClient client = client();
      // Null name and password must still leave the client able to send, as the next call needs.
      client.login(null, null);
      try {
         client.send(message("nobody@localhost", new MultipartContent()));
         fail("recipient accepted");
      }
      catch (SmtpRefusedException expected) {
      }
      // The panel asks this after a refusal before it tries the other logins.
      assertTrue(client.supportsAuthentication());
      // Nothing is delivered because the only recipient was refused.
      assertEquals(0, server.getReceivedMessages().length);
   }

   @Test
   public void interruptStopsSending() throws Exception {
      SmtpClient client = client();
      client.login(null, null);
      // With the interrupt flag set, send must stop with a MailException that is not the refusal
      // type. The finally block clears the flag so it does not carry over to later tests on this
      // thread.
      Thread.currentThread().interrupt();
      try {
         client.send(message("bob@localhost", new MultipartContent()));
         fail("sent despite the interrupt");
      }
      catch (MailException expected) {
         assertFalse(expected instanceof SmtpRefusedException);
      }
      finally {
         Thread.interrupted();
      }
      assertEquals(0, server.getReceivedMessages().length);
   }

   @Test
   public void pop3LoginChecksPassword() throws Exception {
      PreSendAuthenticator pop = new PreSendAuthenticator("127.0.0.1");
      // The port field is set before connect, because the server's POP3 port is only known at run
      // time.
      pop.port = server.getPop3().getPort();
      pop.connect();
      pop.login("alice", "secret");
      pop.disconnect();
      // After disconnect, the same object connects again for the second attempt.
      pop.connect();
      try {
         pop.login("alice", "wrong");
         fail("wrong password accepted");
      }
      catch (LoginFailedException expected) {
      }
   }

   @Test
   public void imapLoginChecksPassword() throws Exception {
      FallbackAuthenticator imap = new FallbackAuthenticator("127.0.0.1");
      imap.port = server.getImap().getPort();
      // No connect call comes before login, so login opens its own connection, and after close it
      // can do so again.
      imap.login("alice", "secret");
      imap.close();
      try {
         imap.login("alice", "wrong");
         fail("wrong password accepted");
      }
      catch (LoginFailedException expected) {
      }
   }

   @Test
   public void malformedAddressesAreRejected() {
      // These have no domain, an empty domain, an unclosed angle bracket and a space in the local
      // part.
      String[] bad = { "alice", "alice@", "Alice <alice@localhost", "a b@localhost" };
      for (String text : bad) {
         try {
            new MailAddress(text);
            fail(text + " accepted");
         }
         catch (InvalidAddressException expected) {
         }
      }
   }
}
