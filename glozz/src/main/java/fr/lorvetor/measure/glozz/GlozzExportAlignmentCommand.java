/*
 * Declares a class with no members, so it holds no state and defines no behaviour.
 */
package fr.lorvetor.measure.glozz;

public class GlozzExportAlignmentCommand {
}
