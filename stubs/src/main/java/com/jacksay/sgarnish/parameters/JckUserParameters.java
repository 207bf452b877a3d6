package com.jacksay.sgarnish.parameters;

import java.util.prefs.Preferences;

/**
 * Stand-in for the outside Swing application framework that no registry serves: the user's
 * stored parameters. The node is that of the last class given to the constructor, or this
 * framework's own node when none was built.
 */
public class JckUserParameters {

	private static Preferences preferences = Preferences.userNodeForPackage(JckUserParameters.class);

	public JckUserParameters(Class<?> c) {
		preferences = Preferences.userNodeForPackage(c);
	}

	public static Preferences getPreferences() {
		return preferences;
	}
}
