package com.bellano.reviewer;

import com.bellano.awt.ImageStrip;
import com.bellano.redline.DrawingMode;
import com.bellano.redline.RedlineViewer;
import com.bellano.reviewer.redline.RedlineUploader;
import com.bellano.swing.ComponentUtils;
import com.bellano.swing.KeyedToolBar;
import com.bellano.swing.NonEmptyButtonGroup;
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

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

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
    static final int DISTANCE = 1;
    static final int AREA = 2;
    static final int ANGLE = 3;
    static final int COORDINATE = 4;
    static final int ZOOM_IN = 10;
    static final int ZOOM_OUT = 11;
    static final int FIT = 12;
    static final int PRINT = 13;
    static final int SAVE = 14;
    static final int SETTINGS = 15;
    static final int UPLOAD = 16;
    /**
     * Command ids of the markup tools: MARKUP plus the DrawingMode kind, from
     * DrawingMode.SELECT to DrawingMode.GROUP.
     */
    static final int MARKUP = 20;

    private JDocumentViewer viewer;
    private KeyedToolBar toolBar;
    private DocumentViewPanel viewPanel;
    private JPanel sidePanel;
    private RedlineSettingsPanel redlineSettings;
    private SettingsPanel settings;
    /** The markup editor of the drawing shown; the markup buttons choose its kind. */
    private DrawingMode drawingMode;
    /** The buttons of the tools that work on the drawing; at most one is selected. */
    private NonEmptyButtonGroup toolButtons = new NonEmptyButtonGroup();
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
            viewPanel.getImageViewer().addPreview(previewViewer.getImagePanel());
            viewPanel.getRedlineViewer().addPropertyChangeListener(previewViewer.getRedlinePanel());
        }
    }

    /**
     * Stops feeding the previews.
     */
    public void onStop() {
        if (previewViewer != null) {
            viewPanel.getImageViewer().removePropertyChangeListener(previewViewer.getImagePanel());
            viewPanel.getRedlineViewer().removePropertyChangeListener(previewViewer.getRedlinePanel());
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
        ActionListener commands = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runCommand(toolBar.getButtonId((AbstractButton) e.getSource()));
            }
        };
        // Images 0 to 5 of the strip are the zoom in, zoom out, fit, print, save and settings
        // commands; a strip with fewer images adds no buttons.
        if (strip != null && strip.getCount() >= 6) {
            toolBar.addButton(new ImageIcon(strip.getImage(0)), bundle.getString("ID-DV-300"), ZOOM_IN).addActionListener(commands);
            toolBar.addButton(new ImageIcon(strip.getImage(1)), bundle.getString("ID-DV-301"), ZOOM_OUT).addActionListener(commands);
            toolBar.addButton(new ImageIcon(strip.getImage(2)), bundle.getString("ID-DV-302"), FIT).addActionListener(commands);
            toolBar.addSeparator();
            toolBar.addButton(new ImageIcon(strip.getImage(3)), bundle.getString("ID-DV-303"), PRINT).addActionListener(commands);
            toolBar.addButton(new ImageIcon(strip.getImage(4)), bundle.getString("ID-DV-304"), SAVE).addActionListener(commands);
            toolBar.addSeparator();
            toolBar.addToggleButton(new ImageIcon(strip.getImage(5)), bundle.getString("ID-DV-305"), SETTINGS).addActionListener(commands);
        }
        drawingMode = new DrawingMode(viewPanel.getRedlineViewer());
        ImageStrip markupStrip = null;
        try {
            markupStrip = ImageStrip.fromUrl(new URL(viewer.getCodeBase(), "images/RedlineToolbar.gif"));
        } catch (MalformedURLException ex) {
        }
        // Images 0 to 9 of the markup strip are select, line, cloud, ellipse, rectangle, arrow,
        // polyline, text, labeled arrow and group, in DrawingMode's order of kinds.
        if (markupStrip != null && markupStrip.getCount() > DrawingMode.GROUP) {
            ActionListener markup = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectMarkup(toolBar.getButtonId((AbstractButton) e.getSource()) - MARKUP);
                }
            };
            toolBar.addSeparator();
            for (int kind = DrawingMode.SELECT; kind <= DrawingMode.GROUP; kind++) {
                JToggleButton button = toolBar.addToggleButton(new ImageIcon(markupStrip.getImage(kind)), bundle.getString("ID-DV-" + (320 + kind)), MARKUP + kind);
                button.addActionListener(markup);
                toolButtons.add(button);
            }
        }
        // Images 6 to 9 of the strip are the distance, area, angle and coordinate tools, image 10
        // the redline upload; a strip with fewer images adds none of them.
        if (strip != null && strip.getCount() > 10) {
            toolBar.addSeparator();
            for (int tool = DISTANCE; tool <= COORDINATE; tool++) {
                JToggleButton button = toolBar.addToggleButton(new ImageIcon(strip.getImage(5 + tool)), bundle.getString("ID-DV-" + (306 + tool)), tool);
                button.addActionListener(new ToolSelectionListener(this));
                toolButtons.add(button);
            }
            toolBar.addSeparator();
            toolBar.addButton(new ImageIcon(strip.getImage(10)), bundle.getString("ID-DV-311"), UPLOAD).addActionListener(commands);
        }
        ComponentUtils.setRollover(toolBar, true);

        redlineSettings = new RedlineSettingsPanel();
        settings = new SettingsPanel(viewer.getOptions());
        // New markup and the selected shape take the colour, font and note set here.
        redlineSettings.addPropertyChangeListener(drawingMode);
        drawingMode.setColor(redlineSettings.getRedlineColor());
        drawingMode.setFont(redlineSettings.getRedlineFont());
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
     * The view commands are enabled while a document is shown, the markup and
     * measuring tools while a drawing is, and the upload while a drawing of a
     * project catalog's item is.
     */
    private void updateCommands() {
        boolean shown = viewPanel.getDocument() != null;

        toolBar.setButtonEnabled(ZOOM_IN, shown);
        toolBar.setButtonEnabled(ZOOM_OUT, shown);
        toolBar.setButtonEnabled(FIT, shown);
        toolBar.setButtonEnabled(PRINT, shown);
        toolBar.setButtonEnabled(SAVE, shown);
        for (int kind = DrawingMode.SELECT; kind <= DrawingMode.GROUP; kind++) {
            toolBar.setButtonEnabled(MARKUP + kind, viewPanel.isDrawingShown());
        }
        for (int tool = DISTANCE; tool <= COORDINATE; tool++) {
            toolBar.setButtonEnabled(tool, viewPanel.isDrawingShown());
        }
        toolBar.setButtonEnabled(UPLOAD, viewPanel.isDrawingShown() && viewer.getDisplayedElement() != null && viewer.getProjectCatalog() != null);
    }

    /**
     * Makes the markup editor draw the chosen kind, or select; the selected
     * kind's button clicked again ends the editing.
     */
    private void selectMarkup(int kind) {
        RedlineViewer redlineViewer = viewPanel.getRedlineViewer();
        if (toolBar.isButtonSelected(MARKUP + kind)) {
            drawingMode.setKind(kind);
            redlineViewer.getToolState().setActive(drawingMode);
        } else if (redlineViewer.getToolState().getActive() == drawingMode) {
            redlineViewer.getToolState().setActive(null);
        }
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
        case UPLOAD:
            new RedlineUploader(viewer, viewer.getProjectCatalog(), viewer.getDisplayedElement(), viewPanel.getDocument(), viewPanel.getRedlineViewer().getDocument()).start();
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
