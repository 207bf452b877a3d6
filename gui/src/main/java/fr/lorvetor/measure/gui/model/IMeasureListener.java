/*
 * Callbacks for a measure plugin being added or removed, and for changes to one or all measures.
 */
package fr.lorvetor.measure.gui.model;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;

public interface IMeasureListener
{

  public void onMeasureAdded(IMeasurePlugin m);

  public void onMeasureRemoved(IMeasurePlugin m);

  public void fireMeasuresChanged();

  public void fireMeasureChanged(IMeasure m);
}
