/*
 * Each test gets a fresh Apache FtpServer on loopback, with one user whose home is a new temporary
 * folder, and the server is stopped after the test. The transfer test runs the same steps first in
 * passive and then in active mode, each in its own remote directory: upload, a create that must
 * fail the second time, download, delete, and a download of a missing file whose reply is checked.
 * What the client did is checked on disk under the home folder, so the test sees what the server
 * actually stored.
 */
package com.bellano.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpClientTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private FtpServer server;
   private int port;
   private File home;

   @Before
   public void startServer() throws Exception {
      home = tmp.newFolder("home");
      FtpServerFactory factory = new FtpServerFactory();
      ListenerFactory listener = new ListenerFactory();
      listener.setServerAddress("127.0.0.1");
      // Port 0 lets the system choose a free port, and the port actually bound is read back from
      // the factory after the server starts.
      listener.setPort(0);
      factory.addListener("default", listener.createListener());
      BaseUser user = new BaseUser();
      user.setName("user");
      user.setPassword("secret");
      user.setHomeDirectory(home.getAbsolutePath());
      // Write permission is what lets this user make directories and store and delete files, and
      // the test does all three.
      user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
      factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
      factory.getUserManager().save(user);
      server = factory.createServer();
      server.start();
      port = factory.getListener("default").getPort();
   }

   @After
   public void stopServer() {
      server.stop();
   }

   @Test
   public void transfersFilesInPassiveAndActiveMode() throws Exception {
      // Each pass uses its own directory names, so the second makeDirectory does not meet the
      // directory made by the first pass.
      for (boolean passive : new boolean[] {true, false}) {
         String dir = passive ? "passive" : "active";
         File up = tmp.newFolder("up-" + dir);
         File down = tmp.newFolder("down-" + dir);
         // The content names the mode, so a file left from the other pass would not match.
         byte[] content = ("drawing " + dir).getBytes("UTF-8");
         Files.write(new File(up, "R1.dwf").toPath(), content);

         FtpClient client = new FtpClient();
         client.open("127.0.0.1", port);
         client.login("user", "secret");
         client.setTransferMode(FtpClient.BINARY);
         // The flag chosen above decides the mode; the directory name matches it.
         client.setMode(passive);
         client.makeDirectory(dir);
         client.changeDirectory(dir);
         client.setLocalDirectory(up.getAbsolutePath());
         client.putFile("R1.dwf");
         assertArrayEquals(content, Files.readAllBytes(new File(home, dir + "/R1.dwf").toPath()));

         // The first createFile makes an empty file on the server, and a second one with the same
         // name must throw FtpException.
         client.createFile("client.lock");
         assertTrue(new File(home, dir + "/client.lock").exists());
         try {
            client.createFile("client.lock");
            fail("createFile on an existing file");
         } catch (FtpException expected) {
         }

         client.setLocalDirectory(down.getAbsolutePath());
         client.downloadFile("R1.dwf");
         assertArrayEquals(content, Files.readAllBytes(new File(down, "R1.dwf").toPath()));

         client.deleteFile("R1.dwf");
         client.deleteFile("client.lock");
         // After both deletes the remote directory must be empty, which shows that deleteFile
         // removed both server files.
         assertEquals(0, new File(home, dir).list().length);
         try {
            // The failure must carry reply 550, its message must keep the reply line with the
            // code, and no local file may be left behind.
            client.downloadFile("Redline.xml");
            fail("download of a missing file");
         } catch (FtpException e) {
            assertEquals(550, e.getReply().getCode());
            assertTrue(e.getReply().getMessage().startsWith("550 "));
            assertFalse(new File(down, "Redline.xml").exists());
         }
         client.quit();
      }
   }

   @Test
   public void refusesWrongPassword() throws Exception {
      FtpClient client = new FtpClient();
      client.open("127.0.0.1", port);
      try {
         client.login("user", "wrong");
         fail("login with a wrong password");
      } catch (FtpException e) {
         assertEquals(530, e.getReply().getCode());
      }
   }
}
