package fr.lorvetor.measure.model;

import java.util.Iterator;

/**
 * 
 * Cette classe implémente le concept de corpus du modèle du noyau
 * "authomesure".
 * 
 * Au sens ou l'entends authomesure, un corpus est modelisé par une liste
 * d'annotations. La classe spécifie également un entier correspondant à la taille du
 * texte objet du corpus.
 * 
 * 
 * 
 */
public class CorpusImpl implements ICorpus {

	/**
	 * Association des String et des entier correspondant au type de corpus.
	 */
	public static String[] TYPE_TO_STRING = new String[] {
			"REGULAR", "SEGMENTATION" };

	/**
	 * Les types de corpus. Un corpus peut être soit REGULAR soit SEGMENTATION.
	 * Ce type détermine notamment les mesures pouvants être calculées sur ce
	 * corpus.
	 */
	private int corpusType;

	/**
	 * size est la taille du texte en caractères. Comme on réalise des mesures
	 * sur ce corpus, cette valeur pourrait être nécessaire.
	 */
	private int textSize;

	/**
	 * Contient la liste d'annotations du corpus. Comme on se place dans le cas
	 * de corpus ayant plusieurs annotateurs, ainsi que des étiqueteurs, les
	 * annotations peuvent être de plusieurs sortes. Elles sont donc instances
	 * d'IAnnotation.
	 */
	private IAnnotationSet<IUnit> unitSet;

	/**
	 * Constructeur de CorpusImpl. Il initialise un corpus vide. Via le type on
	 * définit si le corpus est SEGMENTATION ou REGULAR.
	 * 
	 * @param textSize
	 * @param corpusType
	 */
	public CorpusImpl(int textSize, int corpusType) {
		// Each corpus built this way starts with its own empty unit set.
		this(textSize, new AnnotationSetImpl<IUnit>(), corpusType);
	}

	/**
	 * Constructeur de CorpusImpl à partir d'un ensemble d'annotations. En
	 * argument doivent être précisées un entier correspondant à la taille du
	 * texte, le type du corpus ainsi que le tableau d'annotations.
	 * 
	 * @param textSize
	 * @param us
	 * @param corpusType
	 */
	public CorpusImpl(int textSize, IAnnotationSet<IUnit> us,
			int corpusType) {
		this.textSize = textSize;
		// The given set is kept by reference, so changes made through it show up in this corpus.
		unitSet = us;
		this.corpusType = corpusType;
	}

	/**
	 * le clonnage d'un corpus devra dupliquer l'ensemble des informations
	 * qu'elles référencent. Les annotations seront donc duppliquées.
	 */
	public ICorpus clone() {
		// The set is cloned deeply first and then replaces the empty set created by the
		// constructor. The clone's units are independent of this corpus.
		IAnnotationSet<IUnit> uClone = unitSet.clone();
		CorpusImpl c = new CorpusImpl(textSize, corpusType);
		c.setUnitSet(uClone);
		return c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.ICorpus#getTextSize()
	 */
	@Override
	public int getTextSize() {
		return textSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.ICorpus#setTextSize(int)
	 */
	@Override
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.ICorpus#getUnitSet()
	 */
	@Override
	public IAnnotationSet<IUnit> getUnitSet() {
		return unitSet;
	}

	/**
	 * setUnitSet.
	 * 
	 * @param unitSet
	 *            A unitSet to be setted on the unitSet of this corpus.
	 */
	public void setUnitSet(IAnnotationSet<IUnit> unitSet) {
		this.unitSet = unitSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.ICorpus#getCorpusType()
	 */
	@Override
	public int getCorpusType() {
		return corpusType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.ICorpus#setCorpusType(int)
	 */
	@Override
	public void setCorpusType(int corpusType) {
		this.corpusType = corpusType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// corpusType indexes TYPE_TO_STRING, so only CORPUS_TYPE_REGULAR (0) and
		// CORPUS_TYPE_SEGMENTATION (1) are accepted. Any other value throws
		// ArrayIndexOutOfBoundsException. For example, a regular corpus of 12 characters starts
		// with "#REGULAR\n#nb_characters:12\n#UNITS\n".
		String s = "#" + TYPE_TO_STRING[corpusType] + "\n";
		s += "#nb_characters:" + textSize + "\n";
		s += "#UNITS\n";
		s += unitSet.toString();
		return s;
	}

	public Iterator<IAnnotation> iterator() {
		return new CorpusIterator(this);
	}

	public void addAnnotation(IAnnotation a) {
		// Annotations that are not IUnit are silently dropped.
		if (a instanceof IUnit) {
			unitSet.addAnnotation((IUnit) a);
		}
	}
}
