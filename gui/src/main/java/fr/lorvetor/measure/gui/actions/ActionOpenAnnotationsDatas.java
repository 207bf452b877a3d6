/*
 * Lets the user pick a csv or txt annotations file, remembers its folder in STPreferences, and
 * converts the file with CSVToAnnotationSetAdapter into the application's current evaluation
 * model. loadAnnotations is also called directly, which skips the chooser.
 */
package fr.lorvetor.measure.gui.actions;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.components.JckFileChooserFactory;
import com.jacksay.sgarnish.i18n.JckResourceBundle;
import com.jacksay.sgarnish.utils.JckCustomFileFilter;

import fr.lorvetor.measure.gui.MainUI;
import fr.lorvetor.measure.gui.prefs.STPreferences;
import fr.lorvetor.measure.utils.CSVToAnnotationSetAdapter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class ActionOpenAnnotationsDatas extends AbstractAction{
	private MainUI app;

	public ActionOpenAnnotationsDatas(MainUI app) {
		super(JckResourceBundle.get("action.openannotations"), JckIconProvider.getIcon("folder"));
		this.app = app;
	}


	@Override
	public void actionPerformed(ActionEvent ae) {
		 //Show JFileChooser
        JFileChooser fc = JckFileChooserFactory.createJFileChooser(new JckCustomFileFilter("Annotations datas","csv","txt"),new File(STPreferences.getPathAnnotations()));

        int response = fc.showOpenDialog(app);

        //IF we click on cancel button, we stop processing
        if(response == JFileChooser.CANCEL_OPTION) return ;
  
        //Update annotations path.
        File selectedPath = fc.getSelectedFile();
        File directory = selectedPath;
        // A selected directory is stored as it is, while for a file its parent is kept, so picking
        // /data/a.csv stores /data.
        if(!selectedPath.isDirectory()){
        	directory = new File(selectedPath.getParent());
        }
        STPreferences.setPathAnnotations(directory);

        loadAnnotations(selectedPath);
        
	}
	
	public void loadAnnotations(File csv){
		try {
			CSVToAnnotationSetAdapter adapter = new CSVToAnnotationSetAdapter(csv.getAbsolutePath());
			// If conversion throws, loadAnnotationSet is never called, so this call leaves the
			// current model untouched.
			app.getAppModel().getCurrentEvaluationSimpleModel().loadAnnotationSet(adapter.convert());
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
			app.getStatus().error(MessageFormat.format(JckResourceBundle.get("message.error.FileNotFoundException"), csv.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			app.getStatus().error(MessageFormat.format(
					JckResourceBundle.get("message.error.IOException"), csv.getAbsolutePath()));
		}
	}


}
