package com.bellano.reviewer.util;

import java.io.File;
import java.util.Vector;

/**
 * Finds and keeps a reference to a temp directory
 * 
 * @see				com.bellano.reviewer.util.PreferenceStore
 * 
 */
public class TempDirectory {
	
	/**
	 * The temp directory
	 */
	protected static File	directory;
	
	
	/**
	 * The items stored
	 */
	protected Vector		items;
	
	
	/**
	 * Default constructor
	 */
	public TempDirectory() {
		items = new Vector();
	}
	
	
	/**
	 * Returns (and creates if necessary) the temp directory
	 * 
	 * @return			The temp directory
	 */
	public static File getTempDirectory() {
		// Resolved once and kept in a static field for all callers.
		if(directory == null) {
				SecurityManager security = System.getSecurityManager();
			try {
				// The first choice is ReviewerTemp under java.home, with a per-user subdirectory.
				// For example, java.home /opt/jre and user.name u give /opt/jre/ReviewerTemp/u.
				String path = System.getProperty("java.home");
				if(path != null) {
					if(security != null) {
						security.checkWrite(path);
						security.checkRead(path);
					}
					directory = new File(path, "ReviewerTemp");
					path = System.getProperty("user.name");
					if(path != null)
						directory = new File(directory, path);
				}
			} catch(SecurityException e) {
				// Intentionally blank
			}
			if(directory == null) {
				try {
					String path = System.getProperty("user.home");
					if(path != null) {
						if(security != null) {
							security.checkWrite(path);
							security.checkRead(path);
						}
						directory = new File(path, "ReviewerTemp");
					}
				} catch(SecurityException e) {
					// Intentionally blank
				}
			}
			
			// If creation fails, this falls back to user.home/ReviewerTemp without permission
			// checks. The second mkdirs result is not checked, so the returned directory may not
			// exist.
			if(directory != null && !directory.exists() && !directory.mkdirs()) {
				directory = new File(System.getProperty("user.home"),
					"ReviewerTemp");
				directory.mkdirs();
			}
		}
		return directory;
	}
	
}
