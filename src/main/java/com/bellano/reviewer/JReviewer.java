package com.bellano.reviewer;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JSplitPane;

/**
 * Reviewer bean that shows a catalog viewer, an info viewer and a document
 * viewer in split panes. The lifecycle methods are passed on to all three
 * viewers.
 * @see com.bellano.reviewer.JCatalogViewer
 * @see com.bellano.reviewer.JDocumentViewer
 * @see com.bellano.reviewer.JInfoViewer
 * @see com.bellano.reviewer.ReviewerFrame
 */
public class JReviewer extends JEmbeddableApplet {
    private JCatalogViewer catalogViewer;
    private JInfoViewer infoViewer;
    private JDocumentViewer documentViewer;
    private JApplet[] viewers;

    /**
     * Constructs a new bean.
     */
    public JReviewer() {
        // Each viewer gets this bean as its parent, so it takes its code base and context from
        // here, and from the host applet when this bean is embedded. The array order (catalog,
        // info, document) is the order of every lifecycle call.
        viewers = new JApplet[]{catalogViewer = new JCatalogViewer(this), infoViewer = new JInfoViewer(this), documentViewer = new JDocumentViewer(this)};
    }

    /**
     * Constructs a new bean with reference to the host applet.
     * @param parent Host applet. Cannot be <code>null</code>.
     */
    public JReviewer(JApplet parent) {
        super(parent);
        viewers = new JApplet[]{catalogViewer = new JCatalogViewer(this), infoViewer = new JInfoViewer(this), documentViewer = new JDocumentViewer(this)};
    }

    /**
     * Initializes the viewers and lays them out.
     * @see JApplet#init
     */
    public void init() {
        // All viewers are initialized before the layout, because the layout uses the content panes
        // each init fills.
        for (int i = 0; i < viewers.length; i++) {
            viewers[i].init();
        }
        layoutPanes();
    }

    /**
     * Starts the viewers.
     * @see JApplet#start
     */
    public void start() {
        for (int i = 0; i < viewers.length; i++) {
            viewers[i].start();
        }
    }

    /**
     * Stops the viewers.
     * @see JApplet#stop
     */
    public void stop() {
        for (int i = 0; i < viewers.length; i++) {
            viewers[i].stop();
        }
    }

    /**
     * Destroys the viewers.
     * @see JApplet#destroy
     */
    public void destroy() {
        for (int i = 0; i < viewers.length; i++) {
            viewers[i].destroy();
        }
    }

    /**
     * Only the viewers' content panes are placed. The catalog is on the left, and on the right the
     * info viewer sits above the document viewer. The viewer applets themselves are never added to
     * a container.
     */
    private void layoutPanes() {
        JSplitPane verticalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        JSplitPane horizontalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        horizontalSplit.setContinuousLayout(true);
        horizontalSplit.setTopComponent(infoViewer.getContentPane());
        horizontalSplit.setBottomComponent(documentViewer.getContentPane());
        verticalSplit.setContinuousLayout(true);
        verticalSplit.setLeftComponent(catalogViewer.getContentPane());
        verticalSplit.setRightComponent(horizontalSplit);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(verticalSplit, BorderLayout.CENTER);
    }
}
