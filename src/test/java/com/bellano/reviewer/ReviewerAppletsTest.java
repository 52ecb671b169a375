/*
 * Runs the sample applets end to end: each test opens a sample page in its own AppletHost, finds
 * the viewers through ComponentRegistry and the Swing tree, and checks the catalog tree, the shown
 * document, the info labels and the documents the host was asked to show. Preferences and caches
 * go to a per-test folder set before each test and reset after the pages close. Items are selected
 * through select, which waits until the catalog reports the item as current; anything else
 * asynchronous is awaited with waitFor, which checks its condition on the event thread.
 */
package com.bellano.reviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.util.TempDirectory;
import com.bellano.util.ComponentRegistry;

import host.AppletHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applets of the sample project, created and started the way the applet
 * host does it.
 */
public class ReviewerAppletsTest {
	/**
	 * JUnit creates an instance per test, so each test gets a fresh host and no pages or
	 * shown-document records carry over.
	 */
	private final AppletHost host = new AppletHost();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Preferences and caches go to a folder of the test's own. */
	@Before
	public void useTempDirectory() {
		// Set before any page opens, so the reviewer's stores open in this folder.
		Preferences.use(tmp.getRoot());
	}

	private static class Preferences extends TempDirectory {
		/**
		 * Subclassing reaches TempDirectory's static directory field; the setting holds for the
		 * whole JVM until reset.
		 */
		static void use(File folder) {
			directory = folder;
		}
	}

	@After
	public void close() throws Exception {
		closePages();
		// Back to the default folder: the test's own is deleted, and a store opened on it later
		// would wait for its lock file for ever.
		Preferences.use(null);
	}

