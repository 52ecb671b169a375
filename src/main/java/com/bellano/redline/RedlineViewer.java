package com.bellano.redline;

import com.bellano.dwf.DrawingViewer;
import com.bellano.dwf.DwfRectangle;
import com.bellano.swing.ComponentUtils;
import com.bellano.swing.InsetLayeredPane;

import info.clearthought.layout.TableLayout;

import java.awt.Point;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Shows a DWF document with its redlines: the drawing, the redline layer
 * over it and, on top, the redline view the active tool works in, with
 * scroll bars and mouse-wheel zoom. The "document" and "view-bounds"
 * changes of the drawing are passed on to this panel's listeners, such as
 * an OverviewPanel.<br>
 *
 * @see RedLineLoader
 * @see OverviewPanel
 */
public class RedlineViewer extends JPanel
{
  DrawingViewer viewer;
  JScrollBar horizontalScrollBar;
  JScrollBar verticalScrollBar;

  /** Set while the scroll bars follow the view, so they do not move it. */
  boolean updatingScrollBars;
  /** Set while a scroll bar moves the view, so the bars are left alone. */
  boolean scrollingView;

  private RedlinePanel redlinePanel;
  private RedlineView view;
  private RedlineLayer observedLayer;
  private final LayerObserver layerObserver = new LayerObserver();

  /**
   * Builds the viewer in a 2x2 table:
   *        layers                  vertical scroll bar
   *        horizontal scroll bar
   */
  public RedlineViewer()
  {
    double[] columns = {TableLayout.FILL, TableLayout.PREFERRED};
    double[] rows = {TableLayout.FILL, TableLayout.PREFERRED};
    setLayout(new TableLayout(columns, rows));

    InsetLayeredPane layers = new InsetLayeredPane();
    layers.add(viewer = new DrawingViewer(), new Integer(0));
    layers.add(redlinePanel = new RedlinePanel(viewer), new Integer(1));
    layers.add(view = new RedlineView(viewer), new Integer(2));

    add(layers, "0, 0");
    add(horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL), "0, 1");
    add(verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL), "1, 0");

    horizontalScrollBar.setValues(0, 1, 0, 1);
    verticalScrollBar.setValues(0, 1, 0, 1);
    horizontalScrollBar.addAdjustmentListener(new HorizontalScrollListener(this));
    verticalScrollBar.addAdjustmentListener(new VerticalScrollListener(this));
    viewer.addPropertyChangeListener(new DrawingViewerListener(this));
    ComponentUtils.addWheelListener(view, new WheelZoomListener(this));
  }

  /**
   * @return  the document shown, or null.
   */
  public RedLineLoader getDocument()
  {
    return view.getDocument();
  }

  /**
   * Shows a document with its redlines.<br>
   *
   * @param document  - the document, or null for none.
   */
  public void setDocument(RedLineLoader document)
  {
    viewer.setDocument(document);
  }

  public DrawingViewer getDrawingViewer()
  {
    return viewer;
  }

  public RedlinePanel getRedlinePanel()
  {
    return redlinePanel;
  }

  public RedlineView getView()
  {
    return view;
  }

  /**
   * @return  the active tool of the redline view.
   */
  public ToolState getToolState()
  {
    return view.getToolState();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    horizontalScrollBar.setEnabled(enabled);
    verticalScrollBar.setEnabled(enabled);
    view.setEnabled(enabled);
  }

  /**
   * Sets the scroll bars to the view and drawing bounds. The vertical bar
   * runs top-down, the drawing's y bottom-up, so its value is mirrored.<br>
   */
  private void updateScrollBars()
  {
    DwfRectangle db = viewer.getDrawingBounds();
    DwfRectangle vb = viewer.getViewBounds();
    if (db == null || vb == null)
      return;

    updatingScrollBars = true;
    if (vb.getWidth() < db.getWidth())
    {
      horizontalScrollBar.setValues(vb.x1, (int)vb.getWidth(), db.x1, db.x2);
      horizontalScrollBar.setUnitIncrement(Math.max(1, (int)(db.getWidth() / 1000)));
      horizontalScrollBar.setBlockIncrement(Math.max(1, (int)(db.getWidth() / 20)));
      horizontalScrollBar.setEnabled(isEnabled());
    }
    else
      horizontalScrollBar.setEnabled(false);

    if (vb.getHeight() < db.getHeight())
    {
      verticalScrollBar.setValues(db.y1 + db.y2 - vb.y2, (int)vb.getHeight(), db.y1, db.y2);
      verticalScrollBar.setUnitIncrement(Math.max(1, (int)(db.getHeight() / 1000)));
      verticalScrollBar.setBlockIncrement(Math.max(1, (int)(db.getHeight() / 20)));
      verticalScrollBar.setEnabled(isEnabled());
    }
    else
      verticalScrollBar.setEnabled(false);
    updatingScrollBars = false;
  }

  /**
   * Follows a new document: scroll bars, the layer repainted when its shapes
   * change, and the active tool reset.<br>
   */
  private void documentChanged()
  {
    if (observedLayer != null)
      observedLayer.deleteObserver(layerObserver);
    observedLayer = (getDocument() != null) ? getDocument().getRedLineLayer() : null;
    if (observedLayer != null)
      observedLayer.addObserver(layerObserver);

    updateScrollBars();
    view.documentChanged();
  }

  /**
   * Repaints the redline layer when its shapes change.<br>
   */
  private class LayerObserver
    implements Observer
  {
    public void update(Observable layer, Object argument)
    {
      redlinePanel.refresh();
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Reached by the listeners HorizontalScrollListener, VerticalScrollListener
  // and DrawingViewerListener.
  //////////////////////////////////////////////////////////////////////

  static void scrollTo(RedlineViewer owner, Point position)
  {
    owner.scrollingView = true;
    owner.viewer.setViewPosition(position);
    owner.scrollingView = false;
  }

  static void updateScrollBars(RedlineViewer owner)
  {
    owner.updateScrollBars();
  }

  static void documentChanged(RedlineViewer owner)
  {
    owner.documentChanged();
  }

  static void forwardPropertyChange(RedlineViewer owner, String name, Object oldValue, Object newValue)
  {
    owner.firePropertyChange(name, oldValue, newValue);
  }
}
