package com.bellano.redline;

/**
 * Holds the active tool of a redline view. Activating a tool hides the one
 * that was active, attaches the new one to the view and shows it.<br>
 *
 * @see RedlineView
 */
public class ToolState
{
  private final RedlineView view;
  private Tool active;

  public ToolState(RedlineView view)
  {
    this.view = view;
  }

  /**
   * @return  the active tool, or null.
   */
  public Tool getActive()
  {
    return active;
  }

  /**
   * @param tool  - the tool to activate, or null for none.
   */
  public void setActive(Tool tool)
  {
    if (active != null)
      active.hide();
    active = tool;
    if (active instanceof RedlineView.Module)
      ((RedlineView.Module)active).view = view;
    if (active != null)
      active.show();
  }
}
