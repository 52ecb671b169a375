/*
 * Runs a redline upload on a low-priority background thread: the document's current drawing is
 * written as a DWF file, stored in the project's "redline" folder and added as a new item to the
 * project's redline catalog. run() picks one of two flows by whether the project location is
 * local: one writes straight into the project folder under a lock file, the other logs in over
 * FTP, uploads the DWF, then downloads, updates and re-uploads the catalog under a lock. Each
 * stage is reported to a progress dialog through the Swing event thread. After success the redline
 * layer is reset and a registered catalog viewer selects the new item.
 */
package com.bellano.reviewer.redline;

import com.bellano.ftp.FtpException;
import com.bellano.redline.RedLineLoader;
import com.bellano.reviewer.JCatalogViewer;
import com.bellano.reviewer.JDocumentViewer;
import com.bellano.reviewer.LoginDialog;
import com.bellano.reviewer.ProgressDialog;
import com.bellano.reviewer.ReportDocument;
import com.bellano.reviewer.ReviewMessageDialog;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.ProjectLocation;
import com.bellano.reviewer.catalog.RedlineFolder;
import com.bellano.reviewer.catalog.RedlineItem;
import com.bellano.reviewer.catalog.RedlineTree;
import com.bellano.reviewer.catalog.RedlineTreeHolder;
import com.bellano.reviewer.catalog.RedlineTreeUtils;
import com.bellano.reviewer.util.TempDirectory;
import com.bellano.util.ComponentRegistry;
import com.bellano.util.ErrorLogger;
import com.bellano.util.MessageBundle;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.swing.SwingUtilities;

/**
 * run() blocks on file, lock and network work, so every UI call made inside it is handed to the
 * event thread through SwingUtilities.
 */
public class RedlineUploader extends Thread {
	private JDocumentViewer documentViewer;
	private ProjectCatalog catalog;
	private CatalogElement element;
	private ReportDocument document;
	private RedLineLoader redlineDocument;
	/**
	 * One generator per uploader, used only by uniqueRedlineName; newDwfFileName makes its own.
	 */
	protected Random random = new Random();
	/**
	 * Shared by all uploaders and passed to the next LoginDialog, so the password given for one
	 * upload pre-fills the following one.
	 */
	private static String lastPassword;
	/**
	 * Set by updateCatalog in either flow and read afterwards to select the new entry in the
	 * catalog viewer.
	 */
	protected RedlineItem redlineItem;

	public RedlineUploader(JDocumentViewer documentViewer, ProjectCatalog catalog, CatalogElement element, 
				ReportDocument document, RedLineLoader redlineDocument) {
		super("RedlineUploaderThread");
		this.documentViewer = documentViewer;
		this.catalog = catalog;
		this.element = element;
		this.document = document;
		this.redlineDocument = redlineDocument;
		// Keeps the upload below the default priority of the event thread that created it.
		setPriority(MIN_PRIORITY);
	}

