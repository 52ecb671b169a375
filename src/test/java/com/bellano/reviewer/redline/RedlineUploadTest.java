/*
 * Builds a project folder p1 in a temporary directory, either with a local FileSystem location or
 * behind an embedded Apache FtpServer whose Ftplet records the name of every command it receives.
 * Opens both viewers on one AppletHost page and drives them as a user would: clicking toolbar
 * buttons and check boxes on the Swing event thread, and answering the login dialog while the
 * operation runs on its own thread. Checks the results on disk: new drawings under redline/, the
 * text of Redline.xml, client.lock, and the message of any error dialog. stop() closes every page,
 * stops the server and resets the static lock timeout that one test lowers.
 */
package com.bellano.reviewer.redline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bellano.redline.RedLineLoader;
import com.bellano.redline.RedlineViewer;
import com.bellano.reviewer.DocumentViewPanel;
import com.bellano.reviewer.JCatalogViewer;
import com.bellano.reviewer.JDocumentViewer;
import com.bellano.reviewer.LoginDialog;
import com.bellano.reviewer.ReviewMessageDialog;
import com.bellano.reviewer.catalog.RedlineEntry;

import host.AppletHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads the shown drawing as a redline of its catalog item and removes it again, in a local
 * project folder and over FTP, with the catalog and document viewers running on one page.
 */
