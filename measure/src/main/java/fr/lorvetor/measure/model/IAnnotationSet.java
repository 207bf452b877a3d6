package fr.lorvetor.measure.model;

import java.util.List;
import java.util.Map;

/**
 * 
 * Interface permettant la manipulation d'un ensemble d'annotations.
 * 
 * @param <E>
 *            Le type des annotations maintenues dans l'ensemble.
 * 
 * 
 */
public interface IAnnotationSet<E extends IAnnotation> extends AMCoreConstants {

	/**
	 * @return la liste des annotations de cet ensemble.
	 */
	List<E> getAnnotations();

	/**
	 * Ajoute les annotations du l'ensemble annotationSet dans le courant.
	 * 
	 * @param annotationSet
	 *            L'ensemble des annotations à ajouter.
	 */
	void addAnnotationsFrom(IAnnotationSet<E> annotationSet);

	/**
	 * @return une map associant à chaque catégorie de cet annotationSet
	 *         l'ensemble d'annotation de cette categorie.
	 */
	Map<String, IAnnotationSet<E>> getAnnotationSetByCategory();

	/**
	 * @return une map associant à chaque auteur de cet annotationSet d'annotation
	 *         de cet auteur.
	 */
	Map<String, IAnnotationSet<E>> getAnnotationSetByAuthor();

	/**
	 * Ajoute l'annotation E à cet ensemble.
	 * 
	 * @param annotation
	 *            l'annotation à ajouter.
	 */
	void addAnnotation(E annotation);

	/**
	 * Retourne une copie conforme de cet ensemble où chaque annotation a étéclonnée.
	 * 
	 * @return une copie conforme de cet ensemble.
	 */
	IAnnotationSet<E> clone();

}
