/*
 * Drives the reviewer's mail tab through its Swing components as a user would, against a GreenMail
 * server on loopback. The sample page opens once per class and stays open across tests, so a test
 * that changes shared state such as the authentication checkbox must undo it. The server, the POP3
 * flag and the release latch belong to the test instance. Every component read or write goes
 * through edt, and waitFor polls the event thread for asynchronous results such as attachments,
 * dialogs and status text. compose fills the form, click presses a button found by its tooltip,
 * and takeMessage reads and dismisses an error.
 */
package com.bellano.reviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.bellano.reviewer.catalog.FileCatalogSource;
import com.bellano.reviewer.catalog.RedlineItem;
import com.bellano.reviewer.util.TempDirectory;
import com.bellano.util.ComponentRegistry;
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

import host.AppletHost;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mail tab of the sample reviewer page, run in the applet host, against GreenMail on
 * loopback. Its SMTP server refuses pop@ until a POP3 login was seen and holds slow@ until the
 * test ends.
 */
public class MailTabTest {
	/**
	 * As a class rule the folder lives until every test has run, as long as the shared page that
	 * keeps its preferences and cache there.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Tooltip, status and error texts are resolved from the same keys the reviewer uses, so the
	 * assertions hold in any locale.
	 */
	private static final MessageBundle BUNDLE = JDocumentViewer.getResources();
	/**
	 * Shared by all tests; open reassigns it when settingsAreRememberedOnNextStart closes and
	 * reopens the page.
	 */
	private static AppletHost.Page page;

	/**
	 * Created per test by startServer and left null in tests that need no server, which stopServer
	 * checks.
	 */
	private GreenMail server;
	private UserManager users;
	/**
	 * Written on the server thread that handles the POP3 login and read by the SMTP handler and
	 * the test thread, hence volatile; JUnit builds a new instance per test, so it starts false
	 * each time.
	 */
	private volatile boolean popLogin;
	/**
	 * Holds the SMTP handler of any slow@ recipient until counted down, by the test or at the
	 * latest by stopServer.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	/** Keeps the preferences and the catalog cache in the test's folder. */
	static class Temp extends TempDirectory {
		static void use(File dir) {
			// The field is static, so the setting holds for every later user in the JVM until null
			// restores the default.
			directory = dir;
		}
	}

	@BeforeClass
	public static void openReviewer() throws Exception {
		// Redirected before the page opens, so the reviewer reads and writes its preferences there
		// from its first start.
		Temp.use(folder.newFolder());
		page = open();
	}

	/** Opens the sample page; its catalog shows the initial drawing, which the mail tab attaches. */
	private static AppletHost.Page open() throws Exception {
		// page is assigned before the wait because list() finds the panel through it.
		AppletHost.Page opened = new AppletHost().openPage(new File("sample/Reviewer.html").toURI().toURL(), null).get(0);
		page = opened;
		// A single attachment means the catalog's initial drawing has been loaded and attached.
		waitFor(() -> list().getAttachments().length == 1);
		return opened;
	}

	@AfterClass
	public static void closeReviewer() throws Exception {
		edt(() -> { page.close(); return null; });
		// Back to the default folder, which the next test class finds again.
		Temp.use(null);
	}

