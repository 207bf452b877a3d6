/*
 * Lets the user choose one csv or txt annotation file and hands it to the shared model,
 * remembering the chosen file's parent directory in the per-package user preferences under the key
 * "dir".
 */
package fr.lorvetor.measure.glozz.gui.actions;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.components.JckFileChooserFactory;
import com.jacksay.sgarnish.utils.JckCustomFileFilter;

import fr.lorvetor.measure.glozz.gui.model.ProjectModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Load a tabuled text file with Glozz annotation informations.
 */
public class LoadOneAnnotationFileAction extends AbstractAction {


    ProjectModel model;

    public LoadOneAnnotationFileAction(ProjectModel model) {
        super("Load annotations", JckIconProvider.getIcon("page"));
        this.model = model;
        prefs = Preferences.userNodeForPackage(LoadOneAnnotationFileAction.class);
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser fc = JckFileChooserFactory.createJFileChooser(
                new JckCustomFileFilter("Annotation file", new String[]{"csv", "txt"}),
                new File(prefs.get("dir", System.getProperty("user.home"))));

        if(fc.showOpenDialog(null)!= JFileChooser.CANCEL_OPTION)
        {
            // The file goes to the model before the directory is saved; its parent is stored so
            // the next dialog reopens there.
            loadCorpusSetFromPath(fc.getSelectedFile());
            File importDirectory = fc.getSelectedFile().getParentFile();
            prefs.put("dir", importDirectory.getAbsolutePath());
        }
    }

    private void loadCorpusSetFromPath(File path) {
                model.setAnnotationFile(path);
    }
    private Preferences prefs;
}
