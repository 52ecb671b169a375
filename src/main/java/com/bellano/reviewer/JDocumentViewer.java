package com.bellano.reviewer;

import com.bellano.awt.ImageStrip;
import com.bellano.net.ResourceCache;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogUtils;
import com.bellano.reviewer.catalog.ProjectCatalog;
import com.bellano.util.ComponentRegistry;
import com.bellano.util.MessageBundle;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Viewer of documents. The displayed document is shown on a document tab,
 * its attachments on an attachment tab. The viewer can run alone or be
 * embedded in a parent applet.
 */
public class JDocumentViewer extends JEmbeddableApplet {
    private PassiveFtpSetting options;
    private JRootPane rootPane;
    private JTabbedPane tabbedPane;
    private DocumentPanel documentPanel;
    private DocumentMailPanel attachmentPanel;
    private ProjectCatalog projectCatalog;
    private CatalogElement displayedElement;

    /**
     * Constructs a new viewer.
     */
    public JDocumentViewer() {
    }

    /**
     * Constructs a new viewer with reference to the parent applet.
     * @param parent Applet to use as parent. Cannot be <code>null</code>.
     */
    public JDocumentViewer(JApplet parent) {
        super(parent);
    }

    /**
     * Retrieves the loaded project catalog.
     * @return Current project catalog.
     */
    public ProjectCatalog getProjectCatalog() {
        return projectCatalog;
    }

    /**
     * Retrieves element that is currently displayed.
     * @return Element that is shown.
     */
    public CatalogElement getDisplayedElement() {
        return displayedElement;
    }

    /**
     * Adds the specified attachment to the attachment page.
     * @param attachment The attachment to add.
     */
    public void showAttachment(ReviewSource attachment) {
        attachmentPanel.addAttachment(attachment);
    }

