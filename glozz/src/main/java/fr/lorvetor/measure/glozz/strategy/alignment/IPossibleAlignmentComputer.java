package fr.lorvetor.measure.glozz.strategy.alignment;

import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;

/**
 * From a set of ALignments, a complete calculation is performed to select the
 * most suitable alignments.
 *
 */
public interface IPossibleAlignmentComputer {

    /**
     * From a set of ALignments, a complete calculation is performed to select
     * the most suitable alignments.
     *
     * @param unitaryAlignmentSet set of alignment
     *
     * @return result of selection
     */
    public UnitaryAlignmentSet calculate(UnitaryAlignmentSet unitaryAlignmentSet);
}
