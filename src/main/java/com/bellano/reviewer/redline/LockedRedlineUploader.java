package com.bellano.reviewer.redline;

import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.RedlineCatalogReader;
import com.bellano.reviewer.catalog.RedlineCatalogWriter;
import com.bellano.util.Stopwatch;
import com.bellano.xml.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Redline export for local redline storage folder.
 */
public class LockedRedlineUploader extends RedLineBase {
	/**
	 * Non-null exactly while this uploader holds the lock.
	 */
	protected File lockFile;
	
	public LockedRedlineUploader(ProjectCatalog catalog) {
		super(catalog);
	}
	
	// Retries once a second until the lock file can be created, for as long as the FTP lock waits.
	protected void acquireLock() throws RedLineException {
		Stopwatch stw = new Stopwatch();
		stw.start();
		// An interrupt does not end the wait.
		while ( lockFile == null ) {
			File f = new File(projectCatalog.getProjectLocation().getPath(), "client.lock");
			try {
				// Only one client can create the file; it exists while the lock is held.
				if ( f.createNewFile() ) {
					lockFile = f;
					break;
				}
			}
			catch (IOException x) {}
			if ( stw.elapsed() >= lockTimeout )
				reportError("ERR-DV-16");
			try {
				Thread.sleep(1000);
			} catch ( InterruptedException e ) {}
		}
	}
	
	protected void releaseLock() {
		if ( lockFile != null ) {
			lockFile.delete();
			// Reset to null so a second release does nothing and acquireLock can run again.
			lockFile = null;
		}
	}
	
	protected void loadRedlineXml() throws RedLineException {
		File redlineFile = new File(projectCatalog.getProjectLocation().getPath(), "Redline.xml");
		// With no file, redlineHolder is left as it was, and updateCatalog then builds a new tree.
		if ( redlineFile.exists() ) {
			try {
				redlineHolder = new RedlineCatalogReader(redlineFile.toURL()).load();
				// Loaded items are re-linked to the current project tree's entries and share its icons.
				redlineHolder.getRedlineTree().setImageList(projectCatalog.getProjectTree().getImageList());
				redlineHolder.getRedlineTree().linkImages(projectCatalog.getProjectTree());
			} catch (Exception x) {
				// Any parse or read error, not only I/O, is reported as ERR-DV-15.
				reportError("ERR-DV-15");
			}
		}
	}
	
	protected void saveRedlineXml() throws RedLineException {
		FileOutputStream os = null;
		try {
			// Overwrites the whole file with the in-memory tree, which is why it must have been
			// loaded under the same lock.
			os = new FileOutputStream(new File(projectCatalog.getProjectLocation().getPath(), "Redline.xml"));
			XmlWriter.write(
				new RedlineCatalogWriter(redlineHolder).toDocument(),
				os);
			os.flush();
		} catch ( IOException io ) {
			reportError("ERR-DV-17");
		} finally {
			try {
				if ( os != null )
					os.close();
			} catch ( IOException e ) {}
		}
	}
}
