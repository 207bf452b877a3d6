/*
 * Loads annotations given as text by writing them to a temporary file, deleted when the JVM exits,
 * and passing that file to the window's openAnnotationsFile action rather than to this instance.
 */
package fr.lorvetor.measure.gui.actions;

import fr.lorvetor.measure.gui.MainUI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionLoadFromText extends ActionOpenAnnotationsDatas {

	MainUI app;
	
	public ActionLoadFromText(MainUI app) {
		super(app);
		this.app = app;
	}

	public void load(String text){
		try{
			File f = File.createTempFile("probetool", ".tmp");
			f.deleteOnExit();
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
				bw.write(text);
			}
			app.openAnnotationsFile.loadAnnotations(f);
		}
		catch(IOException ex){
			// Write failures are only logged.
			Logger.getLogger(ActionLoadFromText.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
