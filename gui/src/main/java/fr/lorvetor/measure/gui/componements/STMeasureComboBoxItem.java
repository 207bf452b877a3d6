/*
 * Pairs a measure name with the pack that provides it, so the combo box shows the name while
 * getMeasure asks that pack for the measure of the same name.
 */
package fr.lorvetor.measure.gui.componements;

import fr.lorvetor.measure.sufflingplugin.IMeasurePackPlugin;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;

public class STMeasureComboBoxItem
{

  private String label;
  private IMeasurePackPlugin plugin;

  public STMeasureComboBoxItem(String measureName, IMeasurePackPlugin plugin)
  {
    this.label = measureName;
    this.plugin = plugin;
  }

  public String getLabel()
  {
    return label;
  }

  public IMeasurePlugin getMeasure()
  {
    return plugin.newMeasure(label);
  }

  @Override
  public String toString()
  {
    return label;
  }
}
