package fr.lorvetor.measure.model;

/**
 * 
 * Le modèle coeur de l'application authomesure s'articule autour d'un corpus ,
 * objet sur lequel se feront les mesures. Un corpus est modelisé par une liste
 * d'annotations. D'autres informations peuvent être associées comme la taille
 * du texte ainsi que le type de corpus.
 * 
 * 
 * 
 */
public interface ICorpus extends AMCoreConstants {

	/**
	 * @return a corpus initialized with annotation set's clones and others
	 *         components clones.
	 */
	ICorpus clone();

	/**
	 * @return the textSize
	 */
	int getTextSize();

	/**
	 * @param textSize
	 *            the textSize to set
	 */
	void setTextSize(int textSize);

	/**
	 * @return the corpus_annotations
	 */
	IAnnotationSet<IUnit> getUnitSet();

	/**
	 * @return the corpus_type
	 */
	int getCorpusType();

	/**
	 * @param corpus_type
	 *            the corpus_type to set
	 */
	void setCorpusType(int corpus_type);
}
