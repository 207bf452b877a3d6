/*
 * Wraps the calculation of expected values in a Swing action that also observes the shared model
 * and re-reads the corpus-set loaded flag on each notification.
 */
package fr.lorvetor.measure.glozz.gui.actions;

import com.jacksay.sgarnish.assets.JckIconProvider;

import fr.lorvetor.measure.glozz.gui.model.ProjectModel;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/**
 * Asks the project model to calculate the expected values.
 * Enabled only while a corpus set is loaded.
 */
public class ComputeCorpusSetExpectedAction extends AbstractAction implements Observer {

    private ProjectModel model;

    public ComputeCorpusSetExpectedAction(ProjectModel model) {
        super("Calculate expected", JckIconProvider.getIcon("document_inspector"));
        this.model = model;
        this.model.addObserver(this);
        // Sets the initial enabled state, since update otherwise runs only on model notifications;
        // it ignores its arguments, so nulls are fine.
        update(null, null);       
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // Failures are logged at SEVERE and swallowed, so the button gives no other sign of
            // them.
            model.calculateExpected(true);
        } catch (Exception ex) {
            Logger.getLogger(ComputeCorpusSetExpectedAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void update(Observable observable, Object arg) {
        this.setEnabled(model.getCorpusSet().isLoaded());

    }
}
