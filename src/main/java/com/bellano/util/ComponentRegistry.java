package com.bellano.util;

import java.applet.Applet;
import java.util.Hashtable;

/**
 * <code>ComponentRegistry</code> lets the applets of one page find each
 * other by name. The methods may be called from any thread.
 */
public class ComponentRegistry {
	private static final Hashtable applets = new Hashtable();

	private ComponentRegistry() {
	}

	/**
	 * Registers an applet under a name, replacing any applet registered under
	 * it before.
	 */
	public static void register(String name, Applet applet) {
		applets.put(name, applet);
	}

	/**
	 * Removes the applet registered under a name.
	 */
	public static void unregister(String name) {
		applets.remove(name);
	}

	/**
	 * Gets the applet registered under a name.
	 * 
	 * @return the applet, or <code>null</code> if none is registered
	 */
	public static Applet lookup(String name) {
		return (Applet) applets.get(name);
	}
}
