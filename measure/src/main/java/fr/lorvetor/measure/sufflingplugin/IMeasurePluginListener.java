package fr.lorvetor.measure.sufflingplugin;

/**
 * IMeasurePluginListener define all the methodes we may need to define in a
 * measure plugin listener.
 * 
 */
public interface IMeasurePluginListener {

	/**
	 * onResultChange is called once one of the measure plugin has finished its
	 * calculation.
	 * 
	 * @param plugin
	 */
	void onResultChange(IMeasurePlugin plugin);

}
