/*
 * Declares STUnitPreview, a class with no members, in the views package.
 */
package fr.lorvetor.measure.gui.views;

public class STUnitPreview {
}
