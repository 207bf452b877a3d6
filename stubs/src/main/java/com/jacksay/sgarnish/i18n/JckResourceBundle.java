package com.jacksay.sgarnish.i18n;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the outside Swing application framework that no registry serves: the
 * application's texts, looked up in the bundles added so far (latest first).
 */
public class JckResourceBundle {

	private static final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	/** Adds the bundle of that base name, found on the classpath. */
	public static void addResourceFile(String baseName) {
		try {
			bundles.add(0, ResourceBundle.getBundle(baseName));
		} catch (MissingResourceException ex) {
			System.err.println("No resource bundle " + baseName);
		}
	}

	/** The text of the key, or the key itself when no bundle holds it. */
	public static String get(String key) {
		for (ResourceBundle b : bundles) {
			if (b.containsKey(key)) {
				return b.getString(key);
			}
		}
		return key;
	}
}
