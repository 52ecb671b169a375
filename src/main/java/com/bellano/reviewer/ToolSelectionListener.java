/*
 * Toolbar listener that maps the id of a clicked button to a surveying tool and toggles that tool
 * on the document panel's viewer. Each click builds a fresh tool instance. Toggling compares tool
 * classes rather than instances, so clicking the same button twice turns the tool off.
 */
package com.bellano.reviewer;

import com.bellano.redline.Tool;
import com.bellano.reviewer.surveyor.ArcTool;
import com.bellano.reviewer.surveyor.CoordinateTool;
import com.bellano.reviewer.surveyor.MeasureTool;
import com.bellano.reviewer.surveyor.PolygonTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

class ToolSelectionListener implements ActionListener
{
    private final DocumentPanel editor;
	
	ToolSelectionListener(DocumentPanel editor)
	{
		this.editor = editor;
	}
	
    public void actionPerformed(ActionEvent e)
    {
        // The cast assumes only toolbar buttons are registered with this listener; any other event
        // source throws ClassCastException.
        AbstractButton button = (AbstractButton) e.getSource();
        // Buttons are identified by their toolbar command id; id 0 and any other id do nothing.
        switch(DocumentPanel.getToolbar(editor).getButtonId(button))
        {
        case DocumentPanel.DISTANCE:
            toggleTool(new MeasureTool());
            break;

        case DocumentPanel.AREA:
            toggleTool(new PolygonTool());
            break;

        case DocumentPanel.ANGLE:
            toggleTool(new ArcTool());
            break;

        case DocumentPanel.COORDINATE:
            toggleTool(new CoordinateTool());
            break;
        }
    }

    // Activates the given tool, or deactivates when a tool of the same kind is already active.
    private void toggleTool(Tool toggledTool)
    {
        // Worked case: with a MeasureTool active, clicking distance again finds equal classes and
        // clears the active tool. Clicking area instead replaces it with a new PolygonTool. A null
        // argument also clears the active tool.
        if(toggledTool == null || DocumentPanel.getViewer(editor).getToolState().getActive() != null && DocumentPanel.getViewer(editor).getToolState().getActive().getClass().equals(toggledTool.getClass()))
            DocumentPanel.getViewer(editor).getToolState().setActive(null);
        else
            DocumentPanel.getViewer(editor).getToolState().setActive(toggledTool);
    }
}