	private void closePages() throws Exception {
		// Closes each page the host opened, on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (AppletHost.Page page : host.getPages()) {
					page.close();
				}
			}
		});
	}

	/**
	 * The plan sits two levels under the first root child with its redline folder and redline
	 * below it; favorites are the third root child. Following the existing label order, index 10
	 * holds the modified and index 11 the created date.
	 */
	@Test
	public void reviewerShowsTheCatalogAndADrawingWithItsInfo() throws Exception {
		open("Reviewer.html");
		final JCatalogViewer catalog = registered(JCatalogViewer.class);
		TreeNode root = (TreeNode) JCatalogViewer.getTree(catalog).getModel().getRoot();
		assertEquals(3, root.getChildCount());
		TreeNode plan = root.getChildAt(0).getChildAt(0);
		assertEquals("Ground floor plan", label(plan));
		assertEquals("Redlines: Ground floor plan", label(plan.getChildAt(0)));
		assertEquals("Ground floor plan - Redline 1", label(plan.getChildAt(0).getChildAt(0)));
		assertEquals("Favorites", label(root.getChildAt(2)));

		final DocumentViewPanel view = select(catalog, "I1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.isDrawingShown();
			}
		});
		JInfoViewer info = registered(JInfoViewer.class);
		// The info viewer's redline panel must listen to the view's redline viewer for its changes
		// to reach the info display.
		assertTrue(Arrays.asList(view.getRedlineViewer().getPropertyChangeListeners()).contains(info.getRedlinePanel()));
		List<JLabel> labels = find(find(info.getContentPane(), DocumentInfoPanel.class).get(0), JLabel.class);
		// LONG style in the info viewer's locale, so the expected text holds under any default
		// locale.
		DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, JInfoViewer.getResources().getLocale());
		// The value labels follow the seven name labels: title, owner, author, modified, created.
		assertEquals("Harbour House", labels.get(7).getText());
		assertEquals(format.format(new Date(1264982400000L)), labels.get(10).getText());
		assertEquals(format.format(new Date(1262304000000L)), labels.get(11).getText());
	}

	@Test
	public void imageItemIsShownPreviewedAndOfferedAsAttachment() throws Exception {
		open("Reviewer.html");
		final DocumentViewPanel view = select(registered(JCatalogViewer.class), "I2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.isImageShown();
			}
		});
		assertEquals(640, view.getImageViewer().getDocument().getSize().width);
		JInfoViewer info = registered(JInfoViewer.class);
		assertTrue(Arrays.asList(view.getImageViewer().getPropertyChangeListeners()).contains(info.getImagePanel()));
		// After the image is selected the mail list holds exactly one attachment, whose file has
		// the sample image's length.
		ReviewSource[] attachments = find(registered(JDocumentViewer.class).getContentPane(), DocumentListPanel.class).get(0).getAttachments();
		assertEquals(1, attachments.length);
		assertEquals("site.gif", attachments[0].getName());
		assertEquals(new File("sample/img/site.gif").length(), attachments[0].getFile().length());
	}

	/**
	 * The host records each shown document as "url -> target". The page and the movie are wrapped
	 * in frame pages with the item's URL as query, the movie's carrying extra parameters after it,
	 * and go to frame content; the favorite link opens as it is in _blank. The records follow the
	 * order of the selections.
	 */
	@Test
	public void pagesMoviesAndLinksAreShownByTheHostInTheirFrames() throws Exception {
		open("Reviewer.html");
		JCatalogViewer catalog = registered(JCatalogViewer.class);
		select(catalog, "I3");
		select(catalog, "M1");
		// A favorite is selected in the tree; selectItem looks in the project and redline trees only.
		final JTree tree = JCatalogViewer.getTree(catalog);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The favorite is chosen by setting the tree selection on the first child of the
				// root's third node.
				DefaultMutableTreeNode link = (DefaultMutableTreeNode) ((TreeNode) tree.getModel().getRoot()).getChildAt(2).getChildAt(0);
				tree.setSelectionPath(new TreePath(link.getPath()));
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.getShownDocuments().size() == 3;
			}
		});
		String base = new File("sample").getAbsoluteFile().toURI().toURL().toString();
		assertEquals(base + "ScrollableFrame.html?" + base + "docs/notes.html -> content", host.getShownDocuments().get(0));
		assertEquals(base + "QuickTime.html?" + base + "movies/tour.mov;320;256;Walk-through -> content", host.getShownDocuments().get(1));
		assertEquals(base + "docs/client.html -> _blank", host.getShownDocuments().get(2));
	}

	@Test
	public void startItemIsRememberedForTheCatalog() throws Exception {
		open("Reviewer.html");
		select(registered(JCatalogViewer.class), "I2");
		closePages();
		open("Reviewer.html");
		final JCatalogViewer catalog = registered(JCatalogViewer.class);
		// No item is selected after the reopen, so I2 being current shows that the last item
		// outlives the page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return catalog.getCurrentItem() != null;
			}
		});
		assertEquals("I2", catalog.getCurrentItem().getIdentifier());
	}

	@Test
	public void buttonAppletReopensTheReviewerWindow() throws Exception {
		open("MainFrame.html");
		final ReviewerFrame frame = reviewerFrame();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frame.isVisible() && ComponentRegistry.lookup(JCatalogViewer.class.getName()) != null;
			}
		});
		// The window shows the whole tree and every row of the start item's information.
		final JCatalogViewer catalog = registered(JCatalogViewer.class);
		final JInfoViewer info = registered(JInfoViewer.class);
		// Beyond the item being set, the tree's parent must be at least as wide as the tree wants
		// and the info pane at least its minimum height, so nothing is clipped.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JTree tree = JCatalogViewer.getTree(catalog);
				return catalog.getCurrentItem() != null && info.getContentPane().isValid()
						&& tree.getParent().getWidth() >= tree.getPreferredSize().width
						&& info.getContentPane().getHeight() >= info.getContentPane().getMinimumSize().height;
			}
		});
		final JButton button = find(host.getPages().get(0).getApplet(), JButton.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// WINDOW_CLOSING runs the frame's close handling as the close box would: the frame
				// hides, the catalog leaves the registry and the button switches to ID-MA-1; the
				// click then reverses all three.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(frame.isVisible());
		assertEquals(JDocumentViewer.getResources().getString("ID-MA-1"), button.getText());
		assertEquals(null, ComponentRegistry.lookup(JCatalogViewer.class.getName()));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		assertTrue(frame.isVisible());
		assertEquals(JDocumentViewer.getResources().getString("ID-MA-0"), button.getText());
		assertNotNull(ComponentRegistry.lookup(JCatalogViewer.class.getName()));
	}

	@Test
	public void framesDeploymentShowsTheStartItemAndTheClickedOnesInItsViewerFrame() throws Exception {
		open("Frames.html");
		// Frames.html opens three pages at once; the viewer frame must show I1 at start without
		// any selection by the test.
		assertEquals(3, host.getPages().size());
		final JCatalogViewer catalog = registered(JCatalogViewer.class);
		final DocumentViewPanel view = find(registered(JDocumentViewer.class).getContentPane(), DocumentViewPanel.class).get(0);
		final JInfoViewer info = registered(JInfoViewer.class);
		// the start item is selected and shown in the viewer frame and in the info viewer
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return catalog.getCurrentItem() != null && view.isDrawingShown();
			}
		});
		assertEquals("I1", catalog.getCurrentItem().getIdentifier());
		assertEquals("Harbour House", find(find(info.getContentPane(), DocumentInfoPanel.class).get(0), JLabel.class).get(7).getText());
		// a clicked image is shown there too, and the selection stays on it
		select(catalog, "I2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.isImageShown();
			}
		});
		// The pause gives any delayed reselection time to run before checking that I2 is still
		// current.
		Thread.sleep(1500);
		assertEquals("I2", catalog.getCurrentItem().getIdentifier());
		// an HTML page goes to frame "content"; the viewer page was never opened again
		select(catalog, "I3");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !host.getShownDocuments().isEmpty();
			}
		});
		String base = new File("sample").getAbsoluteFile().toURI().toURL().toString();
		assertEquals(Arrays.asList(base + "ScrollableFrame.html?" + base + "docs/notes.html -> content"), host.getShownDocuments());
		// Still three pages: showing the page item did not open the viewer page again.
		assertEquals(3, host.getPages().size());
	}

	@Test
	public void aMissingCatalogLeavesTheFavoritesShown() throws Exception {
		// Without a Catalog.xml only the favorites node remains, and its link still resolves
		// against the sample code base.
		openProject(null);
		final JTree tree = JCatalogViewer.getTree(registered(JCatalogViewer.class));
		final TreeNode root = (TreeNode) tree.getModel().getRoot();
		assertEquals(1, root.getChildCount());
		assertEquals("Favorites", label(root.getChildAt(0)));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0)).getPath()));
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.getShownDocuments().size() == 1;
			}
		});
		assertEquals(new File("sample").getAbsoluteFile().toURI() + "docs/client.html -> _blank", host.getShownDocuments().get(0));
	}

	@Test
	public void anIconIndexPastTheImageListShowsTheItemWithoutIcon() throws Exception {
		// Every iImage="3" is moved past the image list; the renderer still gives the title but no
		// icon.
		openProject(read(new File("sample/Catalog.xml")).replace("iImage=\"3\"", "iImage=\"99\""));
		final JCatalogViewer catalog = registered(JCatalogViewer.class);
		final JTree tree = JCatalogViewer.getTree(catalog);
		final TreeNode photo = ((TreeNode) tree.getModel().getRoot()).getChildAt(1).getChildAt(0);
		final JLabel[] cell = new JLabel[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				cell[0] = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, photo, false, false, true, 0, false);
			}
		});
		assertEquals("Site photo", cell[0].getText());
		assertNull(cell[0].getIcon());

		select(catalog, "I2");
		List<JLabel> labels = find(find(registered(JInfoViewer.class).getContentPane(), DocumentInfoPanel.class).get(0), JLabel.class);
		DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, JInfoViewer.getResources().getLocale());
		// The info for I2 still fills both date labels with the modified catalog.
		assertEquals(format.format(new Date(1262476800000L)), labels.get(10).getText());
		assertEquals(format.format(new Date(1262390400000L)), labels.get(11).getText());
	}

	/**
	 * Opens the reviewer page on a project in the test's folder: the sample's Redline.xml and
	 * icons and the given catalog, if any, with the sample as code base.
	 */
	private void openProject(String catalog) throws Exception {
		File project = tmp.newFolder("p1");
		// The project holds Redline.xml and p1/img/icons.gif, plus Catalog.xml only when one is
		// given.
		Files.copy(new File("sample/Redline.xml").toPath(), new File(project, "Redline.xml").toPath());
		Files.copy(new File("sample/img/icons.gif").toPath(), new File(tmp.newFolder("p1", "img"), "icons.gif").toPath());
		if (catalog != null) {
			Files.write(new File(project, "Catalog.xml").toPath(), catalog.getBytes(StandardCharsets.UTF_8));
		}
		File page = new File(project, "Reviewer.html");
		// Each applet tag gets a codebase attribute pointing at the sample folder, while the page
		// itself lives in the project folder.
		Files.write(page.toPath(), read(new File("sample/Reviewer.html")).replace("<applet ",
				"<applet codebase=\"" + new File("sample").getAbsoluteFile().toURI() + "\" ").getBytes(StandardCharsets.UTF_8));
		host.openPage(page.toURI().toURL(), null);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private void open(String page) throws Exception {
		host.openPage(new File("sample", page).getAbsoluteFile().toURI().toURL(), null);
	}

	private static <T> T registered(final Class<T> type) throws Exception {
		// Waits up to 20 s for the registry to hold an entry under the class name, then casts it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ComponentRegistry.lookup(type.getName()) != null;
			}
		});
		return type.cast(ComponentRegistry.lookup(type.getName()));
	}

	/** Selects the item in the catalog tree, as a click does, and returns the document view. */
	private static DocumentViewPanel select(final JCatalogViewer catalog, final String id) throws Exception {
		final JDocumentViewer viewer = registered(JDocumentViewer.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				catalog.selectItem(id);
			}
		});
		// The wait covers a selection that completes after selectItem returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return catalog.getCurrentItem() != null && id.equals(catalog.getCurrentItem().getIdentifier());
			}
		});
		return find(viewer.getContentPane(), DocumentViewPanel.class).get(0);
	}

	private static ReviewerFrame reviewerFrame() {
		// Frame.getFrames also lists frames that are no longer displayable, so only a displayable
		// one counts.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof ReviewerFrame && frame.isDisplayable()) {
				return (ReviewerFrame) frame;
			}
		}
		throw new AssertionError("No reviewer frame.");
	}

	private static String label(TreeNode node) {
		// The node's user object is the catalog element whose title the tree shows.
		return ((CatalogElement) ((DefaultMutableTreeNode) node).getUserObject()).getTitle();
	}

	/**
	 * Depth-first with each component before its children; owned windows are not searched.
	 */
	private static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	private static void waitFor(final Callable<Boolean> condition) throws Exception {
		// The array lets the runnable hand its result back to the polling thread.
		final boolean[] met = new boolean[1];
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						met[0] = condition.call();
					} catch (Exception e) {
						// An exception counts as not met, so a lookup that fails while components
						// are still being built just keeps polling.
						met[0] = false;
					}
				}
			});
			if (met[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out.");
	}
}
