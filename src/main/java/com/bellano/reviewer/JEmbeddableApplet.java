package com.bellano.reviewer;

import java.applet.AppletContext;
import java.awt.Image;
import java.net.URL;

import javax.swing.JApplet;

/**
 * Applet that can run alone or be embedded in a parent applet. When embedded,
 * it takes its applet context, code base, document base, images, parameters
 * and status line from the parent applet.
 */
public class JEmbeddableApplet extends JApplet {
    /**
     * Null when the applet runs alone. The one-argument constructor sets it.
     */
    protected JApplet parentApplet;
    
    /**
     * Constructs a new embeddable applet.
     */
    public JEmbeddableApplet() {
        super();
    }
    
    /**
     * Constructs a new embeddable applet.
     * @param parent Parent applet to delegate to. Cannot be <code>null</code>.
     */
    public JEmbeddableApplet(JApplet parent) {
        // Null is rejected so an embedded applet always has a parent to delegate to.
        if (parent == null) {
            throw new IllegalArgumentException("Invalid parent applet.");
        }
        this.parentApplet = parent;
    }
    
    /**
     * An applet created directly, rather than by the applet host, has no stub of its own. For that
     * reason this getter and the ones below use the parent whenever one is set.
     */
    public AppletContext getAppletContext() {
        return parentApplet != null ? parentApplet.getAppletContext() : super.getAppletContext();
    }
    
    public URL getCodeBase() {
        return parentApplet != null ? parentApplet.getCodeBase() : super.getCodeBase();
    }
    
    public URL getDocumentBase() {
        return parentApplet != null ? parentApplet.getDocumentBase() : super.getDocumentBase();
    }
    
    public Image getImage(URL url) {
        return parentApplet != null ? parentApplet.getImage(url) : super.getImage(url);
    }
    
    public String getParameter(String name) {
        return parentApplet != null? parentApplet.getParameter(name) : super.getParameter(name);
    }
    
    public void showStatus(String msg) {
        if (parentApplet != null) {
            parentApplet.showStatus(msg);
        } else {
            super.showStatus(msg);
        }
    }
}
