package fr.lorvetor.measure.sufflingplugin;

import fr.lorvetor.measure.model.ICorpus;

/**
 * ICorpusListener is called when the corpus of this listener hears is changed.
 * This listener will just be registred in a ICorpusObbservable.
 * 
 */
public interface ICorpusListenner {

	/**
	 * Invoked when the corpus changes.
	 * 
	 * @param corpus
	 *            the new current corpus
	 */
	public void onCorpusChanged(ICorpus corpus);

}
