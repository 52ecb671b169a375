package com.bellano.reviewer.redline;

import com.bellano.ftp.FtpClient;
import com.bellano.ftp.FtpException;
import com.bellano.net.UrlUtils;
import com.bellano.reviewer.JDocumentViewer;
import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.RedlineCatalogReader;
import com.bellano.reviewer.catalog.RedlineCatalogWriter;
import com.bellano.reviewer.util.TempDirectory;
import com.bellano.util.Stopwatch;
import com.bellano.xml.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * FTP-backed redline operation. Subclasses call connect, lock, transfer and release in that order.
 */
abstract class RedLineTask extends RedLineBase {
    protected FtpClient ftpClient = new FtpClient();

    /**
     * True while this task holds the remote client.lock.
     */
    protected boolean locked;

    /**
     * @param catalog
     */
    public RedLineTask(ProjectCatalog catalog) {
        super(catalog);
        ftpClient.setMessages(JDocumentViewer.getResources());
    }

    protected void connect() throws RedLineException {
        try {
            ftpClient.open(projectCatalog.getProjectLocation().getHost(),
                    projectCatalog.getProjectLocation().getPort());
        } catch (FtpException e) {
            reportError("ERR-DV-10", e.getMessage());
        }
    }

    /**
     * Logs in and enters the project folder in binary transfer mode.
     *
     * @throws RedLineException
     */
    protected void login(String account, String password)
            throws RedLineException {
        try {
            ftpClient.login(account, password);
            ftpClient.changeDirectory(projectCatalog.getProjectLocation()
                    .getPath());
            ftpClient.setTransferMode(FtpClient.BINARY);
        } catch (FtpException e) {
            reportError("ERR-DV-11", e.getMessage());
        }
    }

    /**
     * @throws RedLineException
     */
    protected void disconnect() throws RedLineException {
        try {
            ftpClient.quit();
        } catch (FtpException e) {
            reportError("ERR-DV-12", e.getMessage());
        }
    }

    protected void waitForLock() throws RedLineException {
        Stopwatch stw = new Stopwatch();
        stw.start();
        // Retries creating client.lock every 2500 ms until it succeeds or lockTimeout ms have
        // passed. An interrupt only shortens one wait.
        while (!locked) {
            try {
                ftpClient.createFile("client.lock");
                locked = true;
            } catch (FtpException e1) {
                if (stw.elapsed() >= lockTimeout)
                    reportError("ERR-DV-16");
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected void releaseLock() {
        // Only a lock this task holds is deleted, so calling this from failure paths is harmless.
        if (!locked)
            return;
        try {
            // A missing or undeletable lock file is ignored.
            ftpClient.deleteFile("client.lock");
            locked = false;
        } catch (FtpException e1) {
            // ignore
        }
    }

    /**
     * @return true if success
     * @throws RedLineException
     */
    protected boolean downloadRedlineXml() throws RedLineException {
        try {
            ftpClient.setLocalDirectory(TempDirectory.getTempDirectory()
                    .getAbsolutePath());
            ftpClient.downloadFile("Redline.xml");
            return true;
        } catch (FtpException e1) {
            // Only the first token of the reply text is read, e.g. "550 No such file" gives 550.
            if (e1.getReply() != null && e1.getReply().getMessage() != null) {
                StringTokenizer tz = new StringTokenizer(e1.getReply().getMessage());
                if (tz.countTokens() > 0) {
                    try {
                        int errorCode = Integer.parseInt(tz.nextToken());
                        switch (errorCode) {
                            case 550: { //  Requested action not taken. File unavailable (e.g., file not found, no access).
                                // try to download base
                                try {
                                    // On 550, the base Redline.xml next to the catalog URL is
                                    // copied into the local directory instead.
                                    return UrlUtils.copyToFile(
                                            new URL(projectCatalog.getUrl(), "Redline.xml"),
                                            new File(ftpClient.getLocalDirectory(),
                                                    "Redline.xml"));
                                } catch (MalformedURLException e) {
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // Other reply codes, unparsable replies or a malformed base URL give false.
            return false;
        }
    }

    /**
     * @throws RedLineException
     */
    protected void loadRedline() throws RedLineException {
        File f = new File(ftpClient.getLocalDirectory(), "Redline.xml");
        // A missing local file leaves redlineHolder unchanged.
        if (f.exists()) {
            try {
                redlineHolder = new RedlineCatalogReader(f.toURL()).load();
                // The loaded tree shares the project tree's icons, as the catalog viewer's does.
                redlineHolder.getRedlineTree().setImageList(projectCatalog.getProjectTree()
                        .getImageList());
                redlineHolder.getRedlineTree().linkImages(projectCatalog.getProjectTree());
            } catch (Exception e1) {
                // Any load or link failure becomes ERR-DV-15.
                reportError("ERR-DV-15");
            }
        }
    }

    /**
     * @throws RedLineException
     */
    protected void deleteRedline() throws RedLineException {
        try {
            ftpClient.deleteFile("Redline.xml");
        } catch (FtpException e) {
            // 550: the project has no Redline.xml yet, which is not an error here.
            if (e.getReply() == null || e.getReply().getCode() != 550)
                reportError("ERR-DV-18", e.getMessage());
        }
    }

    /**
     * Fails with ERR-DV-22 when the project has no redline catalog.
     *
     * @throws RedLineException
     */
    protected void checkRedlineLoaded() throws RedLineException {
        if (redlineHolder == null)
            reportError("ERR-DV-22");
    }

    /**
     * Deletes a file given by its href relative to the project folder.
     *
     * @throws RedLineException
     */
    protected void deleteRemoteFile(String href) throws RedLineException {
        try {
            ftpClient.deleteFile(href);
        } catch (FtpException e) {
            reportError("ERR-DV-21", href);
        }
    }

    /**
     * Writes the redline catalog as Redline.xml into the local directory.
     *
     * @throws RedLineException
     */
    protected void saveRedlineXml() throws RedLineException {
        FileOutputStream os = null;
        try {
            // The local directory is the temp folder downloadRedlineXml set.
            os = new FileOutputStream(new File(ftpClient.getLocalDirectory(), "Redline.xml"));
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

    /**
     * Stores the local Redline.xml in the project folder.
     *
     * @throws RedLineException
     */
    protected void uploadRedlineXml() throws RedLineException {
        try {
            ftpClient.putFile("Redline.xml");
        } catch (FtpException e) {
            reportError("ERR-DV-17", e.getMessage());
        }
    }
}
