package fr.lorvetor.measure.gui.model;

import fr.lorvetor.measure.model.ICorpus;

/**
 * The interface ICorpusImportListener implemented by Class which want 
 * be notified when a new file is being imported.
 * 
 * @see ICorpus
 */
public interface ICorpusImportListener {

    /**
     * Notifies the listenner when the corpus has been imported.
     * 
     * @param corpus the imported corpus
     */
    public void onCorpusImported(ICorpus corpus);
}