public class RedlineUploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tests where the operation fails compare the file against this exact text, which shows that
	 * Redline.xml was left as it was. The R1.dwf that it references is the one drawing that
	 * uploaded() skips.
	 */
	private static final String REDLINE = "<RedlineCatalog><RedlineTree>"
		+ "<RedlineFolder id='R1' ownerId='I1' title='Redlines: Level 1' nextSN='2' iImage='2' iOpenedImage='3'>"
		+ "<RedlineItem id='R2' title='Level 1 - 1' iImage='4' href='redline/R1.dwf'"
		+ " type='drawing/x-dwf' created='1100000000' last-modified='1100000000'/>"
		+ "</RedlineFolder></RedlineTree></RedlineCatalog>";

	/**
	 * The temporary p1 folder. The FTP user's home is the temporary root, so the account path /p1
	 * reaches this same folder.
	 */
	private File project;
	private AppletHost host;
	private FtpServer server;
	private JDocumentViewer documentViewer;
	private JCatalogViewer catalogViewer;
	/** The commands the FTP server received. */
	private final List<String> commands = Collections.synchronizedList(new java.util.ArrayList<String>());

	@After
	public void stop() throws Exception {
		if (host != null)
			for (AppletHost.Page page : host.getPages())
				page.close();
		if (server != null)
			server.stop();
		// lockTimeout is static, so the zero set by aHeldLockEndsWithItsMessage would otherwise
		// carry into later tests.
		RedLineBase.lockTimeout = 120000;
	}

	@Test
	public void localUploadAddsTheRedlineAndRemovalDeletesIt() throws Exception {
		open("<FileSystem path='" + tmp.getRoot().getAbsolutePath() + "/p1'/>", null);

		// the document tab's upload command, as the user clicks it
		final String tip = JDocumentViewer.getResources().getString("ID-DV-311");
		// The button is found by its tooltip, the resource text for ID-DV-311, and clicked on the
		// event thread like any other Swing access.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (AbstractButton b : all(documentViewer, AbstractButton.class))
					if (tip.equals(b.getToolTipText()))
						b.doClick();
			}
		});
		// The upload ends apart from this thread. The loop waits up to 10 s, 100 steps of 100 ms,
		// for the catalog viewer to select a redline.
		for (int i = 0; i < 100 && !(catalogViewer.getCurrentItem() instanceof RedlineEntry); i++)
			Thread.sleep(100);
		File[] dwfs = uploaded();
		assertEquals(1, dwfs.length);
		assertTrue(dwfs[0].getName().matches("R\\d+\\.dwf"));
		String xml = read("Redline.xml");
		assertTrue(xml, xml.contains("href=\"redline/" + dwfs[0].getName() + "\""));
		assertTrue(xml, xml.contains("ownerId=\"I1\""));

		// the catalog tree shows and selects the new redline; removing it deletes both
		new RedLineRemover(catalogViewer, (RedlineEntry) catalogViewer.getCurrentItem()).run();
		assertFalse(dwfs[0].exists());
		assertFalse(read("Redline.xml").contains(dwfs[0].getName()));
		assertEquals(null, shownError());
	}

	@Test
	public void ftpUploadAndRemovalInPassiveAndActiveMode() throws Exception {
		open(null, "secret");
		final String box = JDocumentViewer.getResources().getString("ID-DV-451");
		// Passive mode runs first and active mode second, against one server and project. Each
		// round uploads and then removes its drawing, so redline/ again holds only R1.dwf when the
		// next round starts.
		for (final boolean passive : new boolean[] { true, false }) {
			// "Use passive FTP" in the document tab's settings, as the user ticks it
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (JCheckBox b : all(documentViewer, JCheckBox.class))
						if (box.equals(b.getText()))
							b.setSelected(passive);
				}
			});
			// Cleared so that assertTransfers sees only the commands sent during this operation.
			commands.clear();
			login(upload(), "secret", "Upload");
			assertTransfers(passive);
			File[] dwfs = uploaded();
			assertEquals(1, dwfs.length);
			assertTrue(read("Redline.xml").contains("href=\"redline/" + dwfs[0].getName() + "\""));
			// The upload must not leave its lock file behind.
			assertFalse(new File(project, "client.lock").exists());

			commands.clear();
			// The remover acts on the redline that the upload left selected, and its login is
			// confirmed with OK.
			login(new RedLineRemover(catalogViewer, (RedlineEntry) catalogViewer.getCurrentItem()), "secret", "OK");
			assertTransfers(passive);
			assertEquals(0, uploaded().length);
			assertFalse(read("Redline.xml").contains(dwfs[0].getName()));
			assertEquals(null, shownError());
		}
	}

	/**
	 * The operation's transfers all went in the given mode.
	 */
	private void assertTransfers(boolean passive) {
		// PASV is sent only in passive mode and PORT only in active mode. The test needs the one
		// for the chosen mode to appear and the other not to.
		assertTrue(commands.toString(), commands.contains(passive ? "PASV" : "PORT"));
		assertFalse(commands.toString(), commands.contains(passive ? "PORT" : "PASV"));
	}

	@Test
	public void aWrongPasswordEndsWithItsMessage() throws Exception {
		open(null, "secret");
		// The wrong password is sent with the Upload button. The shown message must begin with the
		// ERR-DV-11 text, and neither the catalog nor redline/ may change.
		login(upload(), "wrong", "Upload");
		assertTrue(shownError(), shownError().startsWith(JDocumentViewer.getResources().getString("ERR-DV-11")));
		assertEquals(REDLINE, read("Redline.xml"));
		assertEquals(0, uploaded().length);
	}

	@Test
	public void aHeldLockEndsWithItsMessage() throws Exception {
		open("<FileSystem path='" + tmp.getRoot().getAbsolutePath() + "/p1'/>", null);
		// The lock file already exists before the removal. With lockTimeout at 0 the remover does
		// not wait out the 120000 ms default before reporting ERR-DV-16.
		new File(project, "client.lock").createNewFile();
		RedLineBase.lockTimeout = 0;

		// Selecting R2 makes it the current item that the remover is given.
		catalogViewer.selectItem("R2");
		new RedLineRemover(catalogViewer, (RedlineEntry) catalogViewer.getCurrentItem()).run();
		assertEquals(JDocumentViewer.getResources().getString("ERR-DV-16"), shownError());
		assertEquals(REDLINE, read("Redline.xml"));
		assertTrue(new File(project, "redline/R1.dwf").exists());
		// The lock the test created is still in place after the failed removal.
		assertTrue(new File(project, "client.lock").exists());
	}

	/**
	 * Writes the project p1 (in the FTP user's home when there is no local location) and opens
	 * the page of both viewers on it; the catalog viewer shows the initial drawing.
	 */
	private void open(String location, String password) throws Exception {
		// Called once per test, since newFolder fails if p1 already exists.
		project = tmp.newFolder("p1");
		if (location == null) {
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			// Port 0 lets the listener pick a free port; the actual port is read back after the
			// server has started.
			listener.setPort(0);
			factory.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName("user");
			user.setPassword(password);
			user.setHomeDirectory(tmp.getRoot().getAbsolutePath());
			// Gives the user write permission for the FTP session.
			user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			// Records each command name before the server handles it, and returns DEFAULT so the
			// command goes on as normal.
			factory.getFtplets().put("commands", new DefaultFtplet() {
				public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
					commands.add(request.getCommand());
					return FtpletResult.DEFAULT;
				}
			});
			factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
			factory.getUserManager().save(user);
			server = factory.createServer();
			server.start();
			location = "<FTPServer host='127.0.0.1' port='" + factory.getListener("default").getPort()
				+ "' account='user' path='/p1'/>";
		}
		write("Catalog.xml", "<ProjectCatalog><ImageList src='images/Tree.gif'/>"
			+ "<ProjectInfo><Project>Tower</Project><Author>J. Doe</Author><Set>A</Set></ProjectInfo>"
			+ "<ProjectLocation>" + location + "</ProjectLocation>"
			+ "<ProjectTree><Folder id='F1' title='Plans' iImage='0' iOpenedImage='1'>"
			+ "<Item id='I1' title='Level 1' href='dwf/l1.dwf' type='drawing/x-dwf' iImage='4'"
			+ " created='1100000000' last-modified='1100000000' initial='yes'/>"
			+ "</Folder></ProjectTree></ProjectCatalog>");
		write("Redline.xml", REDLINE);
		// A minimal DWF drawing holding one line. The same text serves as the redline R1 already
		// listed in Redline.xml.
		write("dwf/l1.dwf", "(DWF V06.00)\n\tL 0,0 1000,1000\n(EndOfDWF)\n");
		write("redline/R1.dwf", "(DWF V06.00)\n\tL 0,0 1000,1000\n(EndOfDWF)\n");
		// Each named strip is written as a blank 176 by 16 GIF under images/, eleven 16-pixel
		// squares.
		String[] strips = { "Tree", "CatalogPopup", "TabPanel", "DocumentToolbar", "MailerToolbar", "Reviewer" };
		new File(project, "images").mkdir();
		for (int i = 0; i < strips.length; i++)
			ImageIO.write(new BufferedImage(16 * 11, 16, BufferedImage.TYPE_INT_RGB), "gif",
				new File(project, "images/" + strips[i] + ".gif"));
		// The test takes the first applet of the page as the document viewer and the second as the
		// catalog viewer, the order they have here.
		write("Viewer.html", "<applet code='com.bellano.reviewer.JDocumentViewer' width='800' height='600'></applet>"
			+ "<applet code='com.bellano.reviewer.JCatalogViewer' width='300' height='600'></applet>");

		host = new AppletHost();
		List<AppletHost.Page> pages = host.openPage(new File(project, "Viewer.html").toURI().toURL(), null);
		documentViewer = (JDocumentViewer) pages.get(0).getApplet();
		catalogViewer = (JCatalogViewer) pages.get(1).getApplet();
		// the drawing view shows once the drawing is loaded
		for (int i = 0; i < 100 && find(documentViewer, RedlineViewer.class) == null; i++)
			Thread.sleep(100);
	}

	/**
	 * The uploader of the shown drawing, made as the document tab makes it.
	 */
	private RedlineUploader upload() throws Exception {
		// The drawing comes from the visible RedlineViewer and the document from the
		// DocumentViewPanel. The display element and project catalog come from the viewer itself.
		RedLineLoader drawing = find(documentViewer, RedlineViewer.class).getDocument();
		assertNotNull(drawing);
		return new RedlineUploader(documentViewer, documentViewer.getProjectCatalog(),
			documentViewer.getDisplayedElement(), find(documentViewer, DocumentViewPanel.class).getDocument(), drawing);
	}

	/**
	 * Runs the operation and answers its login dialog with the password.
	 */
	private void login(Thread operation, final String password, final String ok) throws Exception {
		// The operation runs on its own thread. The loop waits up to 10 s for a visible
		// LoginDialog, then sets the password and clicks the button whose text equals ok, all on
		// the event thread.
		operation.start();
		LoginDialog dialog = null;
		for (int i = 0; i < 100 && (dialog = find(documentViewer, LoginDialog.class)) == null; i++)
			Thread.sleep(100);
		assertNotNull(dialog);
		final LoginDialog shown = dialog;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown.setPassword(password);
				for (AbstractButton b : all(shown, AbstractButton.class))
					if (ok.equals(b.getText()))
						b.doClick();
			}
		});
		// The operation gets up to 30 s to finish after the dialog is answered, and must not still
		// be running after that.
		operation.join(30000);
		assertFalse(operation.isAlive());
	}

	/**
	 * The message of the error dialog shown over the document viewer, or null.
	 */
	private String shownError() throws Exception {
		// A one-element array carries the message out of the Runnable. It stays null when no error
		// dialog is visible.
		final String[] message = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ReviewMessageDialog dialog = find(documentViewer, ReviewMessageDialog.class);
				if (dialog != null)
					message[0] = (String) find(dialog, JOptionPane.class).getMessage();
			}
		});
		return message[0];
	}

	/**
	 * Returns the first visible match in the depth-first order that all() produces, or null if
	 * there is none.
	 */
	private static <T> T find(Container root, Class<T> type) {
		List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Walks the component tree depth-first and collects visible instances of the type. Children of
	 * a match are searched too, so a nested match follows its parent in the list.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isVisible())
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/**
	 * The redline drawings besides the one Redline.xml held from the start.
	 */
	private File[] uploaded() {
		// Lists every file in redline/ except R1.dwf, which Redline.xml held from the start.
		return new File(project, "redline").listFiles((dir, name) -> !name.equals("R1.dwf"));
	}

	private void write(String name, String text) throws Exception {
		File file = new File(project, name);
		// Creates parent folders, so names such as dwf/l1.dwf and redline/R1.dwf can be written
		// straight away.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(project, name).toPath()), StandardCharsets.UTF_8);
	}
}
