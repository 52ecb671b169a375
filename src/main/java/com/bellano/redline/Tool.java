package com.bellano.redline;

/**
 * A tool that works on the redline view while it is the active one of the
 * view's ToolState.<br>
 *
 * @see ToolState
 * @see RedlineView.Module
 */
public interface Tool
{
  /**
   * Called when the tool becomes the active one.<br>
   */
  void show();

  /**
   * Called when another tool, or none, becomes the active one.<br>
   */
  void hide();
}
