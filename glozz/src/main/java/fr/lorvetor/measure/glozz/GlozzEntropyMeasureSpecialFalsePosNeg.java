package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.PossibleAlignmentComputerNibbler;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;

/**
 * Variant of the measure whose result is the share of unit pairs, inside the selected alignments,
 * that the weight computer scores below zero. It builds candidates the same way as the parent, but
 * PossibleAlignmentComputerNibbler does the selection, and the parent's coefficient and weight
 * steps are skipped. The threshold is not derived from the author count here: the field is used as
 * it stands, i.e. the value given to setThreshold, else 0.0. dissimilarityWeightComputer must be
 * set before the call.
 */
public class GlozzEntropyMeasureSpecialFalsePosNeg extends GlozzEntropyMeasure {

    public double measure(ICorpus corpus) throws MeasureException {
        if (corpus == null) throw new MeasureException("No corpus given !");
        observerLength = corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size();
        categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
        unitsLength = corpus.getUnitSet().getAnnotations().size();
        AlignmentComputerSimple alignmentComputer = new AlignmentComputerSimple(getThreshold(),
                mutualReinforcement, mutualReinforcementMinCoefficient);
        UnitaryAlignmentSet all = alignmentComputer.getUnitaryAlignmentSet(corpus, getDissimilarityComputer());

        numberOfPossibleAlignment = all.size();

        IPossibleAlignmentComputer nibbler = new PossibleAlignmentComputerNibbler();
        allAlignments = nibbler.calculate(all);
        numberOfAlignment = allAlignments.size();

        // A null weight computer causes a NullPointerException as soon as the first unit pair is
        // scored.
        entropy = computeSpecialForFalsePosNeg(dissimilarityWeightComputer, allAlignments);

		if (Double.isNaN(entropy)) {
			throw new MeasureException("Entropy is NAN !");
		}

        // calculate number of sub alignments
        if (computeNumberOfTrueSubAlignments) {
            numberOfTrueSubAlignments = 0;
            numberOfFalseSubAlignments = 0;
            for (UnitaryAlignment a : allAlignments) {
                numberOfTrueSubAlignments += a.getNumberOfTrueSubAlignments();
                numberOfFalseSubAlignments += a.getNumberOfFalseSubAlignments();
            }
        }
		return entropy;
    }
	
    /**
     * Visits each unordered pair (i < j) of units within each alignment. E.g. alignments of 3
     * units and 2 units give 3 + 1 = 4 pairs, and one negative score among them gives 0.25. With
     * no pairs at all the result is 0/0, i.e. NaN, which measure turns into a MeasureException.
     */
    private double computeSpecialForFalsePosNeg(IDissimilarityComputer dissimilarityWeightComputer, UnitaryAlignmentSet allAlignments) {
        int total = 0;
        int count = 0;
        for (UnitaryAlignment ua : allAlignments) {
            IUnit[] units = ua.getUnits();
            for (int i = 0, k = 0; i < units.length; i++) {
                IUnit u1 = units[i];
                for (int j = i + 1; j < units.length; j++, k++) {
                    IUnit u2 = units[j];
                    // Only the sign of the result is used; 0.0 is passed as the third argument.
                    double dis = dissimilarityWeightComputer.measure(u1, u2, 0.0);
                    if (dis < 0) {
                        total++;
                    }
                    count++;
                }
            }
        }

        return (double) total / (double) count;
    }

}
