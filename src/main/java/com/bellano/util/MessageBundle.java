package com.bellano.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <code>MessageBundle</code> gives the localized texts of a resource bundle,
 * formatting their <code>{n}</code> arguments with <code>MessageFormat</code>.
 * A key the bundle does not hold is returned as the text, so a missing text
 * never breaks the user interface.
 */
public class MessageBundle {
	/** Bundles loaded so far, by base name. */
	private static final Hashtable bundles = new Hashtable();

	private final ResourceBundle resources;

	private final Locale locale;

	private MessageBundle(ResourceBundle resources, Locale locale) {
		this.resources = resources;
		this.locale = locale;
	}

	/**
	 * Gets the bundle of the given base name for the default locale, loading it
	 * on the first call.
	 * 
	 * @param name
	 *            base name of the bundle, e.g.
	 *            <code>com.bellano.dwf.resource.Unit</code>
	 * @return the bundle
	 * @throws MissingResourceException
	 *             if no bundle of that name is on the class path
	 */
	public static synchronized MessageBundle getBundle(String name) {
		MessageBundle bundle = (MessageBundle) bundles.get(name);

		if (bundle == null) {
			Locale locale = Locale.getDefault();

			bundle = new MessageBundle(ResourceBundle.getBundle(name, locale),
					locale);
			bundles.put(name, bundle);
		}

		return bundle;
	}

	/**
	 * Gets the text of a key.
	 * 
	 * @param key
	 *            the key
	 * @return the text, or the key itself when the bundle does not hold it
	 */
	public String getString(String key) {
		try {
			return resources.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Gets the text of a key with its arguments filled in.
	 * 
	 * @param key
	 *            the key
	 * @param args
	 *            the arguments for <code>{0}</code>, <code>{1}</code>, ...
	 * @return the formatted text
	 */
	public String getString(String key, Object[] args) {
		return new MessageFormat(getString(key), locale).format(args);
	}

	/**
	 * Gets the text of a key with one argument filled in.
	 */
	public String formatWithArg(String key, Object arg) {
		return getString(key, new Object[] { arg });
	}

	/**
	 * Gets the text of a key with two arguments filled in.
	 */
	public String formatWithArgs(String key, Object arg1, Object arg2) {
		return getString(key, new Object[] { arg1, arg2 });
	}

	/**
	 * Gets the locale the bundle was loaded for.
	 */
	public Locale getLocale() {
		return locale;
	}
}
