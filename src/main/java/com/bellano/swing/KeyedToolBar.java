package com.bellano.swing;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * <code>KeyedToolBar</code> is a tool bar whose buttons are registered under
 * command ids.
 *
 */
public class KeyedToolBar extends JToolBar {
    /**
     * Integer command id to button; adding under an existing id replaces the entry but the earlier
     * button stays on the bar.
     */
    protected HashMap buttonsById = new HashMap();
    /**
     * Indexed by component position, so components must not be added, removed or reordered between
     * disabling and enabling.
     */
    protected boolean[] enabledStates;

    public KeyedToolBar() {
        super();
    }

    public KeyedToolBar(int orientation) {
        super(orientation);
    }

    public KeyedToolBar(String name) {
        super(name);
    }

    public KeyedToolBar(String name, int orientation) {
        super(name, orientation);
    }

    /**
     * Creates and adds a command button.
     * 
     * @param icon
     *            command icon; can be <code>null</code>
     * @param toolTipText
     *            command tool tip text; can be <code>null</code>
     * @param commandId
     *            command id
     */
    public JButton addButton(Icon icon, String toolTipText, int commandId) {
        JButton commandButton = new JButton(icon);
        
        commandButton.setToolTipText(toolTipText);
        // The map stores the Integer; lookups build an equal Integer from the id.
        buttonsById.put(new Integer(commandId), commandButton);
        add(commandButton);
        
        return commandButton;
    }

    /**
     * Creates and adds a command toggle button.
     * 
     * @param icon
     *            command icon; can be <code>null</code>
     * @param toolTipText
     *            command tool tip text; can be <code>null</code>
     * @param commandId
     *            command id
     */
    public JToggleButton addToggleButton(Icon icon, String toolTipText,
            int commandId) {
        JToggleButton commandToggleButton = new JToggleButton(icon);
        
        commandToggleButton.setToolTipText(toolTipText);
        buttonsById.put(new Integer(commandId), commandToggleButton);
        add(commandToggleButton);
        
        return commandToggleButton;
    }

    /**
     * Gets the command id corresponding to the supplied button.
     * 
     * @param button
     *            a button; cannot be <code>null</code>
     * @return the id of the command represented by the supplied button;
     *         <code>-1</code> in case of not registered button
     * @throws IllegalArgumentException
     *             in case of invalid button
     */
    public int getButtonId(AbstractButton button) {

        if (button == null) {
            throw new IllegalArgumentException("Invalid button.");
        }

        // Linear search by identity over the values, since the map is keyed by id.
        for (Iterator iterator = buttonsById.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();

            if (entry.getValue() == button) {
                return ((Integer) entry.getKey()).intValue();
            }
        }

        return -1;
    }

    /**
     * Sets the enabled state of the command button identified by the supplied
     * command id.
     * 
     * @param commandId
     *            command id
     * @param enabled
     *            enable state, <code>true</code> for enabled state,
     *            <code>false</code> for disabled state
     */

    public void setButtonEnabled(int commandId, boolean enabled) {
        Integer key = new Integer(commandId);

        // Unknown ids are ignored.
        if (buttonsById.containsKey(key)) {
            AbstractButton button = (AbstractButton) buttonsById.get(key);

            button.setEnabled(enabled);
        }
    }

    /**
     * Gets the selected state of the command button identified by the supplied
     * command id.
     * 
     * @param commandId
     *            command id
     * @return <code>true</code> if command toggle button is selected
     */

    public boolean isButtonSelected(int commandId) {
        Integer key = new Integer(commandId);

        // Returns false for unknown ids, and for plain buttons that are never selected.
        if (buttonsById.containsKey(key)) {
            AbstractButton button = (AbstractButton) buttonsById.get(key);

            return button.isSelected();
        }

        return false;
    }

    /**
     * Sets the selected state of the command button identified by the supplied
     * command id.
     * 
     * @param commandId
     *            command id
     * @param selected
     *            selected state
     */

    public void setButtonSelected(int commandId, boolean selected) {
        Integer key = new Integer(commandId);

        if (buttonsById.containsKey(key)) {
            AbstractButton button = (AbstractButton) buttonsById.get(key);

            button.setSelected(selected);
        }
    }

    /**
     * @see javax.swing.JToolBar#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        // A repeated call changes nothing: a second disabling would record every button as
        // disabled, and a second enabling would enable buttons disabled since the first one.
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);

        if (!enabled) {
            // disabling:
            // verify and possible reallocate enabledState matrix
            // store component states
            // disable components
            if (enabledStates == null
                    || enabledStates.length < getComponentCount()) {
                // Reallocated only when too short, so the array may be longer than the component
                // count; extra slots are unused.
                enabledStates = new boolean[getComponentCount()];
            }

            for (int i = 0, n = getComponentCount(); i < n; i++) {
                Component component = getComponentAtIndex(i);

                // The state is recorded before disabling so enabling can restore it.
                enabledStates[i] = component.isEnabled();
                component.setEnabled(false);
            }
        } else {
            // enabling:
            // verify enabledState matrix
            // restore old states for previously enabled components
            if (enabledStates != null
                    && enabledStates.length >= getComponentCount()) {
                // Only components recorded as enabled are re-enabled; ones disabled before the
                // toolbar was disabled stay disabled.
                for (int i = 0, n = getComponentCount(); i < n; i++) {
                    if (enabledStates[i]) {
                        Component component = getComponentAtIndex(i);

                        component.setEnabled(true);
                    }
                }
            }
        }
    }
}
