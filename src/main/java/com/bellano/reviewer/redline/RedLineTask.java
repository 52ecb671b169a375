package com.bellano.reviewer.redline;

import com.bellano.ftp.FtpClient;
import com.bellano.ftp.FtpException;
import com.bellano.net.UrlUtils;
import com.bellano.reviewer.JDocumentViewer;
import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.reviewer.catalog.RedlineCatalogReader;
import com.bellano.reviewer.util.TempDirectory;
import com.bellano.util.Stopwatch;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * FTP-backed redline operation. Subclasses call connect, lock, transfer and release in that order.
 */
abstract class RedLineTask extends RedLineBase {
    protected FtpClient ftpClient = new FtpClient();

    /**
     * @param catalog
     */
    public RedLineTask(ProjectCatalog catalog) {
        super(catalog);
        ftpClient.setMessages(JDocumentViewer.getResources());
    }

    protected void connect() throws RedLineException {
        try {
            ftpClient.open(catalog.getProjectLocation().getHost(),
                    catalog.getProjectLocation().getPort());
        } catch (FtpException e) {
            reportError("ERR-DV-10", e.getMessage());
        }
    }

    /**
     * @throws RedLineException
     */
    protected void uploadFile(String account, String password)
            throws RedLineException {
        try {
            ftpClient.login(account, password);
            ftpClient.changeRemoteDirectory(catalog.getProjectLocation()
                    .getPath());
            ftpClient.setTransferMode(2);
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

    protected void waitForLock() {
        Stopwatch stw = new Stopwatch();
        stw.start();
        // Retries creating client.lock every 2500 ms until it succeeds or 120000 ms have passed.
        // An interrupt only shortens one wait.
        while (stw.elapsed() < 120000) {
            try {
                ftpClient.createFile("client.lock");
                break;
            } catch (FtpException e1) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected void releaseLock() {
        try {
            // A missing or undeletable lock file is ignored, so calling this from failure paths is
            // harmless.
            ftpClient.deleteFile("client.lock");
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
            ftpClient.changeLocalDirectory(TempDirectory.getTempDirectory()
                    .getAbsolutePath());
            ftpClient.downloadFile("Redline.xml");
            return true;
        } catch (FtpException e1) {
            // Only the first token of the reply text is read, e.g. "550 No such file" gives 550.
            if (e1.getReply() != null && e1.getReply().getText() != null) {
                StringTokenizer tz = new StringTokenizer(e1.getReply().getText());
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
                                            new URL(catalog.getUrl(), "Redline.xml"),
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
        // A missing local file leaves redlineTree unchanged.
        if (f.exists()) {
            try {
                redlineTree = new RedlineCatalogReader(f.toURL()).load();
                redlineTree.getImageList().linkImages(catalog.getProjectTree()
                        .getIconIndex());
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
            try {
                // A failure here is ignored. Only a deleteRemoteFile failure reports ERR-DV-18.
                ftpClient.removeFile("Redline.xml");
            } catch (FtpException e1) {
            }
            ftpClient.deleteRemoteFile("Redline.xml");
        } catch (FtpException e) {
            reportError("ERR-DV-18", e.getMessage());
        }
    }
}
