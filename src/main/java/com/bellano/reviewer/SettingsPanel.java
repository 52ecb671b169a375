/*
 * Panel with a section heading and one check box bound to the passive FTP flag of the options it
 * is given. The box starts from the current flag, and every change to the box is written straight
 * back to the options.
 */
package com.bellano.reviewer;

import com.bellano.swing.ComponentUtils;
import com.bellano.swing.SectionLabel;
import com.bellano.util.MessageBundle;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with the viewer options, shown as a titled check box.
 */
public class SettingsPanel extends ReviewerComponent {
    private PassiveFtpSetting options;

    /**
     * Constructs a new settings panel that interfaces with the specified
     * options instance.
     * @param options The options to use.
     */
    public SettingsPanel(PassiveFtpSetting options) {
        super(JDocumentViewer.getResources().getString("ID-DV-14"));
        // Null options are rejected here because buildUi reads them at once and the listener
        // writes to them later.
        if (options == null) {
            throw new IllegalArgumentException("Invalid options.");
        }
        this.options = options;
        buildUi();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ComponentUtils.setEnabledTree(getContentPane(), enabled);
    }

    private void buildUi() {
        MessageBundle bundle = JDocumentViewer.getResources();
        final JCheckBox box = new JCheckBox(bundle.getString("ID-DV-451"));

        box.setSelected(options.isPassiveFtp());
        box.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                options.setPassiveFtp(box.isSelected());
            }
        });
        // The grid has three columns, a filled middle between 4-pixel margins, and five rows:
        // margin, heading, 4-pixel gap, check box, margin. The "column, row" strings place the two
        // components in cells 1,1 and 1,3.
        int inside = 4;
        int top = 4;
        double[] horz = {inside, TableLayout.FILL, inside};
        double[] vert = {inside, TableLayout.PREFERRED, top, TableLayout.PREFERRED, inside};
        getContentPane().setLayout(new TableLayout(horz, vert));
        getContentPane().add(new SectionLabel(bundle.getString("ID-DV-450")), "1, 1");
        getContentPane().add(box, "1, 3");
    }
}
