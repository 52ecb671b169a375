package com.bellano.reviewer;

import com.bellano.awt.ImageStrip;
import com.bellano.redline.RedlineViewer;
import com.bellano.swing.ComponentUtils;
import com.bellano.swing.KeyedToolBar;
import com.bellano.util.ComponentRegistry;
import com.bellano.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The document tab of the document viewer: a tool bar with the view
 * commands, the document view, and the settings side panels. Each loaded
 * document is reported as a "document" property change carrying a
 * <b>ReportDocument</b>.
 */
public class DocumentPanel extends JPanel {
    /**
     * Command ids of the tool bar; ids 1 to 4 are the measuring tools that
     * ToolSelectionListener starts.
     */
    static final int ZOOM_IN = 10;
    static final int ZOOM_OUT = 11;
    static final int FIT = 12;
    static final int PRINT = 13;
    static final int SAVE = 14;
    static final int SETTINGS = 15;

    private JDocumentViewer viewer;
    private KeyedToolBar toolBar;
    private DocumentViewPanel viewPanel;
    private JPanel sidePanel;
    private RedlineSettingsPanel redlineSettings;
    private SettingsPanel settings;
    /** The info viewer whose previews follow this panel's view, while started. */
    private JInfoViewer previewViewer;

    /**
     * Constructs the document tab of the viewer.
     * @param viewer The document viewer. Cannot be <code>null</code>.
     */
    public DocumentPanel(JDocumentViewer viewer) {
        if (viewer == null) {
            throw new IllegalArgumentException("Invalid document viewer applet.");
        }
        this.viewer = viewer;
        buildUi();
    }

    /**
     * Feeds the previews of the registered info viewer: the overview follows
     * the drawing's view, the image preview follows the image.
     */
    public void onStart() {
        if ((previewViewer = (JInfoViewer) ComponentRegistry.lookup("com.bellano.reviewer.JInfoViewer")) != null) {
            viewPanel.getImageViewer().addPreview(previewViewer.getImageSource());
            viewPanel.getRedlineViewer().addPropertyChangeListener(previewViewer.getRedlineDocument());
        }
    }

    /**
     * Stops feeding the previews.
     */
    public void onStop() {
        if (previewViewer != null) {
            viewPanel.getImageViewer().removePropertyChangeListener(previewViewer.getImageSource());
            viewPanel.getRedlineViewer().removePropertyChangeListener(previewViewer.getRedlineDocument());
            previewViewer = null;
        }
    }

    /**
     * Starts loading the document; the "document" change follows when it has
     * been loaded.
     * @param url Location of the document.
     * @param mimeType Its MIME type, a drawable one.
     */
    public void openDocument(URL url, String mimeType) {
        viewPanel.openDocument(url, mimeType);
    }

    /**
     * Removes the shown document.
     */
    public void clearDocument() {
        viewPanel.clearDocument();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toolBar.setEnabled(enabled);
        viewPanel.setEnabled(enabled);
        redlineSettings.setEnabled(enabled);
        settings.setEnabled(enabled);
    }

