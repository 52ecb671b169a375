package com.bellano.reviewer;

import com.bellano.image.ImageViewPanel;
import com.bellano.net.ResourceCache;
import com.bellano.net.ResourceInfo;
import com.bellano.redline.OverviewPanel;
import com.bellano.reviewer.catalog.CatalogElement;
import com.bellano.reviewer.catalog.CatalogEntry;
import com.bellano.reviewer.catalog.CatalogUtils;
import com.bellano.reviewer.catalog.ContentItem;
import com.bellano.reviewer.catalog.LinkElement;
import com.bellano.reviewer.catalog.RedlineFolder;
import com.bellano.reviewer.catalog.RedlineItem;
import com.bellano.swing.PathLabel;
import com.bellano.util.ComponentRegistry;
import com.bellano.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Displays information on a catalog element: a breadcrumb bar with the path
 * of the element at the top, the details of the element on the left and a
 * preview of its document on the right.
 * @see DocumentInfoPanel
 */
public class JInfoViewer extends JEmbeddableApplet {
    private PathLabel breadcrumb;
    private DocumentInfoPanel detailsPanel;
    private LayeredViewPanel previewPanel;

    /**
     * Constructs a new viewer.
     */
    public JInfoViewer() {
        super();
    }

    /**
     * Constructs a new viewer with reference to the parent applet.
     * @param parent Applet to use as parent. Cannot be <code>null</code>.
     */
    public JInfoViewer(JApplet parent) {
        super(parent);
    }

