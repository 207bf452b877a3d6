/*
 * Declares one operation: build a set of unitary alignments from a corpus, scoring units with the
 * supplied dissimilarity computer.
 */
package fr.lorvetor.measure.glozz.strategy.alignment;

import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

public interface IAlignmentComputer {

    public UnitaryAlignmentSet getUnitaryAlignmentSet(ICorpus corpus, IDissimilarityComputer dissimilarityComputer);
}
