/*
 * Removes a redline entry, together with its descendants and their files, on a background thread,
 * then shows the rewritten redline catalog in the catalog viewer. run picks one of two anonymous
 * tasks by whether the project location is local: a LockedRedlineUploader that edits the catalog
 * and deletes files on disk, or a RedLineTask that does the same over FTP after a login dialog.
 * Both tasks write selectionId and items into this object, and the private helpers push
 * progress-dialog and viewer updates onto the Swing event thread. selectionId is computed before
 * the tree is edited, because findSelectionId reads the entry's container and siblings.
 */
package com.bellano.reviewer.redline;

import com.bellano.reviewer.JCatalogViewer;
import com.bellano.reviewer.JDocumentViewer;
import com.bellano.reviewer.LoginDialog;
import com.bellano.reviewer.ProgressDialog;
import com.bellano.reviewer.ReviewMessageDialog;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogUtils;
import com.bellano.reviewer.catalog.ProjectLocation;
import com.bellano.reviewer.catalog.RedlineEntry;
import com.bellano.reviewer.catalog.RedlineFolder;
import com.bellano.reviewer.catalog.RedlineItem;
import com.bellano.reviewer.catalog.RedlineTreeHolder;
import com.bellano.reviewer.catalog.RedlineTreeUtils;
import com.bellano.util.ComponentRegistry;
import com.bellano.util.ErrorLogger;
import com.bellano.util.MessageBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class RedLineRemover extends Thread {
	/**
	 * Static, so the password entered for one remote removal prefills the login dialog of the
	 * next.
	 */
	protected static String lastPassword;

	protected JCatalogViewer viewer;

	protected RedlineEntry catalogItem;

	/**
	 * Entries taken out of the tree: the descendants returned by RedlineTreeUtils followed by
	 * catalogItem itself; deleteFiles reads it.
	 */
	protected ArrayList items;

	/**
	 * Identifier that refreshViewer selects after a successful removal.
	 */
	protected String selectionId;

	/**
	 * Shows the steps of the removal; null when no JDocumentViewer is registered.
	 */
	protected ProgressDialog dialog;

	/**
	 * @param viewer
	 * @param item
	 */
	public RedLineRemover(JCatalogViewer viewer, RedlineEntry item) {
		super("RedLineRemoverThread");
		this.viewer = viewer;
		catalogItem = item;
		// As a daemon, this thread does not keep the JVM running on exit.
		setDaemon(true);
		setPriority(MIN_PRIORITY);
	}

	public void run() {
		// A local project location is edited on disk; any other location goes through FTP.
		if (viewer.getCatalog().getProjectLocation().isLocal())
			new LockedRedlineUploader(viewer.getCatalog()) {
				private RedLineRemover remover;

				{
					remover = RedLineRemover.this;

					JDocumentViewer root = (JDocumentViewer) ComponentRegistry
							.lookup(JDocumentViewer.class.getName());
					// With no registered JDocumentViewer the dialog stays null, and every dialog
					// helper does nothing.
					if (root != null) {
						MessageBundle messages = JDocumentViewer
								.getResources();
						dialog = new ProgressDialog(root, messages.getString("ID-DV-1400"));
						dialog.addStep("t1", messages
								.getString("ID-DV-1202"));
						dialog.addStep("t2", messages
								.getString("ID-DV-1203"));
						dialog.addStep("t3", messages
								.getString("ID-DV-1401"));
					}
				}

				public void execute() {
					try {
						setDialogRunning(true);
						startDialogStep("t1");
						acquireLock();
						completeDialogStep("t1", true);

						startDialogStep("t2");
						loadRedlineXml();
						if (redlineHolder == null)
							reportError("ERR-DV-22");
						// The catalog is saved before the lock is released, and files are deleted
						// only afterwards, so a file that cannot be deleted is reported after the
						// catalog already no longer lists it.
						removeEntry();
						saveRedlineXml();
						completeDialogStep("t2", true);
						releaseLock();

						startDialogStep("t3");
						deleteFiles();
						completeDialogStep("t3", true);
						setDialogRunning(false);
						// The viewer is refreshed only when every step succeeded.
						refreshViewer(redlineHolder);
					} catch (Throwable e) {
						// A failure in any step ends here: the lock is released, the dialog stops
						// and the message is shown.
						releaseLock();
						setDialogRunning(false);
						showDialogError(e.getMessage());
					}
				}

				/**
				 * @throws RedLineException
				 */
				protected void removeEntry() throws RedLineException {
					// The id to select afterwards is found before the entries are removed.
					remover.selectionId = remover.findSelectionId(redlineHolder);
					// A null result is replaced by an empty list below; removeElement then takes
					// out the entry itself.
					remover.items = RedlineTreeUtils.removeWithDescendants(
							redlineHolder.getRedlineTree(), remover.catalogItem
									.getIdentifier());
					RedlineTreeUtils.removeElement(redlineHolder.getRedlineTree(),
							remover.catalogItem.getIdentifier());
					if (remover.items == null)
						remover.items = new ArrayList();
					// The entry is added last so that its own file is deleted along with those of
					// its descendants.
					remover.items.add(remover.catalogItem);
				}

				/**
				 * @throws RedLineException
				 */
				protected void deleteFiles() throws RedLineException {
					if (remover.items != null) {
						StringBuffer buffer = new StringBuffer();
						for (Iterator i = remover.items.iterator(); i
								.hasNext();) {
							RedlineEntry e = (RedlineEntry) i.next();
							if (e instanceof RedlineItem) {
								String href = ((RedlineItem) e).getHref();
								File f = fileOf(href);
								// An href with a .. segment is not deleted and is listed with the
								// files whose deletion failed; failures for p.png and q.png give
								// the text p.png ,q.png in ERR-DV-21.
								if (!isWithinFolder(href) || !f.delete()) {
									if (buffer.length() > 0)
										buffer.append(" ,");
									buffer.append(f.getName());
								}
							}
						}
						if (buffer.length() > 0)
							reportError("ERR-DV-21", buffer.toString());
					}
				}

				/**
				 * @param name
				 * @return File
				 */
				protected File fileOf(String name) {
					// Slashes in the href become the platform separator, so marks/a.png maps to
					// marks\a.png under the project path on Windows.
					return new File(projectCatalog.getProjectLocation()
							.getPath(), name.replace('/', File.separatorChar));
				}
			}.execute();
		else
			new RedLineTask(viewer.getCatalog()) {
				private RedLineRemover remover = RedLineRemover.this;

				// Stays null without a registered JDocumentViewer, which makes execute return at
				// once.
				private LoginDialog loginDialog;

				{
					JDocumentViewer root = (JDocumentViewer) ComponentRegistry
							.lookup(JDocumentViewer.class.getName());
					// The password comes from a login dialog, so nothing is removed without a
					// registered JDocumentViewer.
					if (root != null) {
						MessageBundle messages = JDocumentViewer
								.getResources();
						ProjectLocation location = projectCatalog.getProjectLocation();
						loginDialog = new LoginDialog(root, location.getHost(),
								location.getPath(), location.getAccount(), lastPassword);
						dialog = new ProgressDialog(root, messages.getString("ID-DV-1400"));
						dialog.addStep("t1", messages
								.getString("ID-DV-1204"));
						dialog.addStep("t2", messages
								.getString("ID-DV-1202"));
						dialog.addStep("t3", messages
								.getString("ID-DV-1401"));
						dialog.addStep("t4", messages
								.getString("ID-DV-1203"));
						dialog.addStep("t5", messages
								.getString("ID-DV-1205"));
					}
				}

				public void execute() {
					// A cancelled login dialog ends the removal with no change and no progress
					// dialog.
					if (loginDialog == null || !LoginDialog.waitForResult(loginDialog))
						return;
					// Stored before connecting, so even a rejected password prefills the next
					// dialog.
					lastPassword = loginDialog.getPassword();
					try {
						// Step order is connect, lock, download, edit, delete files, then rewrite
						// the XML. Any failure releases the lock and shows the error.
						setDialogRunning(true);
						startDialogStep("t1");
						connect();
						login(loginDialog.getUser(), loginDialog.getPassword());
						// Passive or active FTP mode follows the viewer's options.
						ftpClient.setMode(((JDocumentViewer) ComponentRegistry.lookup(
								JDocumentViewer.class.getName())).getOptions().isPassiveFtp());
						completeDialogStep("t1", true);

						startDialogStep("t2");
						waitForLock();
						completeDialogStep("t2", true);

						startDialogStep("t3");
						downloadRedlineXml();
						loadRedline();
						checkRedlineLoaded();
						removeEntry();
						// Remote files are deleted while client.lock is held and before
						// Redline.xml is rewritten.
						deleteFiles();
						completeDialogStep("t3", true);

						startDialogStep("t4");
						// Overridden below to delete, save and upload Redline.xml as one step.
						deleteRedline();
						completeDialogStep("t4", true);
						releaseLock();

						startDialogStep("t5");
						disconnect();
						completeDialogStep("t5", true);
						setDialogRunning(false);
						refreshViewer(redlineHolder);
					} catch (Throwable e) {
						// releaseLock deletes client.lock only while this task holds it, so a
						// failure before waitForLock leaves another client's lock in place.
						releaseLock();
						setDialogRunning(false);
						showDialogError(e.getMessage());
					} finally {
						// The local directory is set once Redline.xml has been downloaded.
						if (ftpClient.getLocalDirectory() != null)
							(new File(ftpClient.getLocalDirectory(), "Redline.xml")).delete();
					}
				}

				/**
				 * @throws RedLineException
				 */
				protected void removeEntry() throws RedLineException {
					remover.selectionId = remover.findSelectionId(redlineHolder);
					remover.items = RedlineTreeUtils.removeWithDescendants(
							redlineHolder.getRedlineTree(), remover.catalogItem
									.getIdentifier());
					RedlineTreeUtils.removeElement(redlineHolder.getRedlineTree(),
							remover.catalogItem.getIdentifier());
					if (remover.items == null)
						remover.items = new ArrayList();
					remover.items.add(remover.catalogItem);
				}

				/**
				 * @throws RedLineException
				 */
				protected void deleteFiles() throws RedLineException {
					if (remover.items != null) {
						for (Iterator i = remover.items.iterator(); i
								.hasNext();) {
							RedlineEntry e = (RedlineEntry) i.next();
							if (e instanceof RedlineItem) {
								String href = ((RedlineItem) e).getHref();
								// Hrefs with a .. segment are skipped silently here, unlike the
								// local branch, which reports them.
								if (isWithinFolder(href))
									deleteRemoteFile(href);
							}
						}
					}
				}

				/**
				 * @throws RedLineException
				 */
				protected void deleteRedline() throws RedLineException {
					// The remote Redline.xml is deleted first, with a missing file tolerated, then
					// the edited catalog is written locally and uploaded in its place.
					super.deleteRedline();
					saveRedlineXml();
					uploadRedlineXml();
				}
			}.execute();
	}

	// invokeAndWait blocks this thread until the dialog state changes. Step updates use
	// invokeLater and do not wait.
	private void setDialogRunning(boolean running) {
		if (dialog != null)
			try {
				// The argument is copied into a final local so that the anonymous Runnable can
				// capture it.
				final boolean c = running;
				SwingUtilities
						.invokeAndWait(new Runnable() {
							public void run() {
								dialog.setRunning(c);
							}
						});
			} catch (Throwable e) {
				ErrorLogger.log(e);
			}
	}

	private void startDialogStep(String key) {
		if (dialog != null)
			try {
				final String k = key;
				SwingUtilities
						.invokeLater(new Runnable() {
							public void run() {
								dialog.startStep(k);
							}
						});
			} catch (Throwable e) {
				ErrorLogger.log(e);
			}
	}

	private void completeDialogStep(String step, boolean ok) {
		if (dialog != null)
			try {
				final String s = step;
				final boolean o = ok;
				SwingUtilities
						.invokeLater(new Runnable() {
							public void run() {
								dialog.completeStep(s, o);
							}
						});
			} catch (Throwable e) {
				ErrorLogger.log(e);
			}
	}

	private void showDialogError(String message) {
		JDocumentViewer root = (JDocumentViewer) ComponentRegistry
				.lookup(JDocumentViewer.class.getName());
		// The error is shown only when a JDocumentViewer is registered; invokeAndWait holds this
		// thread until the call on the event thread returns.
		if (root != null) {
			try {
				final String msg = message;
				final JDocumentViewer v = root;
				SwingUtilities
						.invokeAndWait(new Runnable() {
							public void run() {
								ReviewMessageDialog.showError(v, msg);
							}
						});
			} catch (Throwable e) {
				ErrorLogger.log(e);
			}
		}
	}

	/**
	 * Shows the rewritten redline catalog and selects what remains of the removed entry.
	 */
	private void refreshViewer(final RedlineTreeHolder redline) {
		try {
			// Runs on the event thread and waits, so the viewer has the new tree and selection
			// before this thread ends.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					viewer.setRedline(redline);
					viewer.selectItem(selectionId);
				}
			});
		} catch (Throwable e) {
			ErrorLogger.log(e);
		}
	}

	private static boolean isWithinFolder(String name) {
		if (name == null)
			return false;
		// Both slash kinds separate tokens, so a/../b and a\..\b give false, while a/b..c gives
		// true because its token is b..c.
		StringTokenizer tz = new StringTokenizer(name, "/\\");
		while (tz.hasMoreTokens()) {
			if (tz.nextToken().equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * @param root
	 * @return String
	 */
	protected String findSelectionId(final RedlineTreeHolder root) {
		String id = null;
		// The selection moves only when the removed entry is the current item or is tied to it by
		// isAncestor; otherwise id stays null and the current item is kept.
		if (viewer.getCurrentItem() == catalogItem) {
			if (catalogItem instanceof RedlineItem
					&& catalogItem.getContainer() != null) {
				RedlineFolder folder = (RedlineFolder) catalogItem
						.getContainer();
				// With two or more children, the last sibling in iteration order wins because the
				// loop overwrites id: removing B from A, B, C selects C, and removing C selects B.
				if (folder.childCount() >= 2) {
					for (Iterator child = folder.childIterator(); child
							.hasNext();) {
						CatalogElement entry = (CatalogElement) child.next();
						if (entry != catalogItem) {
							id = entry.getIdentifier();
						}
					}
				} else {
					// The removed item is its folder's only child, so the folder's owner id is
					// chosen.
					id = folder.getOwnerId();
				}
			} else {
				id = ((RedlineFolder) catalogItem)
						.getOwnerId();
			}
		} else if (viewer.getCurrentItem() instanceof RedlineEntry
				&& CatalogUtils.isAncestor(viewer.getCurrentItem(),
						catalogItem)) {
			// Here the owner id of the removed item's folder, or of the removed folder itself, is
			// chosen.
			if (catalogItem instanceof RedlineItem
					&& catalogItem.getContainer() != null) {
				id = ((RedlineFolder) catalogItem
						.getContainer()).getOwnerId();
			} else {
				id = ((RedlineFolder) catalogItem)
						.getOwnerId();
			}
		}
		// Fallback: the current item stays selected.
		if (id == null) {
			id = viewer.getCurrentItem().getIdentifier();
		}
		return id;
	}
}
