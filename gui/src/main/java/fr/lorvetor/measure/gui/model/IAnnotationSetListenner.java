/*
 * Callback receiving the annotation set whenever that set changes.
 */
package fr.lorvetor.measure.gui.model;

import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.IUnit;

public interface IAnnotationSetListenner {
    public void fireAnnotationSetChanged(IAnnotationSet<IUnit> annotations);
}
