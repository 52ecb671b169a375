package com.bellano.reviewer;

import com.bellano.awt.image.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * Frame that hosts a <code>JReviewer</code> bean on behalf of an owner
 * applet. The frame uses ID-M-0 as its title and the reviewer image as its
 * icon.
 */
public class ReviewerFrame extends JFrame {
    private JApplet owner;
    private JReviewer reviewer;

    /**
     * Constructs a new frame. The owner cannot be<code>null</code>.
     * @param owner Applet that owns the frame.
     */
    public ReviewerFrame(JApplet owner) {
        // The call to super must come first, so the title is read before owner is checked for
        // null.
        super(JDocumentViewer.getResources().getString("ID-M-0"));
        if (owner == null) {
            throw new IllegalArgumentException("Invalid owner applet.");
        }
        this.owner = owner;
        buildUi();
    }

    /**
     * Initializes the embedded reviewer.
     * @see JReviewer#init
     */
    public void initReviewer() {
        reviewer.init();
    }

    /**
     * Sizes the frame to the screen less a tenth on each side, shows it and
     * starts the embedded reviewer.
     * @see JReviewer#start
     */
    public void showFrame() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Integer division leaves a tenth of the screen on each side. For example, a 1280x1024
        // screen gives x=128, y=102, width 1024 and height 820. These bounds replace the size from
        // pack and setSize.
        setBounds(screenSize.width / 10, screenSize.height / 10, screenSize.width - screenSize.width / 5, screenSize.height - screenSize.height / 5);
        // The reviewer starts before the frame is shown, so the split panes are laid out with the
        // loaded catalog.
        reviewer.start();
        show();
        toFront();
        requestFocus();
    }

    /**
     * Stops the embedded reviewer and hides the frame, if it is visible.
     * @see JReviewer#stop
     */
    public void hideFrame() {
        // The reviewer is stopped only while the frame is visible, so repeated calls stop it only
        // once.
        if (isVisible()) {
            reviewer.stop();
            hide();
        }
    }

    /**
     * Destroys the embedded reviewer.
     * @see JReviewer#destroy
     */
    public void destroyReviewer() {
        reviewer.destroy();
    }

    private void buildUi() {
        setResizable(true);
        try {
            // The icon is loaded from the owner's code base. If the URL is malformed, the default
            // icon is kept.
            setIconImage(ImageLoader.loadImage(new URL(owner.getCodeBase(), "images/Reviewer.gif")));
        } catch (MalformedURLException ex) {
        }
        getContentPane().setLayout(new BorderLayout());
        // The reviewer uses the owner as its parent, so its viewers get the owner's code base and
        // context. Only its content pane is placed in the frame.
        getContentPane().add((reviewer = new JReviewer(owner)).getContentPane());
        pack();
    }
}
