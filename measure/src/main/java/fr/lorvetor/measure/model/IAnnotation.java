package fr.lorvetor.measure.model;

import java.util.HashMap;

/**
 * Cette interface implémente le concept centrale d'annotation. Au sens large
 * une annotation est une structure de donnée qui associe à un intervalle de la
 * chaîne de caractère(s) composant le corpus un ensemble de valeurs. Ces
 * informations ne sont pas figée et peuvent être spécialisées dans
 * différentes sous-classes d'IAnnotation.
 * 
 * 
 * 
 */
public interface IAnnotation extends AMCoreConstants {

	/**
	 * Retourne le nom de l'auteur de cette annotation.
	 * 
	 * @return le nom de l'auteur.
	 */
	public String getAuthor();

	/**
	 * Setter du nom de l'auteur.
	 * 
	 * @param author
	 *            le nouveau nom d'auteur.
	 */
	public void setAuthor(String author);
	
	/**
	 * Accesseur de la catégorie de l'annotation
	 * 
	 * @return la catégorie de l'annotation.
	 */
	public String getCategory();
	
	/**
	 * Setteur de la catégorie de l'annotation.
	 * 
	 * @param category
	 *            La nouvelle catégorie de l'annotation.
	 */
	public void setCategory(String category);
	
	/**
	 * Chaque annotation est identifée par un identifiant unique.
	 * 
	 * @return L'id de l'annotation.
	 */
	public String getId();

	/**
	 * tout objet annotation possède la mêthode de clonage. Par exemple, dans
	 * le cas d'une Unit, les frontières (index de départ et de fin) étant des
	 * int, les valeurs sont recopiées. Dans le cas d'une feature structure le
	 * clonage d'une annotation retournera une nouvelle fs avec les mêmes noms
	 * de traits et les mêmes valeurs.
	 * 
	 * @return le clone de cette annotation.
	 */
	public IAnnotation clone();
	
	/**
	 * Accesseur de l'ensemble de traits (feature set) de l'annotation. Il
	 * sera toujours possible de ne rien mettre dans sa fs.
	 * 
	 * @return la featureSet.
	 */
	public HashMap<String, String> getFeatureSet();
	
}
