package fr.lorvetor.measure.sufflingplugin;

import java.awt.Component;
import java.util.Date;

/**
 * Define the methods needed to build a measure pack. An pack measure should
 * contains one or some mesure.
 * 
 */
public interface IMeasurePackPlugin {

	/**
	 * 
	 * @return the name of this pack of measure.
	 */
	public String getName();

	/**
	 * 
	 * @return the version of this pack.
	 */
	public String getVersion();

	/**
	 * Information about :
	 * <li>- the authors
	 * <li>- a url to contact them or know more about this pack.
	 * 
	 * @return
	 */
	public String getDescription();

	/**
	 * 
	 * @return the publication date of this pack.
	 */
	public Date getDatePublish();

	/**
	 * 
	 * @return a component showing information about this pack.
	 */
	public Component getInfoView();

	/**
	 * List all the measures registered in this pack. List the measures by name
	 * they are registred with. Use this name to instantate them with
	 * {@link IMeasurePackPlugin#newMeasure(String)}.
	 * 
	 * @return The list of all the measure plugin of this pack.
	 */
	public String[] listMeasure();

	/**
	 * Instantiates the Measure identified by the given name.
	 * 
	 * @param name
	 *            the name of the measure to instantiate (must be one of the
	 *            returned string list by {@link IMeasurePackPlugin#listMeasure}
	 * @return the new measure instance refered by the given name.
	 */
	public IMeasurePlugin newMeasure(String name);

}
