/*
 * Holds the loaded measure packs and a running total of their measures. It notifies Observable
 * observers with EVENT_PLUGINS_UPDATED after each batch of packs is added, and lazily creates the
 * current evaluation model on first request.
 */
package fr.lorvetor.measure.gui.model;

import fr.lorvetor.measure.sufflingplugin.IMeasurePackPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

public class STApplicationModel extends Observable {
    
    private List<IMeasurePackPlugin> plugins;
    private int nbrMeasures = 0;
    public static final String EVENT_PLUGINS_UPDATED = "onPluginsUpdated";
    
    
    List<STEvaluationSimpleModel> evals = new ArrayList<STEvaluationSimpleModel>();
   STEvaluationSimpleModel current; 
    public STApplicationModel() {
	plugins = new ArrayList<IMeasurePackPlugin>();
    }
    
    
    public void addPlugin(IMeasurePackPlugin plugin) {
	addPlugin(Arrays.asList(plugin));
    }
    
    public void addPlugin(Collection<IMeasurePackPlugin> plugins) {
	for (IMeasurePackPlugin m : plugins) {
	    this.plugins.add(m);
	    // The total is taken from listMeasure when the pack is added; combo boxes size their item
	    // arrays from it.
	    nbrMeasures +=m.listMeasure().length;
	}
	
	setChanged();
	notifyObservers(EVENT_PLUGINS_UPDATED);
    }
    
    public List<IMeasurePackPlugin> getPlugins() {
	return plugins;
    }
    
    public int getNbrMeasures() {
	return nbrMeasures;
    }

    public STEvaluationSimpleModel getCurrentEvaluationSimpleModel() {
	if (current == null)  {
	    current = new STEvaluationSimpleModel();
	}
	
	return current;
    }
}
