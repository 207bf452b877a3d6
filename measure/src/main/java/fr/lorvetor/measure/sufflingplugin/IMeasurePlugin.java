package fr.lorvetor.measure.sufflingplugin;

import fr.lorvetor.measure.core.IMeasure;

import java.awt.Component;

/**
 * Measure plugin is an interface which defines the signatures methods needed to
 * develop a new measure plugin. A measure plugin provides a measure, a
 * configuration view and views on the result of the measure computed on the
 * studied object.
 * 
 * 
 */
public interface IMeasurePlugin extends ICorpusListenner {

	/**
	 * 
	 * EVENT_MEASURE_CHANGE is a constant which defines the code of the event
	 * of a measure change.
	 */
	public static final int EVENT_MEASURE_CHANGE = 1;

	/**
	 * getConfiguration allows modifying the way the measure is calculated.
	 * These modifications may depend on the object of the studied object.
	 * 
	 * @return
	 */
	public Component getConfigurationView();

	/**
	 * result details returns a very detailed view on the result. The details
	 * may be only used as an indicator to understand what are the problems of
	 * this result.
	 * 
	 * @return Component which put the result informations.
	 */
	public Component getResultDetailsView();

	/**
	 * Overview result gives a short view of the result.
	 * 
	 * @return a view on the result.
	 */
	public Component getResultSimpleView();

	/**
	 * getMeasure returns the measure instance which is configured by this
	 * plugin.
	 * 
	 * @return
	 */
	public IMeasure getMeasure();

	/**
	 * getMeasureName returns the name of the measure which is evaluated by this
	 * measure.
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Get the corpus observable that is being looked. It corresponds to the
	 * corpus which will be measured.
	 * 
	 * @return
	 */
	public ICorpusObservable getCorpusObservable();

	/**
	 * setCorpusObservable allows us to set the corpus to get measured by this
	 * plugin. This corpus will be listened and the calculation will be made.
	 * 
	 * @param corpusObservable
	 *            the corpusObserbeable containing the corpus to evaluate.
	 */
	public void setCorpusObservable(ICorpusObservable corpusObservable);

	/**
	 * Computes the measure again on the current corpus.
	 */
	public void reCalculate();

	/**
	 * addMeasurePluginListener add a new listener to listen the view of this plugin.
	 * 
	 * @param listener
	 */
	void addMeasurePluginListener(IMeasurePluginListener listener);

	/**
	 * removeMeasurePluginListener removes a listener of this plugin.
	 * 
	 * @param listener
	 */
	void removeMeasurePluginListener(IMeasurePluginListener listener);

}
