/*
 * Menu action that opens the corpus import dialog and, only when the dialog closes with
 * RESPONSE_OK, passes the imported corpus to every registered ICorpusImportListener in
 * registration order.
 */
package fr.lorvetor.measure.gui.actions;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.gui.model.ICorpusImportListener;
import fr.lorvetor.measure.gui.views.STCorpusImportCorpus;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class ActionImportCorpus extends AbstractAction{
	/**
	 * Being a list, it notifies a listener added twice two times, and remove drops only one
	 * occurrence.
	 */
	private ArrayList<ICorpusImportListener> listenners;
	public ActionImportCorpus(){
		super(JckResourceBundle.get("Import annotations"), JckIconProvider.getIcon("document_editing"));
		this.listenners = new ArrayList<ICorpusImportListener>();
	}
	public void addCorpusImportListenner(ICorpusImportListener listenner){
		listenners.add(listenner);
	}
	public void removeCorpusImportListenner(ICorpusImportListener listenner){
		listenners.remove(listenner);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		STCorpusImportCorpus view = new STCorpusImportCorpus(null);
		if(view.display() == STCorpusImportCorpus.RESPONSE_OK){
			for(ICorpusImportListener l : listenners){
				// getImportedCorpus is called again for each listener.
				l.onCorpusImported(view.getImportedCorpus());
			}
		}
	}
}
