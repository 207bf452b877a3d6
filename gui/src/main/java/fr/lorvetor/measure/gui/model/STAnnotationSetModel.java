/*
 * An Observable with no state or methods of its own.
 */
package fr.lorvetor.measure.gui.model;

import java.util.Observable;

public class STAnnotationSetModel extends Observable
{
}
