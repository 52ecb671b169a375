package com.bellano.reviewer;

import javax.swing.JFileChooser;

/**Modified <b>JFileChooser</b> that opens in a start directory shared by all instances.*/
public class StartDirFileChooser extends JFileChooser {

	/**The shared start directory.*/
	private static String startDirectory;

	/**Creates a <b>JFileChooser</b> instance opened in the shared start directory.*/
	public StartDirFileChooser() {
		// While startDirectory is null, JFileChooser opens in the user's default directory.
		super(startDirectory);
	}

	/**Remembers the directory of the approved selection as the next start directory.*/
	public void approveSelection() {
		startDirectory = getCurrentDirectory().getPath();
		super.approveSelection();
	}
}
