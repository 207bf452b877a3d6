package fr.lorvetor.measure.gui.actions;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.components.JckFileChooserFactory;
import com.jacksay.sgarnish.i18n.JckResourceBundle;
import com.jacksay.sgarnish.utils.JckCustomFileFilter;
import com.jacksay.sgarnish.utils.JckFileUtils;
import com.jacksay.sgarnish.utils.JckFileUtilsException;

import fr.lorvetor.measure.gui.MainUI;
import fr.lorvetor.measure.gui.plugins.PluginInstaller;
import fr.lorvetor.measure.gui.plugins.PluginInstallerException;
import fr.lorvetor.measure.gui.prefs.STPreferences;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Installs a measure plugin from a jar the user picks. The jar is then copied into the plugins
 * directory so the startup scan installs it again next time.
 */
public class ActionInstallMeasure extends AbstractAction
{
    private MainUI app;

    public ActionInstallMeasure(MainUI app)
    {
        super(JckResourceBundle.get("action.install_measure"), JckIconProvider.getIcon("brick"));
        this.app = app;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        //Show JFileChooser
        JFileChooser fc = JckFileChooserFactory.createJFileChooser(new JckCustomFileFilter(JckResourceBundle.get("file.plugin.description"),"jar"),new File(STPreferences.getPathPlugin()));

        int response = fc.showOpenDialog(app);

        //IF we click on cancel button, we stop processing
        if(response == JFileChooser.CANCEL_OPTION) return ;

        //Update plugin path.
        File selectedPath = fc.getSelectedFile();
        File directory = selectedPath;
        // When a file is picked, its parent folder becomes the next starting folder for the
        // chooser.
        if(!selectedPath.isDirectory()){
        	directory = new File(selectedPath.getParent());
        }
        STPreferences.setPathPlugin(directory);
        
        //Try to install plugin
        try {
			// The copy is attempted only if install succeeds. If the copy fails, the text of
			// "exception.copy_plugin" is reported, but the plugin stays installed for this
			// session.
			new PluginInstaller(selectedPath,app).install(true);
			//Try to copy plugin in plugin path
			File copy = new File(app.getPluginDirectory().getAbsolutePath()+"/"+selectedPath.getName());
			try {
				JckFileUtils.copy(selectedPath, copy);
			} catch (JckFileUtilsException ex) {
				app.getStatus().error(JckResourceBundle.get("exception.copy_plugin"));
			}
		} catch (PluginInstallerException ex) {
			app.getStatus().error(ex.getMessage());
		}

    }
    
    /**
     * The same install-then-copy steps without the dialog. Install failures go to the caller
     * instead of the status bar.
     */
    protected void loadJar(File jarPlugin) throws PluginInstallerException
    {
			//Try to install plugin	
    		new PluginInstaller(jarPlugin,app).install(true);
			//Try to copy plugin in plugin path
			File copy = new File(app.getPluginDirectory().getAbsolutePath()+"/"+jarPlugin.getName());
			try {
				JckFileUtils.copy(jarPlugin, copy);
			} catch (JckFileUtilsException ex) {
				app.getStatus().error(JckResourceBundle.get("exception.copy_plugin"));
			}
    }
}
