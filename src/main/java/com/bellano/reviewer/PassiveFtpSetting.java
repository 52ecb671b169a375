package com.bellano.reviewer;

import com.bellano.reviewer.util.PreferenceStore;

/**Represents the passive FTP setting of the viewer applet. This class
 * is associated with a specific document viewer applet. It reads the setting
 * from the preference store when constructed, and writes it back when
 * <b>save</b> is called. Setting the flag does not save it.
 */
public class PassiveFtpSetting {

	/**The context viewer.*/
	private JDocumentViewer viewer;
	/**The current passive FTP setting.*/
	private boolean passiveFtp;

	/**Creates a new <b>PassiveFtpSetting</b> instance with specified context viewer.*/
	public PassiveFtpSetting(JDocumentViewer viewer) {
		if (viewer == null) throw new IllegalArgumentException("Invalid document viewer applet.");
		this.viewer = viewer;
		// The setting is stored per applet code base under the key "PassiveFTP". A missing value
		// keeps the default false.
		PreferenceStore prefStore = new PreferenceStore();
		// Any Throwable while reading is swallowed, leaving the current value in place.
		try {
			prefStore.lock();
			String value;
			if ((value = prefStore.getPreference(viewer.getCodeBase(), "PassiveFTP")) != null) {
				// Boolean.valueOf yields true only for "true" in any letter case; any other text
				// means false.
				passiveFtp = Boolean.valueOf(value).booleanValue();
			}
			prefStore.unlock();
		} catch (Throwable ex) {
			// do nothing
		}
	}

	/**Returns whether passive FTP is in use.*/
	public boolean isPassiveFtp() {
		return passiveFtp;
	}

	/**Sets whether passive FTP is in use.*/
	public void setPassiveFtp(boolean value) {
		this.passiveFtp = value;
	}

	/**Saves the current passive FTP setting to the underlying preference store.*/
	public void save() {
		PreferenceStore prefStore = new PreferenceStore();
		try {
			// Failures while saving are ignored, and the caller is not told.
			prefStore.lock();
			prefStore.setPreference(
				viewer.getCodeBase(),
				"PassiveFTP",
				passiveFtp ? Boolean.TRUE.toString() : Boolean.FALSE.toString()
			);
			prefStore.unlock();
		} catch (Throwable ex) {
			// do nothing
		}
	}
}
