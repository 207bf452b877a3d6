/*
 * Wraps a GlozzEntropyMeasure as a measure plugin named "Glozz entropy", returning it from
 * getMeasure and offering empty panels for configuration and result details.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.sufflingplugin.MeasurePluginImpl;

import java.awt.Component;

import javax.swing.JPanel;

public class GlozzEntropyPlugin extends MeasurePluginImpl{
	
	GlozzEntropyMeasure measure;

	public GlozzEntropyPlugin(GlozzEntropyMeasure measure) {
		super("Glozz entropy");
		this.measure = measure;
	}

	/**
	 * Nothing is refreshed after a recalculation.
	 */
	protected void onMeasureReCalculated() {
		
	}

	public Component getConfigurationView() {
		return new JPanel();
	}

	public Component getResultDetailsView() {
		return new JPanel();
	}

	public IMeasure getMeasure() {
		return measure;
	}

}
