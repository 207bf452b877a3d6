package fr.lorvetor.measure.sufflingplugin;

import fr.lorvetor.measure.model.ICorpus;

/**
 * ICorpusObservable represents the concept of observeable corpus. It notifies
 * its listeners when the observed corpus changes. The corpus of the
 * ICorpusObservable stays the same object, except that the annotation's list
 * changes.
 * 
 */
public interface ICorpusObservable {

	/**
	 * Register a new listener in the listeners list.
	 * 
	 * @param listenner
	 *            The new listener to add.
	 */
	void addCorpusListener(ICorpusListenner listenner);

	/**
	 * remove this listener of the observable.
	 * 
	 * @param listenner
	 */
	void removeCorpusListener(ICorpusListenner listenner);

	/**
	 * Cette methode est appellée lorsque le corpus a été changé et que l'on
	 * veut reprévenir les listeners.
	 */
	public void fireCorpusChange();

	/**
	 * 
	 * @return le corpus actuellement observé.
	 */
	public ICorpus getCorpus();

	/**
	 * Allows us to load a corpus into the Corpus oberservable. It notifies the
	 * corpus change then.
	 * 
	 * @param corpus
	 */
	public void loadCorpus(ICorpus corpus);
}
