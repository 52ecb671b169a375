package com.bellano.swing;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * <code>NonEmptyButtonGroup</code> lets its buttons be deselected by
 * selecting a hidden button instead.
 *
 */
public class NonEmptyButtonGroup extends ButtonGroup {

    /**
     * Stands in for "nothing selected", since a ButtonGroup on its own cannot clear its selection.
     */
    protected JToggleButton hiddenButton = new JToggleButton();
    
    /**
     * Creates a new <code>NonEmptyButtonGroup</code> instance.
     */
    public NonEmptyButtonGroup() {
        super();
        
        hiddenButton.setVisible(false);
        // Being in the group, selecting it deselects every visible button.
        add(hiddenButton);
    }

    /**
     * Selects the hidden button, which leaves no visible button selected.
     */
    public void selectHiddenButton() {
        hiddenButton.setSelected(true);
    }

    /**
     * Returns <code>null</code> while the hidden button is selected.
     * 
     * @see javax.swing.ButtonGroup#getSelection()
     */
    public ButtonModel getSelection() {
        ButtonModel model = super.getSelection();
        
        if (model == hiddenButton.getModel()) {
            return null;
        }
        
        return model;
    }

    /**
     * @see javax.swing.ButtonGroup#setSelected(javax.swing.ButtonModel, boolean)
     */
    public void setSelected(ButtonModel m, boolean b) {
        
        // ButtonGroup ignores requests to deselect, so a deselect of the current button selects
        // the hidden one.
        if (isSelected(m) && !b) {
            selectHiddenButton();
        } else {
            super.setSelected(m, b);
        }
        
    }
}