	public void run() {
		// Only the flow matching the location runs; each anonymous class is built and its upload()
		// runs to completion on this thread.
		if ( catalog.getProjectLocation().isLocal() ) {
			// Inherits lock, load and save of Redline.xml from LockedRedlineUploader, and works on
			// projectCatalog and redlineHolder from its base.
			new LockedRedlineUploader(catalog) {
				private ProgressDialog progressDialog;

				protected File redlineFolder;

				protected String dwfFileName;
				
				{
					// The step keys "t1" to "t3" must match those later passed to setStep and
					// setStepDone.
					MessageBundle messages = JDocumentViewer.getResources();
					progressDialog = new ProgressDialog(documentViewer, messages.getString("ID-DV-1200"));
					progressDialog.addStep("t1", messages.getString("ID-DV-1201"));
					progressDialog.addStep("t2", messages.getString("ID-DV-1202"));
					progressDialog.addStep("t3", messages.getString("ID-DV-1203"));
				}

				// The DWF is written before the lock is taken, so the lock covers only the catalog
				// read, change and write; loading after acquireLock means another client's saved
				// changes are included.
				public void upload() {
					try {
						setBusy(true);

						setStep("t1");
						prepareFolder();
						writeDwf();
						setStepDone("t1", true);
						
						setStep("t2");
						acquireLock();
						setStepDone("t2", true);

						setStep("t3");
						loadRedlineXml();
						updateCatalog();
						saveRedlineXml();
						setStepDone("t3", true);
						// The lock is released before the UI is reset, so other clients can
						// proceed even if the viewer update below fails.
						releaseLock();

						setBusy(false);
						finish();
						
						JCatalogViewer catalogViewer = (JCatalogViewer)ComponentRegistry.lookup(
							JCatalogViewer.class.getName());
						if ( catalogViewer != null ) {
							catalogViewer.setRedline(redlineHolder);
							// redlineItem is set by updateCatalog, which has run by this point
							// on the success path.
							catalogViewer.selectItem(redlineItem.getIdentifier());
						}
					} catch ( Throwable t ) {
						// releaseLock does nothing when no lock file is held, so the same handler
						// works whether the failure came before or after acquireLock.
						releaseLock();
						setBusy(false);
						showError(t.getMessage());
					}
				}

				// Fails if the project path is not a directory; a "redline" entry that exists as a
				// plain file leads to mkdir failing and the same error.
				protected void prepareFolder() throws RedLineException {
					File projectFolder = new File(projectCatalog.getProjectLocation().getPath());
					if (!projectFolder.isDirectory())
						reportError("ERR-DV-19");

					redlineFolder = new File(projectFolder, "redline");
					if ( (!redlineFolder.exists() || !redlineFolder.isDirectory()) && !redlineFolder.mkdir() )
						reportError("ERR-DV-19");
				}
				
				protected void writeDwf() throws RedLineException {
					// Kept in a field because updateCatalog builds the item's "redline/" path from
					// it.
					dwfFileName = newDwfFileName();
					try {
						document.writeTo(new File(redlineFolder, dwfFileName), null);
					} catch ( IOException e ) {
						reportError("ERR-DV-12");
					}
				}

				// With no Redline.xml on disk redlineHolder is still null here, so an empty tree
				// is started using the project tree's image list.
				protected void updateCatalog() throws RedLineException {
					if ( redlineHolder == null )
						redlineHolder = new RedlineTreeHolder(
							new RedlineTree(projectCatalog.getProjectTree().getImageList()));
					RedlineTree redlineTree = redlineHolder.getRedlineTree();

					RedlineFolder redlineFolder = null;
					// Redlines are grouped in one folder per element, created on first use.
					redlineFolder = RedlineTreeUtils.findFolder(redlineTree, element.getIdentifier());
					if ( redlineFolder == null )
						redlineFolder = RedlineTreeUtils.createFolder(
							redlineTree, uniqueRedlineName(redlineHolder),
							JDocumentViewer.getResources().formatWithArg("ID-CV-13", element.getTitle()),
							2, 3,
							element.getIdentifier());

					// Each new item takes the folder's next serial number for its title, for
					// example a folder that has handed out 3 numbers gives the title its next
					// value.
					redlineItem = RedlineTreeUtils.createItem(
							redlineFolder, uniqueRedlineName(redlineHolder),
							JDocumentViewer.getResources().formatWithArgs("ID-CV-12",
								element.getTitle(), Integer.toString(redlineFolder.takeSerialNumber())),
							element.getIconIndex(),
							"redline/" + dwfFileName, "drawing/x-dwf",
							new Date(), new Date());

				}

				// invokeAndWait makes the worker wait until the dialog has switched state;
				// failures are only logged so the upload is not aborted by a UI error.
				private void setBusy(final boolean busy) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								progressDialog.setRunning(busy);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				// invokeLater queues the change without waiting, so step updates do not slow the
				// worker.
				private void setStep(final String step) {
					try {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressDialog.startStep(step);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				private void setStepDone(final String step, final boolean done) {
					try {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressDialog.completeStep(step, done);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				// Waits until the Swing call returns before the worker goes on to clean up.
				private void showError(final String message) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								ReviewMessageDialog.showError(documentViewer, message);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}
				
			}.upload();
		} else {
			// Remote flow: inherits the FTP client and the connect, login, lock and catalog
			// transfer methods from RedLineTask.
			new RedLineTask(catalog) {
				private LoginDialog loginDialog;
				private ProgressDialog progressDialog;
				private File localFile;
				private String dwfFileName;
				
				{
					MessageBundle messages = JDocumentViewer.getResources();
					ProjectLocation ftpLocation = projectCatalog.getProjectLocation();
					// Pre-filled from the project location and the password last confirmed by any
					// uploader.
					loginDialog = new LoginDialog(
						documentViewer,
						ftpLocation.getHost(),
						ftpLocation.getPath(),
						ftpLocation.getAccount(),
						lastPassword);
					loginDialog.setOkButtonText(messages.getString("ID-DV-1306"));
					progressDialog = new ProgressDialog(documentViewer, messages.getString("ID-DV-1200"));
					progressDialog.addStep("t1", messages.getString("ID-DV-1204"));
					progressDialog.addStep("t2", messages.getString("ID-DV-1201"));
					progressDialog.addStep("t3", messages.getString("ID-DV-1202"));
					progressDialog.addStep("t4", messages.getString("ID-DV-1203"));
					progressDialog.addStep("t5", messages.getString("ID-DV-1205"));
				}

				public void upload() {
					// Blocks this worker until the dialog is closed; if it was not confirmed,
					// upload() ends without any progress dialog or cleanup.
					waitForLogin();

					if ( loginDialog.isConfirmed() ) {
						// Stored before the connection is tried, so a wrong password is also
						// offered next time.
						lastPassword = loginDialog.getPassword();
						
						try {
							setBusy(true);

							setStep("t1");
							connect();
							login(loginDialog.getUser(), loginDialog.getPassword());
							setStepDone("t1", true);

							// Passive or active mode is taken from the viewer options after login
							// and before any transfer.
							ftpClient.setMode(documentViewer.getOptions().isPassiveFtp());

							setStep("t2");
							prepareLocalFile();
							enterRedlineFolder();
							uploadDwf();
							setStepDone("t2", true);

							setStep("t3");
							// The catalog read, change and write in step t4 all run while this
							// lock is held; releaseLock follows the re-upload.
							waitForLock();
							setStepDone("t3", true);

							setStep("t4");
							downloadRedlineXml();
							loadRedline();
							updateCatalog();
							saveRedlineXml();
							deleteRedline();
							uploadRedlineXml();
							setStepDone("t4", true);
							releaseLock();

							setStep("t5");
							disconnect();
							setStepDone("t5", true);

							setBusy(false);
							finish();

							JCatalogViewer catalogViewer = (JCatalogViewer)ComponentRegistry.lookup(
								JCatalogViewer.class.getName());
							if ( catalogViewer != null ) {
								catalogViewer.setRedline(redlineHolder);
								catalogViewer.selectItem(redlineItem.getIdentifier());
							}
						} catch ( Throwable t ) {
							releaseLock();
							setBusy(false);
							showError(t.getMessage());
						} finally {
							// Runs on both success and failure, but only after a confirmed login.
							cleanup();
						}
					}
				}

				private void waitForLogin() {
					LoginDialog.waitForResult(loginDialog);
				}

				private void setBusy(final boolean busy) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								progressDialog.setRunning(busy);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				private void setStep(final String step) {
					try {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressDialog.startStep(step);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				private void setStepDone(final String step, final boolean done) {
					try {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressDialog.completeStep(step, done);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				private void showError(final String message) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								ReviewMessageDialog.showError(documentViewer, message);
							}
						});
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}

				// The temp file uses the same name the server copy will get, because putFile is
				// given only the name and resolves it against the local directory set in
				// uploadDwf.
				protected void prepareLocalFile() throws RedLineException {
					dwfFileName = newDwfFileName();
					File tempFolder = TempDirectory.getTempDirectory();
					localFile = new File(tempFolder, dwfFileName);

					try {
						document.writeTo(localFile, null);
					} catch ( IOException e ) {
						reportError("ERR-DV-12");
					}
				}

				// If the folder cannot be entered it is created; uploadDwf changes into it by full
				// path, so either outcome leaves the upload able to proceed.
				protected void enterRedlineFolder() throws RedLineException {
					try {
						ftpClient.changeDirectory("redline");
					} catch ( FtpException e ) {
						try {
							ftpClient.makeDirectory("redline");
						} catch ( FtpException e2 ) {
							reportError("ERR-DV-13", e2.getMessage());
						}
					}
				}

				protected void uploadDwf() throws RedLineException {
					try {
						// Points the client at the temp directory so putFile(dwfFileName) finds
						// the file written by prepareLocalFile.
						ftpClient.setLocalDirectory(TempDirectory.getTempDirectory().getAbsolutePath());
						ftpClient.changeDirectory(projectCatalog.getProjectLocation().getPath() + "/" + "redline");
						ftpClient.putFile(dwfFileName);
						// Leaves the session in the project folder again after the upload.
						ftpClient.changeDirectory(projectCatalog.getProjectLocation().getPath());
					} catch ( FtpException e ) {
						reportError("ERR-DV-14", e.getMessage());
					}
				}

				// Same catalog change as the local flow: find or create the element's folder, then
				// add one item pointing at "redline/" plus the uploaded file name.
				protected void updateCatalog() throws RedLineException {
					if ( redlineHolder == null )
						redlineHolder = new RedlineTreeHolder(
							new RedlineTree(projectCatalog.getProjectTree().getImageList()));
					RedlineTree redlineTree = redlineHolder.getRedlineTree();

					RedlineFolder redlineFolder = null;
					redlineFolder = RedlineTreeUtils.findFolder(redlineTree, element.getIdentifier());
					if ( redlineFolder == null )
						redlineFolder = RedlineTreeUtils.createFolder(
							redlineTree, uniqueRedlineName(redlineHolder),
							JDocumentViewer.getResources().formatWithArg("ID-CV-13", element.getTitle()),
							2, 3,
							element.getIdentifier());

					redlineItem = RedlineTreeUtils.createItem(
							redlineFolder, uniqueRedlineName(redlineHolder),
							JDocumentViewer.getResources().formatWithArgs("ID-CV-12",
								element.getTitle(), Integer.toString(redlineFolder.takeSerialNumber())),
							element.getIconIndex(),
							"redline/" + dwfFileName, "drawing/x-dwf",
							new Date(), new Date());

				}

				// Removes the temp DWF and any Redline.xml left in the client's local directory.
				protected void cleanup() {
					if ( localFile != null )
						localFile.delete();
					// The local directory is unset when the upload failed before reaching it.
					if ( ftpClient.getLocalDirectory() != null )
						(new File(ftpClient.getLocalDirectory(), "Redline.xml")).delete();
				}
			}.upload();
		}
	}

	/**
	 * Collects identifiers from both the project tree and the redline tree, so the new name clashes
	 * with neither. For example, nextInt() = 42 gives "R42", retried if taken.
	 */
	protected String uniqueRedlineName(RedlineTreeHolder redlineHolder) {
		// Holds identifiers from both trees; the cast assumes every iterated node is a
		// CatalogElement.
		HashSet itemIds = new HashSet();
		
		for ( Iterator it = catalog.getProjectTree().treeIterator(); it.hasNext(); )
			itemIds.add(((CatalogElement) it.next()).getIdentifier());
		for ( Iterator it = redlineHolder.getRedlineTree().treeIterator(); it.hasNext(); )
			itemIds.add(((CatalogElement) it.next()).getIdentifier());
		
		String redlineName = null;
		// Repeats until the name is unused in either tree, so a clash only costs another draw.
		do {
			redlineName = "R" + Integer.toString(Math.abs(random.nextInt()));
		} while ( itemIds.contains(redlineName) );

		return redlineName;
	}

	protected String newDwfFileName() {
		// A fresh generator on each call; only the last two digits of its value are used.
		String s = Integer.toString(Math.abs((new Random()).nextInt()));
		// The name is "R", the current time in milliseconds, two random digits and ".dwf"; for
		// example time 123456 and random 98765 give "R12345665.dwf".
		return "R"
			+ Long.toString((new Date()).getTime())
			+ s.substring(s.length() - 2, s.length())
			+ ".dwf";
	}
	
	/**
	 * Called by both flows only after the catalog has been saved; documents without a redline
	 * layer are left unchanged.
	 */
	protected void finish() {
		if ( redlineDocument.getRedLineLayer() != null )
			redlineDocument.getRedLineLayer().reset();
	}
}
