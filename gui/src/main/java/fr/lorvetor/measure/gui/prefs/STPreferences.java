/*
 * Reads and saves two directory paths, one for plugins and one for annotations, through the store
 * that the inherited getPreferences() returns. Each getter falls back to the user's home directory
 * until a path has been saved, and each setter stores the absolute path.
 */
package fr.lorvetor.measure.gui.prefs;

import com.jacksay.sgarnish.parameters.JckUserParameters;

import java.io.File;

/**
 * User's parameters storage.
 *
 */
public class STPreferences extends JckUserParameters {

    protected STPreferences() {
        super(STPreferences.class);
    }

    public static String getPathPlugin() {
        return getPreferences().get("path.plugin", System.getProperty("user.home"));
    }

    public static void setPathPlugin(File path) {
        getPreferences().put("path.plugin", path.getAbsolutePath());
    }

    public static String getPathAnnotations() {
        return getPreferences().get("path.annotations", System.getProperty("user.home"));
    }

    public static void setPathAnnotations(File path) {
        getPreferences().put("path.annotations", path.getAbsolutePath());
    }
}
