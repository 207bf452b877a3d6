/*
 * Keeps one corpus object for its whole lifetime and tells registered listeners whenever that
 * corpus's contents change. loadAnnotations appends units to it, while loadCorpus replaces its
 * units, type and text size in place. Both then call fireCorpusChange, which hands the same corpus
 * instance to each listener in registration order. Because the object never changes identity, a
 * listener may keep the reference it received.
 */
package fr.lorvetor.measure.sufflingplugin;

import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.List;

public class CorpusObservableImpl implements ICorpusObservable {

	private List<ICorpusListenner> listenners = new ArrayList<ICorpusListenner>();

	private ICorpus corpus;

	public CorpusObservableImpl(int textSize) {
		// Starts empty and REGULAR; loadCorpus may later switch the type.
		this.corpus = new CorpusImpl(textSize, AMCoreConstants.CORPUS_TYPE_REGULAR);
	}

	@Override
	public void addCorpusListener(ICorpusListenner listenner) {
		listenners.add(listenner);
	}

	@Override
	public void removeCorpusListener(ICorpusListenner listenner) {
		listenners.remove(listenner);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.sufflingplugin.ICorpusObservable#fireCorpusChange
	 * ()
	 */
	@Override
	public void fireCorpusChange() {
		for (ICorpusListenner l : listenners) {
			l.onCorpusChanged(getCorpus());
		}
	}

	/**
	 * Usefull when user want to import annotations fr om a file. It appends the
	 * new annotation set to his corpus and launch the fireCorpusChange.
	 */
	public void loadAnnotations(IAnnotationSet<IUnit> annotations) {
		corpus.getUnitSet().addAnnotationsFrom(annotations);
		fireCorpusChange();
	}

	/**
	 * @see fr.lorvetor.measure.sufflingplugin.ICorpusObservable#loadCorpus(fr.lorvetor.measure.model.ICorpus
	 *      )
	 */
	@Override
	public void loadCorpus(ICorpus newCorpus) {
		// Clearing first makes this a replacement rather than the append done by loadAnnotations.
		corpus.getUnitSet().getAnnotations().clear();
		// Units are added by reference, not cloned, so they stay shared with newCorpus.
		corpus.getUnitSet().addAnnotationsFrom(newCorpus.getUnitSet());
		corpus.setCorpusType(newCorpus.getCorpusType());
		corpus.setTextSize(newCorpus.getTextSize());
		fireCorpusChange();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.sufflingplugin.ICorpusObservable#getCorpus()
	 */
	@Override
	public ICorpus getCorpus() {
		return corpus;
	}

}
