package fr.lorvetor.measure.model;

/**
 * Constantes du coeur du système Authomeasure.
 * 
 */
public interface AMCoreConstants {

	/**
	 * Un corpus REGULAR est une liste d'annotation de type Unit. Elles ne se
	 * recoupent donc pas.
	 */
	public static final int CORPUS_TYPE_REGULAR = 0;
	
	/**
	 * Un corpus segmentation est une liste d'annotation de type Unit
	 * Recoupantes ou suffisamment fines.
	 */
	public static final int CORPUS_TYPE_SEGMENTATION = 1;
	
}
