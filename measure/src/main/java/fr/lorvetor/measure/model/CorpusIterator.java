package fr.lorvetor.measure.model;

import java.util.Iterator;

/**
 * 
 * Iterateur d'annotations générique (sans filtre) sur un corpus. Il iterera
 * donc jusqu'à la derniere annotation en passant par toutes les annotations.
 * 
 * @see CorpusImpl#iterator()
 * 
 * 
 */
public class CorpusIterator implements Iterator<IAnnotation>,
		AMCoreConstants {

	/**
	 * Il faut référencer le corpus sur lequel on itère.
	 */
	private ICorpus corpus;

	/**
	 * An iterator oveer all the unit of the corpus. It is initialized to the
	 * set of units the corpus iterator.
	 */
	private Iterator<? extends IAnnotation> iUnits;

	/**
	 * A current iterator oveer all the current iterated annotation.
	 */
	private Iterator<? extends IAnnotation> current;

	/**
	 * Constructeur un itérateur sur les annotations classiques (atomiques) d'un
	 * corpus.
	 * 
	 * @param c
	 *            le corpus sur lequel itérer.
	 */
	public CorpusIterator(ICorpus c) {
		super();
		this.corpus = c;
		// This iterates the corpus's live unit list. Adding to that list while iterating makes the
		// ArrayList iterator throw ConcurrentModificationException on the next call.
		this.iUnits = this.corpus.getUnitSet().getAnnotations().iterator();
		// current is the same iterator as iUnits, so hasNext and next always read the same
		// position.
		this.current = iUnits;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public boolean hasNext() {
		return iUnits.hasNext();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Iterator#next()
	 */
	@Override
	public IAnnotation next() {
		return current.next();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove() {
		// Removes the unit from the corpus itself, not from a copy.
		current.remove();
	}
}
