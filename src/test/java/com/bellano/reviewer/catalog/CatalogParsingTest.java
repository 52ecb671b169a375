/*
 * Checks that the catalog parsers turn small XML catalogs, written into a temporary folder, into
 * the trees the viewers use, and that a redline catalog written out and read back gives the same
 * XML. Before each test a blank icon strip is written and the project catalog is parsed into a
 * shared field that the tests start from. The redline and favorites catalogs are read inside the
 * tests, and the redline tree borrows the project tree's image list. Other tests expect damaged
 * catalogs to fail with CatalogException, and expect an item tied to a local file to be garbage
 * collected once the catalog is dropped.
 */
package com.bellano.reviewer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bellano.xml.XmlWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogParsingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One folder holds a movie and drawing I1. Only I1 is marked initial, and only I1 has a
	 * last-modified time that differs from its created time, so a test can check that attribute
	 * apart from the other. Times are in seconds: 1100000100 is expected back as 1100000100000 ms.
	 */
	private static final String CATALOG = "<ProjectCatalog>"
		+ "<ImageList src='images/Tree.gif'/>"
		+ "<ProjectInfo><Project>Tower</Project><Author>J. Doe</Author><Set>A</Set></ProjectInfo>"
		+ "<ProjectLocation><FTPServer host='localhost' port='2121' account='user' path='/p1'/></ProjectLocation>"
		+ "<ProjectTree><Folder id='F1' title='Plans' iImage='0' iOpenedImage='1'>"
		+ "<Item id='M1' title='Tour' href='m/t.mov' type='video/quicktime' width='320' height='240'"
		+ " created='1100000000' last-modified='1100000000'/>"
		+ "<Item id='I1' title='Level 1' href='dwf/l1.dwf' type='drawing/x-dwf' iImage='4'"
		+ " created='1100000000' last-modified='1100000100' initial='yes'/>"
		+ "</Folder></ProjectTree></ProjectCatalog>";

	/**
	 * Folder R1 is owned by project item I1 through ownerId, and its nextSN of 2 is the next
	 * serial number a new redline in it takes.
	 */
	private static final String REDLINE = "<RedlineCatalog><RedlineTree>"
		+ "<RedlineFolder id='R1' ownerId='I1' title='Redlines: Level 1' nextSN='2' iImage='2' iOpenedImage='3'>"
		+ "<RedlineItem id='R2' title='Level 1 - 1' iImage='4' href='redline/R110000000000042.dwf'"
		+ " type='drawing/x-dwf' created='1100000000' last-modified='1100000000'/>"
		+ "</RedlineFolder></RedlineTree></RedlineCatalog>";

	/**
	 * The favorites catalog carries its own image list and one folder with a link that names a
	 * target frame.
	 */
	private static final String FAVORITES = "<Favorites><ImageList src='images/Tree.gif'/>"
		+ "<FavoritesTree><Folder title='Links' iImage='0' iOpenedImage='1'>"
		+ "<LinkItem id='L1' title='Home' iImage='2' href='http://localhost/' targetframe='_blank'/>"
		+ "</Folder></FavoritesTree></Favorites>";

	/**
	 * Parsed fresh before each test; the garbage-collection test sets it to null so that it no
	 * longer holds the tree.
	 */
	private ProjectCatalog catalog;

	@Before
	public void parseCatalog() throws Exception {
		// The catalog's ImageList points to images/Tree.gif under the catalog's folder, so the
		// strip is written there. It is 96 by 16 pixels, six 16-pixel squares, and the icons asked
		// for here go no higher than index 4.
		tmp.newFolder("images");
		ImageIO.write(new BufferedImage(16 * 6, 16, BufferedImage.TYPE_INT_RGB), "gif",
				new File(tmp.getRoot(), "images/Tree.gif"));
		catalog = new ProjectCatalogParser(write("Catalog.xml", CATALOG)).parse();
	}

	/**
	 * Writes the XML as UTF-8 under the temporary root and returns the file URL, which is the form
	 * the parsers and readers take.
	 */
	private URL write(String name, String xml) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toURL();
	}

	@Test
	public void parsesTheTreesTheCatalogViewerShows() throws Exception {
		assertEquals("Tower", catalog.getProjectInfo().getTitle());
		assertEquals("J. Doe", catalog.getProjectInfo().getAuthor());
		assertEquals("A", catalog.getProjectInfo().getSet());
		assertEquals(2121, catalog.getProjectLocation().getPort());
		assertEquals("/p1", catalog.getProjectLocation().getPath());

		ProjectTree projectTree = catalog.getProjectTree();
		// The Plans folder is the first and only child of the project tree.
		CatalogFolder plans = (CatalogFolder) projectTree.childIterator().next();
		assertEquals("Plans", plans.getTitle());
		ContentItem level1 = (ContentItem) CatalogUtils.findByIdentifier(projectTree, "I1");
		assertSame(plans, level1.getContainer());
		// The item marked initial='yes' is expected back, as the same object that the identifier
		// lookup returned.
		assertSame(level1, projectTree.findInitialItem());
		assertEquals("dwf/l1.dwf", CatalogUtils.getHref(level1));
		assertEquals(1100000100000L, level1.getLastModified().getTime());
		assertTrue(CatalogUtils.findByIdentifier(projectTree, "M1") instanceof MovieItem);
		// The drawing's iImage of 4 must resolve to an image in the strip loaded from the
		// catalog's image list.
		assertNotNull(level1.getTree().getImageList().getImage(level1.getIconIndex()));

		RedlineTree redlineTree = new RedlineCatalogReader(write("Redline.xml", REDLINE)).load()
				.getRedlineTree();
		// The redline catalog has no ImageList, so its tree uses the project tree's list. After
		// linkImages, folder R1 is expected to be attached to the project item that its ownerId
		// names, here I1.
		redlineTree.setImageList(projectTree.getImageList());
		redlineTree.linkImages(projectTree);
		RedlineFolder folder = (RedlineFolder) redlineTree.childIterator().next();
		assertSame(level1, folder.getAttachedItem());
		RedlineItem redline = (RedlineItem) folder.childIterator().next();
		// The redline counts the drawing as an ancestor, through the folder attached to it, even
		// though they sit in two different trees.
		assertTrue(CatalogUtils.isAncestor(redline, level1));
		assertEquals("redline/R110000000000042.dwf", CatalogUtils.getHref(redline));
		assertNotNull(redline.getTree().getImageList().getImage(redline.getIconIndex()));

		ImageCatalogTree favorites = new FavoritesCatalogParser(write("Favorites.xml", FAVORITES)).parse();
		// The first child of the favorites tree is the Links folder, and its first child is the
		// Home link.
		Folder links = (Folder) favorites.childIterator().next();
		assertEquals("Links", links.getTitle());
		LinkItem home = (LinkItem) links.childIterator().next();
		assertEquals("http://localhost/", CatalogUtils.getHref(home));
		assertEquals("_blank", home.getTarget());
		assertNotNull(home.getTree().getImageList().getImage(home.getIconIndex()));
	}

	@Test
	public void writtenRedlineCatalogReadsBackEqual() throws Exception {
		// Loads the redline catalog, adds one item to the existing folder and a new folder with
		// one item of its own, writes it all out, then reads it back.
		RedlineTreeHolder holder = new RedlineCatalogReader(write("Redline.xml", REDLINE)).load();
		RedlineFolder folder = RedlineTreeUtils.findFolder(holder.getRedlineTree(), "I1");
		// takeSerialNumber returns the folder's nextSN of 2 and moves it on, so the title becomes
		// "Level 1 - 2" and the folder read back reports 3.
		RedlineTreeUtils.createItem(folder, "R3", "Level 1 - " + folder.takeSerialNumber(), 4,
				"redline/R3.dwf", "drawing/x-dwf", new Date(1200000000000L), new Date(1200000001000L));
		// The new folder is attached to movie M1. The ownerId="M1" check at the end of the test
		// shows this link reaches the written XML.
		RedlineFolder tour = RedlineTreeUtils.createFolder(holder.getRedlineTree(), "R4", "Redlines: Tour", 2, 3, "M1");
		RedlineTreeUtils.createItem(tour, "R5", "Tour - " + tour.takeSerialNumber(), 4,
				"redline/R5.dwf", "drawing/x-dwf", new Date(1200000000000L), new Date(1200000000000L));

		String written = toXml(holder);
		OutputStream os = new FileOutputStream(new File(tmp.getRoot(), "Redline2.xml"));
		os.write(written.getBytes(StandardCharsets.UTF_8));
		os.close();
		RedlineTreeHolder read = new RedlineCatalogReader(
				new File(tmp.getRoot(), "Redline2.xml").toURI().toURL()).load();
		// Serializing the read-back holder must give exactly the text that was written, so every
		// attribute has to survive a round trip.
		assertEquals(written, toXml(read));

		// Five nodes are expected: folders R1 and R4, plus items R2, R3 and R5.
		Iterator it = read.getRedlineTree().treeIterator();
		int count = 0;
		while (it.hasNext()) {
			it.next();
			count++;
		}
		assertEquals(5, count);
		RedlineFolder readFolder = RedlineTreeUtils.findFolder(read.getRedlineTree(), "I1");
		assertEquals(3, readFolder.getNextSerialNumber());
		RedlineItem item = (RedlineItem) CatalogUtils.findByIdentifier(read.getRedlineTree(), "R3");
		assertEquals("Level 1 - 2", item.getTitle());
		// Created with 1200000001000 ms, a whole number of seconds, so the round trip through a
		// seconds-based attribute loses nothing.
		assertEquals(1200000001000L, item.getLastModified().getTime());
		assertTrue(written.contains("ownerId=\"M1\""));
	}

	@Test
	public void rejectsCatalogsMissingRequiredParts() throws Exception {
		// Each variant drops one required part. The first removes the project location. The second
		// removes the times of item I1, the only item whose last-modified is 1100000100. The third
		// renames the root, since "ProjectCatalog>" matches both its opening and closing tags.
		// Only a CatalogException counts as a pass; any other exception fails the test.
		String[] broken = {
			CATALOG.replaceAll("<ProjectLocation>.*</ProjectLocation>", ""),
			CATALOG.replace(" created='1100000000' last-modified='1100000100'", ""),
			CATALOG.replace("ProjectCatalog>", "Catalog>"),
		};
		for (int i = 0; i < broken.length; i++) {
			try {
				new ProjectCatalogParser(write("Broken" + i + ".xml", broken[i])).parse();
				fail("catalog " + i + " parsed");
			} catch (CatalogException expected) {
			}
		}
	}

	@Test
	public void anItemWithALocalFileIsCollectedWithItsCatalog() throws Exception {
		ContentItem level1 = (ContentItem) CatalogUtils.findByIdentifier(catalog.getProjectTree(), "I1");
		// The item gets a local file as its owner. The test then expects this link not to keep the
		// item reachable once the test's own references are dropped.
		level1.setOwner(new FileCatalogSource(tmp.newFile("l1.dwf")));
		WeakReference<ContentItem> dropped = new WeakReference<ContentItem>(level1);
		level1 = null;
		catalog = null;
		// The loop calls the collector up to 100 times with a 10 ms pause after each call,
		// stopping early once the weak reference has been cleared.
		for (int i = 0; i < 100 && dropped.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(dropped.get());
	}

	/**
	 * Serializes the holder through RedlineCatalogWriter and XmlWriter into a UTF-8 string, so two
	 * holders can be compared as text.
	 */
	private static String toXml(RedlineTreeHolder holder) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XmlWriter.write(new RedlineCatalogWriter(holder).toDocument(), os);
		return os.toString("UTF-8");
	}
}
