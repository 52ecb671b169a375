/*
 * Applet that shows one button on a white panel and hosts a reviewer frame. init has to call
 * buildUi first, because buildUi creates the frame that initReviewer then uses. start and stop
 * show and hide the frame, and that starts and stops its reviewer. Closing the window hides the
 * frame and relabels the button. Pressing the button reopens a hidden frame, or brings a visible
 * one to the front.
 */
package com.bellano.reviewer;

import com.bellano.swing.CenterLayout;
import com.bellano.util.MessageBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Applet showing a button that opens the reviewer frame, or brings it to the
 * front when it is already visible. Closing the frame hides it and stops the
 * reviewer, leaving the button in place.
 */
public class JReviewerMainFrameApplet extends JApplet {
    private ReviewerFrame reviewerFrame;
    private JButton button;

    public void init() {
        buildUi();
        reviewerFrame.initReviewer();
    }

    public void start() {
        reviewerFrame.showFrame();
    }

    public void stop() {
        reviewerFrame.hideFrame();
    }

    /**
     * The reviewer is destroyed before the frame is disposed. Once the field is cleared, a later
     * start or stop would fail on null.
     */
    public void destroy() {
        reviewerFrame.destroyReviewer();
        reviewerFrame.dispose();
        reviewerFrame = null;
    }

    private void buildUi() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Throwable ex) {
        }
        MessageBundle bundle = JDocumentViewer.getResources();

        System.setProperty("apple.awt.showGrowBox", "true");
        reviewerFrame = new ReviewerFrame(this);
        reviewerFrame.setSize(400, 300);
        // Closing does nothing by itself, so the listener below decides what happens: the reviewer
        // is stopped and the frame is hidden but not disposed, so destroy can still reach it.
        reviewerFrame.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        reviewerFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                reviewerFrame.hideFrame();
                reviewerFrame.setVisible(false);
                button.setText(JDocumentViewer.getResources().getString("ID-MA-1"));
            }
        });
        JPanel panel = new JPanel();

        panel.setBackground(Color.white);
        panel.setOpaque(true);
        panel.setLayout(new CenterLayout());
        // The button field is assigned here, so the closing listener above can only use it after
        // buildUi returns.
        panel.add(button = new JButton(new AbstractAction(bundle.getString("ID-MA-0")) {
            public void actionPerformed(ActionEvent event) {
                if (reviewerFrame.isVisible()) {
                    reviewerFrame.toFront();
                } else {
                    reviewerFrame.showFrame();
                    reviewerFrame.toFront();
                    button.setText(JDocumentViewer.getResources().getString("ID-MA-0"));
                }
            }
        }));
        setContentPane(panel);
    }
}