    /**
     * Displays the specified project element using the specified context.
     * @param context Project context for catalog entry. Cannot be
     * <code>null</code>.
     * @param element Catalog entry to display. Cannot be <code>null</code>.
     */
    public void displayElement(final ProjectContext context, final CatalogElement element) {
        // On the event dispatch thread the element is rendered at once. From any other thread,
        // invokeAndWait blocks the caller until rendering has finished, so the displayed element
        // is current when this returns. Any exception from the wait or from rendering is dropped,
        // and the caller gets no sign of it.
        if (SwingUtilities.isEventDispatchThread()) {
            renderElement(context, element);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        renderElement(context, element);
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Determines whether attachment tab is currently selected.
     * @return <code>true</code> if attachment tab is selected,<code>false</code>
     * otherwise.
     */
    public boolean isAttachmentTabSelected() {
        // Index 1 is the attachment tab because buildUi adds the document tab first and the
        // attachment tab second.
        return tabbedPane.getSelectedIndex() == 1;
    }

    /**
     * Retrieves the options of this viewer.
     * @return Options of the viewer, or <code>null</code> before
     * <code>init</code> was called.
     */
    public PassiveFtpSetting getOptions() {
        return options;
    }

    /**
     * Invoked to initialize viewer state.
     * @see JApplet#init
     */
    public void init() {
        // Any Throwable from creating the options or building the panels is only printed. start
        // and stop use the panels and options created here.
        try {
            createOptions();
            buildUi();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the viewer and starts its panels.
     * @see JApplet#start
     */
    public void start() {
        // The registry key is the fully qualified class name. ViewerPanelsController uses the same
        // kind of key to find the other viewers.
        ComponentRegistry.register(getClass().getName(), this);
        documentPanel.onStart();
        attachmentPanel.onStart();
    }

    /**
     * Unregisters the viewer, stops its panels and saves its options.
     * @see JApplet#stop
     */
    public void stop() {
        // The order is: unregister, stop the document panel, save the attachment settings, then
        // save the options. releaseOptions needs the options created by init.
        ComponentRegistry.unregister(getClass().getName());
        documentPanel.onStop();
        attachmentPanel.saveSettings();
        releaseOptions();
    }

    /**
     * Stores the displayed project catalog and reports the change through a
     * property-change event.
     * @param catalog Catalog to remember.
     */
    private void setProjectCatalog(ProjectCatalog catalog) {
        // firePropertyChange sends no event when the old and new values are equal and not null.
        // Listeners therefore hear only real changes.
        ProjectCatalog previous = projectCatalog;

        projectCatalog = catalog;
        firePropertyChange("displayed-project-catalog", previous, projectCatalog);
    }

    /**
     * Stores the displayed element and reports the change through a
     * property-change event.
     * @param element The element that is being displayed now.
     */
    private void setDisplayedElement(CatalogElement element) {
        CatalogElement previous = displayedElement;

        displayedElement = element;
        firePropertyChange("displayed-catalog-element", previous, displayedElement);
    }

    /**
     * Queries the enabled state of the tab pane.
     * @return <code>true</code> if the tab pane is enabled.
     */
    boolean isTabsEnabled() {
        return tabbedPane.isEnabled();
    }

    /**
     * Uses the passed in value to set the tab pane and all aggregate panes'
     * enabled state.
     * @param enabled Boolean specifying the requested enabled state.
     */
    void setPanelsEnabled(boolean enabled) {
        tabbedPane.setEnabled(enabled);
        documentPanel.setEnabled(enabled);
        attachmentPanel.setEnabled(enabled);
    }

    /**
     * Created in init, so getOptions returns null until then.
     */
    private void createOptions() {
        options = new PassiveFtpSetting(this);
    }

    /**
     * Persists the options when the viewer stops. It must not run before createOptions.
     */
    private void releaseOptions() {
        options.save();
    }

    private void buildUi() {
        try {
            // If the system look and feel cannot be set, the default one is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Throwable ex) {
        }
        ImageStrip strip = null;
        try {
            // The tab image strip is loaded relative to the code base, which comes from the parent
            // applet when embedded. If the URL is malformed, the strip stays null.
            strip = ImageStrip.fromUrl(new URL(getCodeBase(), "images/TabPanel.gif"));
        } catch (MalformedURLException ex) {
        }
        MessageBundle bundle = getResources();

        // The viewer has its own root pane inside its content pane. When JReviewer moves only the
        // content pane, getOverlayPane still gives a layered pane that stays with this
        // viewer.
        rootPane = new JRootPane();
        tabbedPane = new JTabbedPane();
        documentPanel = new DocumentPanel(this);
        attachmentPanel = new DocumentMailPanel(this);
        // Icons are used only when the strip has at least two images: image 0 for the document tab
        // and image 1 for the attachment tab. Otherwise the tabs are text only.
        if (strip == null || strip.getCount() < 2) {
            tabbedPane.addTab(bundle.getString("ID-DV-800"), documentPanel);
            tabbedPane.addTab(bundle.getString("ID-DV-801"), attachmentPanel);
        } else {
            tabbedPane.addTab(bundle.getString("ID-DV-800"), new ImageIcon(strip.getImage(0)), documentPanel);
            tabbedPane.addTab(bundle.getString("ID-DV-801"), new ImageIcon(strip.getImage(1)), attachmentPanel);
        }
        rootPane.getContentPane().setLayout(new BorderLayout());
        rootPane.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(rootPane, BorderLayout.CENTER);
        documentPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Only "document" events with a non-null new value are handled, so clearing the
                // document adds nothing.
                if (event.getPropertyName().equals("document") && event.getNewValue() != null) {
                    // Each newly loaded document is offered as an attachment backed by a temp file.
                    attachmentPanel.addAttachment(new ReviewSource() {
                        private ReportDocument entry = (ReportDocument) event.getNewValue();
                        // The title and version are joined with no separator; for example, "Plan"
                        // and "2" give "Plan2". Only the last path element of the sanitized path
                        // is kept as the name.
                        private String name = new FileNameSanitizer().sanitizePath(new File(entry.getTitle() + entry.getVersion())).getName();
                        private File tempFile;

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public File getFile() {
                            // The document is written on the first call and the file is reused
                            // after that. After an IOException the field is reset to null, so this
                            // call returns null and the next call tries again.
                            if (tempFile == null) {
                                try {
                                    entry.writeTo(tempFile = File.createTempFile("Attachment", null), entry.getProperties());
                                } catch (IOException ex) {
                                    tempFile = null;
                                }
                                if (tempFile != null) {
                                    // The temp file is deleted when the JVM exits.
                                    tempFile.deleteOnExit();
                                }
                            }

                            return tempFile;
                        }
                    });
                }
            }
        });
    }

    JLayeredPane getOverlayPane() {
        return rootPane.getLayeredPane();
    }

    private void renderElement(ProjectContext context, CatalogElement element) {
        String mimeType;

        // Nothing happens when the element equals the one already shown, so the tab selection and
        // any error dialogs are not repeated. Both property changes fire before anything is
        // loaded, and the document tab is selected. Without a project catalog there is no context.
        if (displayedElement == null || !displayedElement.equals(element)) {
            setProjectCatalog(context != null ? context.getCatalog() : null);
            setDisplayedElement(element);
            tabbedPane.setSelectedIndex(0);
            // mimeType is assigned here and checked again below for supported types. A null type
            // clears both panels.
            if ((mimeType = CatalogUtils.getMimeType(element)) != null && MimeTypes.isDrawableType(mimeType)) {
                URL url = null;
                try {
                    url = context.resolveUrl(CatalogUtils.getHref(element));
                } catch (MalformedURLException ex) {
                }
                if (url != null) {
                    // A document is opened in both panels only if the resource cache reports it as
                    // found. Otherwise the panels are cleared and ERR-CV-1 is shown.
                    if (ResourceCache.getInstance().getInfo(url).isFound()) {
                        documentPanel.openDocument(url, mimeType);
                        attachmentPanel.openDocument(url, mimeType);
                    } else {
                        documentPanel.clearDocument();
                        attachmentPanel.clearDocument();
                        ReviewMessageDialog.showError(this, getResources().getString("ERR-CV-1"));
                        documentPanel.clearDocument();
                        attachmentPanel.clearDocument();
                    }
                }
            } else {
                documentPanel.clearDocument();
                attachmentPanel.clearDocument();
            }
            // This check also runs after a drawable type was opened. An unsupported type gets
            // ERR-CV-2 when it is "pmk" (case ignored) and ERR-CV-0 otherwise, and both panels end
            // up cleared.
            if (mimeType != null && !MimeTypes.isSupportedType(mimeType)) {
                if ("pmk".equalsIgnoreCase(mimeType)) {
                    ReviewMessageDialog.showError(this, getResources().getString("ERR-CV-2"));
                } else {
                    ReviewMessageDialog.showError(this, getResources().getString("ERR-CV-0"));
                }
                documentPanel.clearDocument();
                attachmentPanel.clearDocument();
            }
        }
    }

    /**
     * The same bundle is used by the other reviewer classes for their labels and messages.
     */
    public static MessageBundle getResources() {
        return MessageBundle.getBundle("com.bellano.reviewer.resource.Reviewer");
    }
}
