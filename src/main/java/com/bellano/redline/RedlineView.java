package com.bellano.redline;

import com.bellano.dwf.DrawingViewer;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

/**
 * The transparent overlay over a drawing viewer that the active tool works
 * in. Mouse events go to the active module while the view is enabled and
 * shows a document; the shapes the module queues are painted over the
 * drawing until it runs them.
 * Components a module adds (tool tips) are placed by the module itself.<br>
 *
 * @see ToolState
 */
public class RedlineView extends JComponent
{
  /**
   * A tool that receives the view's mouse events while it is active.<br>
   */
  public static class Module extends MouseInputAdapter
    implements Tool
  {
    /**
     * The view the module is active in; set by ToolState.<br>
     */
    protected RedlineView view;

    public Module()
    {
    }

    public void show()
    {
    }

    public void hide()
    {
    }

    /**
     * Drops the work in progress; called when the view shows another
     * document.<br>
     */
    public void reset()
    {
    }

    protected void setCursor(Cursor cursor)
    {
      view.setCursor(cursor);
    }
  }

  private final DrawingViewer viewer;
  private final ToolState toolState = new ToolState(this);
  private final Vector commands = new Vector();

  /**
   * @param viewer  - the drawing viewer the view lies over, with the same
   *                  bounds and insets.
   */
  public RedlineView(DrawingViewer viewer)
  {
    if (viewer == null)
      throw new IllegalArgumentException("Invalid DWF pane.");
    this.viewer = viewer;
    setOpaque(false);

    MouseInputAdapter dispatcher = new MouseInputAdapter()
    {
      public void mousePressed(MouseEvent event)
      {
        if (getModule() != null)
          getModule().mousePressed(event);
      }

      public void mouseReleased(MouseEvent event)
      {
        if (getModule() != null)
          getModule().mouseReleased(event);
      }

      public void mouseMoved(MouseEvent event)
      {
        if (getModule() != null)
          getModule().mouseMoved(event);
      }

      public void mouseDragged(MouseEvent event)
      {
        if (getModule() != null)
          getModule().mouseDragged(event);
      }
    };
    addMouseListener(dispatcher);
    addMouseMotionListener(dispatcher);
  }

  /**
   * @return  the document shown, or null.
   */
  public RedLineLoader getDocument()
  {
    return (viewer.getDocument() instanceof RedLineLoader) ? (RedLineLoader)viewer.getDocument() : null;
  }

  public ToolState getToolState()
  {
    return toolState;
  }

  /**
   * Adds a shape to those painted over the drawing.<br>
   */
  public void queueCommand(ViewShape command)
  {
    command.view = this;
    commands.addElement(command);
    repaint();
  }

  /**
   * Ends a queued shape: it is no longer painted.<br>
   */
  public void runCommand(ViewShape command)
  {
    commands.removeElement(command);
    repaint();
  }

  /**
   * @param screen  - a point of the view.
   * @return  the drawing point under it, or null outside the drawing area.
   */
  public Point toModelPoint(Point screen)
  {
    return viewer.toComponentPoint(screen);
  }

  /**
   * @param model - a drawing point.
   * @return  the point of the view it is shown at.
   */
  public Point toScreenPoint(Point model)
  {
    return viewer.toDrawingPoint(model);
  }

  /**
   * Resets the active module; its work belongs to the document shown
   * before.<br>
   */
  void documentChanged()
  {
    if (toolState.getActive() instanceof Module)
      ((Module)toolState.getActive()).reset();
    repaint();
  }

  protected void paintComponent(Graphics g)
  {
    if (viewer.getDocument() == null)
      return;
    for (int i = 0; i < commands.size(); i++)
    {
      Graphics2D g2d = (Graphics2D)g.create();
      ((ViewShape)commands.elementAt(i)).draw(g2d);
      g2d.dispose();
    }
  }

  private Module getModule()
  {
    if (isEnabled() && getDocument() != null && toolState.getActive() instanceof Module)
      return (Module)toolState.getActive();
    return null;
  }
}
