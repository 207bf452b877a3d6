package fr.lorvetor.measure.core;

import fr.lorvetor.measure.model.ICorpus;

/**
 * Définie l'interface minimale pour une mesure.
 * 
 */
public interface IMeasure {
	
	/**
	 * measure retourne la valeur de la mesure sur le corpus passé en paramètre
	 * 
	 * @param corpus
	 *            le corpus sur lequel faire la mesure
	 * @return la valeur de la mesure sur le corpus
	 * @throws MeasureException
	 */
	public double measure(ICorpus corpus) throws MeasureException ;
	
	/**
	 * Vérifie la faisabilité de la mesure sur le corpus passé en paramètre.
	 * Renvoi true si la mesure est possible sur ce corpus.
	 * 
	 * @param corpus Le coprus à vérifié
	 * @return true si la mesure est possible, false autrement
	 */
	public boolean checkCorpus(ICorpus corpus);
}