	@After
	public void stopServer() {
		// Counting down first frees any handler blocked on a slow@ recipient, so the stop does not
		// wait on it.
		release.countDown();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The GreenMail subclass swaps in a UserManager that records POP3 logins and an SmtpManager
	 * that holds or refuses some recipients, keeping the default IMAP host manager. users is
	 * assigned only when createServices runs, which is why the account is created after start;
	 * alice/secret is the account the POP3 test logs in with.
	 */
	private void startServer(ServerSetup... setups) {
		server = new GreenMail(setups) {
			protected Map<String, AbstractServer> createServices(ServerSetup[] config, final Managers managers) {
				users = new UserManager(managers.getImapHostManager()) {
					// GreenMail's POP3 login asks this; its SMTP AUTH does not.
					public boolean isAuthRequired() {
						popLogin = true;
						return super.isAuthRequired();
					}
				};
				final SmtpManager smtp = new SmtpManager(managers.getImapHostManager(), users) {
					// Returning null accepts the recipient; a string is sent as the SMTP reply
					// that refuses it.
					public String checkRecipient(SmtpState state, com.icegreen.greenmail.mail.MailAddress address) {
						try {
							if (address.getEmail().startsWith("slow@")) {
								release.await();
							}
						} catch (InterruptedException e) {
						}
						// Example: pop@localhost before any POP3 login gets the 550 reply; after
						// the panel has logged in, the same address returns null and is accepted.
						// Other addresses are never refused here.
						return address.getEmail().startsWith("pop@") && !popLogin ? "550 5.7.1 Log in to POP3 first" : null;
					}
				};
				// The services are built from this Managers, which hands out the overridden SMTP
				// and user managers and the original IMAP host manager.
				return super.createServices(config, new Managers() {
					public SmtpManager getSmtpManager() {
						return smtp;
					}

					public UserManager getUserManager() {
						return users;
					}

					public ImapHostManager getImapHostManager() {
						return managers.getImapHostManager();
					}
				});
			}
		};
		server.start();
		try {
			users.createUser("alice@localhost", "alice", "secret");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private ServerSetup smtp() {
		// A dynamic port keeps runs from clashing; tests read it back with
		// server.getSmtp().getPort().
		return ServerSetupTest.SMTP.dynamicPort();
	}

	@Test
	public void sendsComposedMessageWithDocumentAndAddedFile() throws Exception {
		startServer(smtp());
		File added = folder.newFile("notes.bin");
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// The cast keeps the low 8 bits, e.g. i = 9 gives 279, stored as 23, so a truncated or
			// shifted attachment fails the byte comparison.
			data[i] = (byte) (i * 31);
		}
		Files.write(added.toPath(), data);
		// Two To addresses and one Cc; the sender carries a display name in front of the address.
		compose("127.0.0.1", server.getSmtp().getPort(), "Alice <alice@localhost>", "bob@localhost, dave@localhost", "carol@localhost");

		// Add files: the user picks the file in the chooser.
		final int count = list().getAttachments().length;
		// If the click shows the chooser modally, an edt call would not return until it closed;
		// queueing the click lets the test thread go on to find and drive it.
		SwingUtilities.invokeLater(() -> button("ID-DV-702").doClick());
		final JFileChooser chooser = shownChooser();
		edt(() -> { chooser.setSelectedFiles(new File[] { added }); chooser.approveSelection(); return null; });
		// The added file is appended after the existing attachments, so it sits at index count.
		waitFor(() -> list().getAttachments().length == count + 1);

		click("ID-DV-700");
		// The status label showing ID-DV-421 marks the send as finished.
		waitFor(() -> statusShows("ID-DV-421"));
		MimeMessage[] received = server.getReceivedMessages();
		// GreenMail keeps one received copy per recipient: two To and one Cc give three.
		assertEquals(3, received.length);
		MimeMessage mail = received[0];
		assertEquals("Plans", mail.getSubject());
		assertEquals(2, mail.getRecipients(Message.RecipientType.TO).length);
		assertEquals("carol@localhost", mail.getRecipients(Message.RecipientType.CC)[0].toString());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		ReviewSource[] attachments = list().getAttachments();
		// Part 0 is the text body and attachment i follows as part i + 1, in list order.
		assertEquals(attachments.length + 1, parts.getCount());
		assertEquals("See the attached plan.", parts.getBodyPart(0).getContent());
		for (int i = 0; i < attachments.length; i++) {
			assertEquals(attachments[i].getName(), parts.getBodyPart(i + 1).getFileName());
			assertArrayEquals(Files.readAllBytes(attachments[i].getFile().toPath()), parts.getBodyPart(i + 1).getInputStream().readAllBytes());
		}
		// The displayed drawing, written with its redlines, and the added file.
		assertTrue(attachments[0].getName().endsWith(".dwf"));
		// ISO-8859-1 maps each byte to one character, so the header check works on any binary
		// content.
		assertTrue(new String(Files.readAllBytes(attachments[0].getFile().toPath()), "ISO-8859-1").startsWith("(DWF V"));
		assertArrayEquals(data, Files.readAllBytes(attachments[count].getFile().toPath()));

		// Remove attachments: enabled while rows are selected.
		final JTable table = first(list(), JTable.class);
		// Selecting the added row enables the remove button; removing it brings the shared list
		// back to its size before the test.
		edt(() -> { table.setRowSelectionInterval(count, count); return null; });
		click("ID-DV-701");
		assertEquals(count, list().getAttachments().length);
	}

	@Test
	public void settingsAreRememberedOnNextStart() throws Exception {
		edt(() -> {
			settings().setHost("mail.example.org");
			settings().setPort(2525);
			settings().setAccount("alice");
			// The password is typed into the fourth text field of the settings panel, by component
			// order, and is expected back empty after the restart.
			fields(settings()).get(3).setText("secret");
			list().setSender("alice@example.org");
			// The page is closed inside the same event-thread call, then open builds a new page on
			// the same preference folder and reassigns page.
			page.close();
			return null;
		});
		open();
		edt(() -> {
			assertEquals("mail.example.org", settings().getHost());
			assertEquals(2525, settings().getPort());
			assertEquals("alice", settings().getAccount());
			assertEquals("", settings().getPassword());
			assertEquals("alice@example.org", list().getSender());
			return null;
		});
	}

	@Test
	public void inputChecksShowTheirMessageAndSendNothing() throws Exception {
		startServer(smtp());
		int port = server.getSmtp().getPort();
		// Each compose overwrites every field, so each case breaks one input of an otherwise valid
		// set; the empty host also brings up the settings panel.
		compose("", port, "alice@localhost", "bob@localhost", "");
		click("ID-DV-700");
		assertEquals(BUNDLE.getString("ERR-DV-0"), takeMessage());
		assertTrue(edt(() -> settings().isVisible()));

		compose("127.0.0.1", port, "", "bob@localhost", "");
		click("ID-DV-700");
		assertEquals(BUNDLE.getString("ERR-DV-1"), takeMessage());

		compose("127.0.0.1", port, "alice@localhost", "", "");
		click("ID-DV-700");
		assertEquals(BUNDLE.getString("ERR-DV-3"), takeMessage());

		compose("127.0.0.1", port, "alice", "bob@localhost", "");
		click("ID-DV-700");
		// A sender without @ is rejected, and the message names it through the bundle argument.
		assertEquals(BUNDLE.getString("ERR-DV-2", new Object[] { "alice" }), takeMessage());

		compose("127.0.0.1", port, "alice@localhost", "bob@localhost, bob@", "");
		click("ID-DV-700");
		// Only the malformed address of the list is named, here "bob@".
		assertEquals(BUNDLE.getString("ERR-DV-4", new Object[] { "bob@" }), takeMessage());

		compose("127.0.0.1", port, "alice@localhost", "bob@localhost", "carol");
		click("ID-DV-700");
		assertEquals(BUNDLE.getString("ERR-DV-6", new Object[] { "carol" }), takeMessage());

		compose("127.0.0.1", port, "alice@localhost", "bob@localhost", "");
		// The click runs in the same event-thread call, so the checkbox, account and wrong
		// password are in place when the send reads them; the failed login gives ERR-DV-7.
		edt(() -> {
			first(settings(), JCheckBox.class).setSelected(true);
			settings().setAccount("alice");
			fields(settings()).get(3).setText("wrong");
			button("ID-DV-700").doClick();
			return null;
		});
		assertEquals(BUNDLE.getString("ERR-DV-7"), takeMessage());
		// The checkbox belongs to the shared page, so it is cleared for the tests that follow.
		edt(() -> { first(settings(), JCheckBox.class).setSelected(false); return null; });
		// None of the rejected attempts may reach the server.
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void refusedSendIsRetriedAfterPop3Login() throws Exception {
		// The panel logs in to POP3 on its standard port.
		try {
			// Binding port 110 can fail without privileges or when it is taken; assumeTrue then
			// skips the test instead of failing it.
			new ServerSocket(110, 1, InetAddress.getByName("127.0.0.1")).close();
		} catch (Exception e) {
			assumeTrue("port 110 cannot be bound", false);
		}
		startServer(smtp(), new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
		compose("127.0.0.1", server.getSmtp().getPort(), "alice@localhost", "pop@localhost", "");

		// Without an account the refusal is shown, and nothing claims to be sent.
		click("ID-DV-700");
		// The server's 550 reply reaches the user in the error dialog.
		assertTrue(takeMessage().contains("550"));
		assertTrue(!edt(() -> statusShows("ID-DV-421")));
		assertEquals(0, server.getReceivedMessages().length);

		edt(() -> {
			first(settings(), JCheckBox.class).setSelected(true);
			settings().setAccount("alice");
			fields(settings()).get(3).setText("secret");
			return null;
		});
		click("ID-DV-700");
		waitFor(() -> statusShows("ID-DV-421"));
		// The second send is accepted only because a POP3 login set popLogin, and one copy arrives
		// for the single recipient.
		assertTrue(popLogin);
		assertEquals(1, server.getReceivedMessages().length);
		// Cleared again because the page, and its settings, are shared with the other tests.
		edt(() -> { first(settings(), JCheckBox.class).setSelected(false); return null; });
	}

	@Test
	public void cancelStopsSendInProgress() throws Exception {
		startServer(smtp());
		compose("127.0.0.1", server.getSmtp().getPort(), "alice@localhost", "slow@localhost", "");
		click("ID-DV-700");
		// The handler is still holding slow@, so the sending panel is in the overlay and the send
		// is running when its button is clicked.
		final MailSendingPanel sending = waitFor(() -> first(overlay(), MailSendingPanel.class));
		edt(() -> { first(sending, AbstractButton.class).doClick(); return null; });
		assertEquals(BUNDLE.getString("ERR-SM-5"), takeMessage());
		release.countDown();
		// Releasing the handler after the cancel and waiting half a second would let a session
		// that had gone on store its message, which the count then catches.
		Thread.sleep(500);
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void attachedAndSavedFilesAreNamedWithoutIllegalCharacters() {
		// the name of an item labelled "Notes 2.a|b" whose file has no extension
		assertEquals("Notes 2.a_b", new FileNameSanitizer().sanitizePath(new File("Notes 2.a|b")).getName());
	}

	@Test
	public void popupAttachesAndSavesTheFileOfItem() throws Exception {
		// The catalog viewer is looked up in the registry under its class name.
		final JTree tree = JCatalogViewer.getTree((JCatalogViewer) ComponentRegistry.lookup("com.bellano.reviewer.JCatalogViewer"));
		// Expanding a row inserts its children below it and getRowCount is read again on each
		// pass, so the loop walks down into folders until it meets a redline item; null keeps
		// waitFor polling.
		final TreePath path = waitFor(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
				TreePath p = tree.getPathForRow(row);
				if (((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject() instanceof RedlineItem) {
					return p;
				}
			}
			return null;
		});
		final RedlineItem item = (RedlineItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();

		// Showing the redline's drawing writes its local copy.
		edt(() -> { tree.setSelectionPath(path); return null; });
		// Showing the redline makes its owner a FileCatalogSource, and an attachment whose name
		// starts with R1 is added last.
		waitFor(() -> item.getOwner() instanceof FileCatalogSource);
		waitFor(() -> list().getAttachments()[list().getAttachments().length - 1].getName().startsWith("R1"));
		edt(() -> { first(page.getWindow(), JTabbedPane.class).setSelectedIndex(1); return null; });

		int count = list().getAttachments().length;
		popup(tree, path, "ID-CV-2");
		waitFor(() -> list().getAttachments().length == count + 1);
		// The ID-CV-2 item attaches a file with the same bytes as the sample redline.
		assertArrayEquals(Files.readAllBytes(new File("sample/redline/R1.dwf").toPath()),
			Files.readAllBytes(list().getAttachments()[count].getFile().toPath()));

		popup(tree, path, "ID-CV-3");
		waitFor(() -> list().getAttachments().length == count + 2);
		File cached = ((FileCatalogSource) item.getOwner()).getFile();
		// The ID-CV-3 item attaches the owner's cached file itself, not a copy of it.
		assertEquals(cached, list().getAttachments()[count + 1].getFile());
		assertTrue(cached.length() > 0);

		// Save file: the user names the file in the chooser and gets the item's bytes.
		final File saved = new File(folder.newFolder(), "R1.dwf");
		popup(tree, path, "ID-CV-0");
		final JFileChooser chooser = shownChooser();
		edt(() -> { chooser.setSelectedFile(saved); chooser.approveSelection(); return null; });
		// The save finishes after the chooser closes, so the length is awaited before the bytes
		// are compared.
		waitFor(() -> saved.length() == new File("sample/redline/R1.dwf").length());
		assertArrayEquals(Files.readAllBytes(new File("sample/redline/R1.dwf").toPath()), Files.readAllBytes(saved.toPath()));
	}

	// Helpers acting as the user does.

	private static void popup(final JTree tree, final TreePath path, String key) throws Exception {
		// A right-button press with popupTrigger set, 5 pixels inside the node's bounds, opens the
		// tree's context menu.
		edt(() -> {
			Rectangle r = tree.getPathBounds(path);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		final String text = BUNDLE.getString(key);
		// Items are matched by their resource text among showing items of all windows, since the
		// menu may sit in a window of its own.
		final JMenuItem item = waitFor(() -> {
			for (JMenuItem mi : all(Window.getWindows(), JMenuItem.class)) {
				if (mi.isShowing() && text.equals(mi.getText())) {
					return mi;
				}
			}
			return null;
		});
		assertTrue(edt(() -> item.isEnabled()));
		// Queued rather than run through edt, as the save item opens a chooser that the test then
		// drives.
		SwingUtilities.invokeLater(item::doClick);
	}

	/**
	 * Returns whichever file chooser is showing in any window, waiting until one appears.
	 */
	private static JFileChooser shownChooser() throws Exception {
		return waitFor(() -> {
			for (JFileChooser c : all(Window.getWindows(), JFileChooser.class)) {
				if (c.isShowing()) {
					return c;
				}
			}
			return null;
		});
	}

	/**
	 * The list panel's text fields are taken in order as From, To, Cc and Subject, and its text
	 * area is the body; reordering them changes which box each value lands in.
	 */
	private static void compose(final String host, final int port, final String from, final String to, final String cc) throws Exception {
		edt(() -> {
			settings().setHost(host);
			settings().setPort(port);
			List<JTextField> fields = fields(list());
			fields.get(0).setText(from);
			fields.get(1).setText(to);
			fields.get(2).setText(cc);
			fields.get(3).setText("Plans");
			first(list(), JTextArea.class).setText("See the attached plan.");
			return null;
		});
	}

	private static void click(final String tooltipKey) throws Exception {
		edt(() -> { button(tooltipKey).doClick(); return null; });
	}

	/** Reads the error shown over the viewer, closes it and waits for the send to end. */
	private static String takeMessage() throws Exception {
		final ReviewMessageDialog dialog = waitFor(() -> first(overlay(), ReviewMessageDialog.class));
		String message = edt(() -> (String) first(dialog, JOptionPane.class).getMessage());
		edt(() -> { dialog.close(); return null; });
		// takeMessage waits here until the sending panel has left the overlay.
		waitFor(() -> first(overlay(), MailSendingPanel.class) == null);
		return message;
	}

	/**
	 * Searches every label of the page window, owned windows included, for the text of the key.
	 */
	private static boolean statusShows(String key) {
		for (JLabel label : all(new Component[] { page.getWindow() }, JLabel.class)) {
			if (BUNDLE.getString(key).equals(label.getText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Buttons are identified by tooltip text and the first match in component order wins; no match
	 * fails the test at once instead of returning null.
	 */
	private static AbstractButton button(String tooltipKey) {
		for (AbstractButton b : all(new Component[] { page.getWindow() }, AbstractButton.class)) {
			if (BUNDLE.getString(tooltipKey).equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + tooltipKey);
	}

	private static Container overlay() {
		// Error dialogs and the sending panel are shown in the viewer's overlay pane, so lookups
		// for them start there.
		return ((JDocumentViewer) ComponentRegistry.lookup("com.bellano.reviewer.JDocumentViewer")).getOverlayPane();
	}

	private static DocumentListPanel list() {
		// Looked up on every call because the page can be reopened.
		return first(page.getWindow(), DocumentListPanel.class);
	}

	private static SmtpSettingsPanel settings() {
		return first(page.getWindow(), SmtpSettingsPanel.class);
	}

	private static List<JTextField> fields(Container c) {
		// Returned in component order, which gives each index its meaning for callers.
		return all(new Component[] { c }, JTextField.class);
	}

	private static <T> T first(Component c, Class<T> type) {
		return first(new Component[] { c }, type);
	}

	private static <T> T first(Component[] roots, Class<T> type) {
		List<T> found = all(roots, type);
		// null when nothing matches, which waitFor treats as not yet.
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Depth-first with each component before its children, following owned windows too, so dialogs
	 * and choosers owned by the page window are found.
	 */
	private static <T> List<T> all(Component[] roots, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : roots) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all(((Container) c).getComponents(), type));
			}
			if (c instanceof Window) {
				found.addAll(all(((Window) c).getOwnedWindows(), type));
			}
		}
		return found;
	}

	/**
	 * Runs the call on the event thread and waits; a checked exception it throws is carried back
	 * and rethrown on the test thread. The result passes through a list because a lambda cannot
	 * assign a local; a null result is returned as null.
	 */
	private static <T> T edt(final Callable<T> call) throws Exception {
		final List<T> result = new ArrayList<T>();
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result.get(0);
	}

	/** Polls on the event thread until the value is neither null nor false. */
	private static <T> T waitFor(Callable<T> condition) throws Exception {
		// Polls every 100 ms for up to 20 s; an exception from the condition is not caught and
		// ends the wait at once.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			T value = edt(condition);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}
}
