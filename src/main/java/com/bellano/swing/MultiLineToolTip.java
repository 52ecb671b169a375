package com.bellano.swing;

import javax.swing.JToolTip;

/**
 * <code>MultiLineToolTip</code> is a tool tip painted by
 * <code>MultiLineToolTipUI</code>.
 * 
 */
public class MultiLineToolTip extends JToolTip {
	public MultiLineToolTip() {
		super();

		setOpaque(true);
		// Installs the shared MultiLineToolTipUI, which fills the background only when opaque.
		setUI(MultiLineToolTipUI.createUI(this));
	}
}
