/*
 * Lets the user pick a corpus-set directory, starting from the path kept in GlozzGuiPreferences,
 * stores the choice back there and hands it to the model. The public loadCorpusSetFromPath
 * overloads skip the dialog, so other code can load a directory directly.
 */
package fr.lorvetor.measure.glozz.gui.actions;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.components.JckFileChooserFactory;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.glozz.GlozzLogger;
import fr.lorvetor.measure.glozz.gui.model.ProjectModel;
import fr.lorvetor.measure.glozz.gui.preferences.GlozzGuiPreferences;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Open a CorpusSet directory using JFileChooser.
 * Current Directory is persisted by GlozzGuiPreferences
 * @see GlozzGuiPreferences
 */
public class ConfigureCorpusSetDirectoryAction extends AbstractAction {

    private ProjectModel model;

    public ConfigureCorpusSetDirectoryAction(ProjectModel model) {
        super(JckResourceBundle.get("action.corpussetdirectory"), JckIconProvider.getIcon("folder_page"));
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        JFileChooser      fc = JckFileChooserFactory.createJFileChooserDirectory(GlozzGuiPreferences.getCorpusPath());

        if (fc.showOpenDialog(null) == JFileChooser.CANCEL_OPTION) {
            return;
        }

        File path = fc.getSelectedFile();
        // The preference is saved before loading, so it is kept even when the model rejects the
        // directory.
        GlozzGuiPreferences.setCorpusPath(path);
        loadCorpusSetFromPath(path);
    }

    public void loadCorpusSetFromPath(String path) {
        // Wraps the string in a File; a relative path resolves against the working directory.
        loadCorpusSetFromPath(new File(path));
    }

    public void loadCorpusSetFromPath(File path) {
        GlozzLogger.prod("Open {0}", path);
        try {
            // Any exception from the model is logged at SEVERE and not rethrown, so callers cannot
            // tell whether loading worked.
            model.setCorpusSetPath(path);
        } catch (Exception ex) {
            Logger.getLogger(ConfigureCorpusSetDirectoryAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