    private void buildUi() {
        MessageBundle bundle = JDocumentViewer.getResources();
        ImageStrip strip = null;
        try {
            strip = ImageStrip.fromUrl(new URL(viewer.getCodeBase(), "images/DocumentToolbar.gif"));
        } catch (MalformedURLException ex) {
        }

        viewPanel = new DocumentViewPanel(viewer);
        viewPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        toolBar = new KeyedToolBar();
        toolBar.setFloatable(false);
        // Images 0 to 5 of the strip are the zoom in, zoom out, fit, print, save and settings
        // commands; a strip with fewer images adds no buttons.
        if (strip != null && strip.getCount() >= 6) {
            ActionListener commands = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    runCommand(toolBar.getButtonId((javax.swing.AbstractButton) e.getSource()));
                }
            };
            toolBar.addButton(new ImageIcon(strip.getImage(0)), bundle.getString("ID-DV-300"), ZOOM_IN).addActionListener(commands);
            toolBar.addButton(new ImageIcon(strip.getImage(1)), bundle.getString("ID-DV-301"), ZOOM_OUT).addActionListener(commands);
            toolBar.addButton(new ImageIcon(strip.getImage(2)), bundle.getString("ID-DV-302"), FIT).addActionListener(commands);
            toolBar.addSeparator();
            toolBar.addButton(new ImageIcon(strip.getImage(3)), bundle.getString("ID-DV-303"), PRINT).addActionListener(commands);
            toolBar.addButton(new ImageIcon(strip.getImage(4)), bundle.getString("ID-DV-304"), SAVE).addActionListener(commands);
            toolBar.addSeparator();
            toolBar.addToggleButton(new ImageIcon(strip.getImage(5)), bundle.getString("ID-DV-305"), SETTINGS).addActionListener(commands);
        }
        ComponentUtils.setRollover(toolBar, true);

        redlineSettings = new RedlineSettingsPanel();
        settings = new SettingsPanel(viewer.getOptions());
        sidePanel = new JPanel(new BorderLayout());
        sidePanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        sidePanel.add(redlineSettings, BorderLayout.CENTER);
        sidePanel.add(settings, BorderLayout.SOUTH);
        sidePanel.setVisible(false);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(toolBar, BorderLayout.WEST);
        headerPanel.add(new JSeparator(), BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(viewPanel, BorderLayout.CENTER);
        add(sidePanel, BorderLayout.EAST);

        viewPanel.addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateCommands();
                // A drawing is also written, with its redlines, to a local file that the catalog
                // keeps as the item's cached copy.
                if (viewPanel.isDrawingShown() && viewer.getDisplayedElement() != null) {
                    new DrawingCacheThread(viewer.getDisplayedElement(), viewPanel.getRedlineViewer().getDocument()).start();
                }
                firePropertyChange("document", e.getOldValue(), e.getNewValue());
            }
        });
        updateCommands();
    }

    /**
     * The view commands are enabled while a document is shown.
     */
    private void updateCommands() {
        boolean shown = viewPanel.getDocument() != null;

        toolBar.setButtonEnabled(ZOOM_IN, shown);
        toolBar.setButtonEnabled(ZOOM_OUT, shown);
        toolBar.setButtonEnabled(FIT, shown);
        toolBar.setButtonEnabled(PRINT, shown);
        toolBar.setButtonEnabled(SAVE, shown);
    }

    private void runCommand(int commandId) {
        switch (commandId) {
        case ZOOM_IN:
            viewPanel.zoom(1.5);
            break;
        case ZOOM_OUT:
            viewPanel.zoom(1 / 1.5);
            break;
        case FIT:
            viewPanel.fitToWindow();
            break;
        case PRINT:
            printDocument();
            break;
        case SAVE:
            saveDocument();
            break;
        case SETTINGS:
            sidePanel.setVisible(toolBar.isButtonSelected(SETTINGS));
            revalidate();
            repaint();
            break;
        }
    }

    private void printDocument() {
        PrinterJob job = PrinterJob.getPrinterJob();

        job.setPrintable(viewPanel.getDocument());
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                ReviewMessageDialog.showError(viewer, JDocumentViewer.getResources().getString("ERR-DV-31"));
            }
        }
    }

    private void saveDocument() {
        ReportDocument document = viewPanel.getDocument();
        String title = document.getTitle();
        StartDirFileChooser chooser = new StartDirFileChooser();

        chooser.setDialogTitle(JDocumentViewer.getResources().getString("ID-DV-306"));
        if (title.lastIndexOf('.') != -1) {
            chooser.setFileFilter(new FileExtensionFilter(title.substring(title.lastIndexOf('.'))));
        }
        chooser.setSelectedFile(new FileNameSanitizer().sanitizePath(new File(title)));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                viewPanel.saveDocument(chooser.getSelectedFile());
            } catch (IOException ex) {
                ReviewMessageDialog.showError(viewer, JDocumentViewer.getResources().getString("ERR-DV-30"));
            }
        }
    }

    static KeyedToolBar getToolbar(DocumentPanel panel) {
        return panel.toolBar;
    }

    static RedlineViewer getViewer(DocumentPanel panel) {
        return panel.viewPanel.getRedlineViewer();
    }
}
