/*
 * Stacks a redline overview panel and an image view panel in a layered pane so that at most one of
 * them is visible, with the image panel on the higher layer. Showing either view also shows this
 * container, and hiding the container hides both views. A shared component listener hides every
 * other layer whenever one is shown. The reported size is that of the largest layer.
 */
package com.bellano.reviewer;

import com.bellano.image.ImageViewPanel;
import com.bellano.redline.OverviewPanel;
import com.bellano.swing.InsetLayeredPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class LayeredViewPanel extends JPanel {

  private JLayeredPane layers;
  
  private OverviewPanel redlinePanel;
  private ImageViewPanel imagePanel;
  
  
  public LayeredViewPanel () {
    buildLayout ();
  }
  
  
  public OverviewPanel getRedlinePanel () {
    return redlinePanel;
  }
  
  public ImageViewPanel getImagePanel () {
    return imagePanel;
  }
  
  
  public boolean isRedlineVisible () {
    // True only when both this container and the redline panel are visible.
    return isVisible () && redlinePanel.isVisible ();
  }
  
  public void setRedlineVisible (boolean visible) {
    if (redlinePanel.isVisible () != visible) {
      redlinePanel.setVisible (visible);
    }
    // Hiding one view leaves the container as it is; only showing a view changes it.
    if (visible && !isVisible ()) {
      setVisible (true);
    }
  }


  public boolean isImageVisible () {
    return isVisible () && imagePanel.isVisible ();
  }
  
  public void setImageVisible (boolean visible) {
    if (imagePanel.isVisible () != visible) {
      imagePanel.setVisible (visible);
    }
    if (visible && !isVisible ()) {
      setVisible (true);
    }
    
  }
  
  
  public Dimension getMinimumSize () {
    // The panel never reports a minimum smaller than its largest layer.
    return getPreferredSize ();
  }
  
  public Dimension getPreferredSize () {
    int width = 0, height = 0;
    Dimension size;
    // Hidden layers count too; e.g. a 300 by 200 layer and a 250 by 400 layer give 300 by 400.
    for (int i = 0, l = layers.getComponentCount (); i < l; i++) {
      size = layers.getComponent (i).getPreferredSize ();
      width = Math.max (width, size.width);
      height = Math.max (height, size.height);
    }
    return new Dimension (width, height);
  }
  
  
  public void setEnabled (boolean enabled) {
    redlinePanel.setEnabled (enabled);
    imagePanel.setEnabled (enabled);
  }
  
  
  public void setVisible(boolean aFlag) {
    super.setVisible (aFlag);
    
    // The views are hidden along with the container, so showing the container again shows neither
    // view.
    if (!aFlag && redlinePanel.isVisible ()) {
      redlinePanel.setVisible (false);
    }
    
    if (!aFlag && imagePanel.isVisible ()) {
      imagePanel.setVisible (false);
    }
  }
  
  
  private void buildLayout () {
    // Only one layer is visible at a time: showing one hides the others.
    ComponentListener listener =
      new ComponentAdapter () {
        public void componentShown (ComponentEvent e) {
          Object source = e.getSource ();
          Component component;
          for (int i = 0, l = layers.getComponentCount (); i < l; i++) {
            // Hiding the other layers fires componentHidden, not componentShown, so this listener
            // does not run again.
            if ((component = layers.getComponent (i)).isVisible () && component != source) {
              component.setVisible (false);
            }
          }
        }
      };
    
    // Create the components.    
    redlinePanel = new OverviewPanel ();
    redlinePanel.setVisible (false);
    redlinePanel.addComponentListener (listener);
    
    imagePanel = new ImageViewPanel ();
    imagePanel.setVisible (false);
    imagePanel.addComponentListener (listener);
    
    // Stack the components in the layered pane.
    layers = new InsetLayeredPane ();
    layers.add (redlinePanel, JLayeredPane.DEFAULT_LAYER);
    // Layer 1 sits above DEFAULT_LAYER, so the image panel paints over the redline panel.
    layers.add (imagePanel, new Integer (1));
    
    // Assemble the panel.
    setLayout (new BorderLayout ());
    add (layers, BorderLayout.CENTER);
  }
  
  
}