    /**
     * Displays the specified catalog entry using the specified context.
     * @param context Context for the catalog entry.
     * @param element The element to display. Cannot be <code>null</code>.
     */
    public void displayElement(final ProjectContext context, final CatalogElement element) {
        // On the event dispatch thread the info is updated at once. Otherwise invokeAndWait blocks
        // until the update is done, and any exception it reports is dropped.
        if (SwingUtilities.isEventDispatchThread()) {
            updateInfo(context, element);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        updateInfo(context, element);
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Initializes the viewer and gui.
     */
    public void init() {
        buildUi();
    }

    /**
     * Registers this viewer.
     */
    public void start() {
        // The key is the class name, which ViewerPanelsController uses to disable this viewer
        // while an overlay is shown.
        ComponentRegistry.register(getClass().getName(), this);
    }

    /**
     * Unregisters this viewer.
     */
    public void stop() {
        ComponentRegistry.unregister(getClass().getName());
    }

    /**
     * Sets the enabled state of the viewer, its breadcrumb bar and its
     * details panel.
     * @param enabled Boolean specifying enabled state.
     */
    public void setEnabled(boolean enabled) {
        // The preview panel is not included, so it keeps its own enabled state.
        super.setEnabled(enabled);
        breadcrumb.setEnabled(enabled);
        detailsPanel.setEnabled(enabled);
    }

    /**
     * Retrieves the current redline panel.
     * @return Redline panel of the preview.
     */
    OverviewPanel getRedlinePanel() {
        return previewPanel.getRedlinePanel();
    }

    /**
     * Retrieves the current image panel.
     * @return Image panel of the preview.
     */
    ImageViewPanel getImagePanel() {
        return previewPanel.getImagePanel();
    }

    private void buildUi() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Throwable ex) {
        }
        // The path names are shown joined by " > ".
        breadcrumb = new PathLabel(" > ");
        breadcrumb.setBackground(SystemColor.inactiveCaption);
        breadcrumb.setForeground(SystemColor.inactiveCaptionText);
        previewPanel = new LayeredViewPanel();
        previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // The preview starts hidden. updateInfo hides it again for elements that have no
        // previewable document.
        previewPanel.setVisible(false);
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        panel.setLayout(new BorderLayout());
        panel.add(previewPanel, BorderLayout.NORTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(breadcrumb, BorderLayout.NORTH);
        getContentPane().add(detailsPanel = new DocumentInfoPanel(), BorderLayout.WEST);
        getContentPane().add(panel, BorderLayout.EAST);
    }

    /**
     * Collects the titles from this element to the end of its chain. The chain follows
     * getContainer, and for a RedlineFolder with no container it follows the attached item. Popping
     * the stack puts the last element reached first. For example, A in container B, and B in
     * container C, gives ["C", "B", "A"]. The chain must end for the loop to stop.
     */
    private String[] getPathNames(CatalogElement element) {
        Stack stack = new Stack();
        CatalogElement next = null;

        stack.push(element.getTitle());
        // && binds tighter than ||, so the attached item is tried only when getContainer returned
        // null.
        while ((next = element.getContainer()) != null || (element instanceof RedlineFolder) && (next = ((RedlineFolder) element).getAttachedItem()) != null) {
            stack.push((element = next).getTitle());
        }
        String[] names = new String[stack.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = (String) stack.pop();
        }

        return names;
    }

    private void updateInfo(ProjectContext context, CatalogElement element) {
        breadcrumb.setPath(getPathNames(element));
        // The icon is replaced only when the parent has an image strip; otherwise the previous
        // icon stays. An index past the strip shows no icon. getTree must not be null.
        if (element.getTree().getImageList() != null) {
            breadcrumb.setIcon(element.getIconIndex() < element.getTree().getImageList().getCount() ? new ImageIcon(element.getTree().getImageList().getImage(element.getIconIndex())) : null);
        }
        // A CatalogEntry hides the whole details panel. Every other element shows it, with project
        // fields from the catalog root, or cleared when there is no root.
        if (element instanceof CatalogEntry) {
            if (detailsPanel.isVisible()) {
                detailsPanel.setVisible(false);
            }
        } else {
            if (!detailsPanel.isVisible()) {
                detailsPanel.setVisible(true);
            }
            if (context.getCatalogRoot() != null) {
                detailsPanel.setTitle(context.getCatalogRoot().getTitle());
                detailsPanel.setOwner(context.getCatalogRoot().getAuthor());
                detailsPanel.setAuthor(context.getCatalogRoot().getSet());
            } else {
                detailsPanel.setTitle(null);
                detailsPanel.setOwner(null);
                detailsPanel.setAuthor(null);
            }
            // Only link elements show the detail fields. Content items and redline items resolve
            // different hrefs for the size lookup.
            if (element instanceof LinkElement) {
                if (!detailsPanel.isDetailsVisible()) {
                    detailsPanel.setDetailsVisible(true);
                }
                if (element instanceof ContentItem) {
                    ContentItem contentItem = (ContentItem) element;

                    try {
                        URL url = context.resolveUrl(contentItem.getHref());
                        ResourceInfo info = ResourceCache.getInstance().getInfo(url);

                        detailsPanel.setModifiedDate(contentItem.getLastModified());
                        detailsPanel.setCreatedDate(contentItem.getCreated());
                        // The size comes from the resource cache for the resolved URL. If the URL
                        // is malformed, the dates and mime type are cleared and the size is set to
                        // -1.
                        detailsPanel.setFileSize(info.getContentLength());
                        detailsPanel.setMimeType(contentItem.getMimeType());
                    } catch (MalformedURLException ex) {
                        detailsPanel.setModifiedDate(null);
                        detailsPanel.setCreatedDate(null);
                        detailsPanel.setFileSize(-1);
                        detailsPanel.setMimeType(null);
                    }
                } else if (element instanceof RedlineItem) {
                    RedlineItem redlineItem = (RedlineItem) element;

                    try {
                        URL url = context.resolveUrl(redlineItem.getHref());
                        ResourceInfo info = ResourceCache.getInstance().getInfo(url);

                        detailsPanel.setModifiedDate(redlineItem.getLastModified());
                        detailsPanel.setCreatedDate(redlineItem.getCreated());
                        detailsPanel.setFileSize(info.getContentLength());
                        detailsPanel.setMimeType(redlineItem.getMimeType());
                    } catch (MalformedURLException ex) {
                        detailsPanel.setModifiedDate(null);
                        detailsPanel.setCreatedDate(null);
                        detailsPanel.setFileSize(-1);
                        detailsPanel.setMimeType(null);
                    }
                }
            } else {
                detailsPanel.setDetailsVisible(false);
            }
        }
        String mimeType;

        // A DWF type with a found document shows the redline layer, and an image type with a found
        // document shows the image layer. Any other case, including a null type, hides the
        // preview.
        if ((mimeType = CatalogUtils.getMimeType(element)) != null) {
            if (MimeTypes.isDwfType(mimeType) && hasDocument(context, element)) {
                if (!previewPanel.isRedlineVisible()) {
                    previewPanel.setRedlineVisible(true);
                }
            } else if (MimeTypes.isImageType(mimeType) && hasDocument(context, element)) {
                if (!previewPanel.isImageVisible()) {
                    previewPanel.setImageVisible(true);
                }
            } else {
                if (previewPanel.isVisible()) {
                    previewPanel.setVisible(false);
                }
            }
        } else {
            if (previewPanel.isVisible()) {
                previewPanel.setVisible(false);
            }
        }
        // JReviewer's split pane measured this viewer before an item was shown; it measures it
        // again when the item's information no longer fits.
        JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, getContentPane());
        if (split != null && getContentPane().getHeight() < getContentPane().getMinimumSize().height) {
            split.resetToPreferredSizes();
        }
    }

    public static MessageBundle getResources() {
        return MessageBundle.getBundle("com.bellano.reviewer.resource.Reviewer");
    }

    /**
     * Returns true only when the element has an href, the href resolves to a URL, and the resource
     * cache reports that URL as found.
     */
    private static boolean hasDocument(ProjectContext context, CatalogElement element) {
        String href;

        if ((href = CatalogUtils.getHref(element)) != null) {
            URL url = null;

            try {
                url = context.resolveUrl(href);
            } catch (MalformedURLException ex) {
            }
            if (url != null) {
                return ResourceCache.getInstance().getInfo(url).isFound();
            }
        }

        return false;
    }
}
