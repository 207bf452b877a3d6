package fr.lorvetor.measure.glozz.gui.preferences;

import com.jacksay.sgarnish.parameters.JckUserParameters;

import java.io.File;

/**
 * User's parameters storage of the gamma window.
 */
public class GlozzGuiPreferences extends JckUserParameters {

    protected GlozzGuiPreferences() {
        super(GlozzGuiPreferences.class);
    }

    /**
     * The last corpus-set directory, or the user's home directory until one has been chosen.
     */
    public static String getCorpusPath() {
        return getPreferences().get("path.corpus", System.getProperty("user.home"));
    }

    public static void setCorpusPath(File path) {
        getPreferences().put("path.corpus", path.getAbsolutePath());
    }
}
