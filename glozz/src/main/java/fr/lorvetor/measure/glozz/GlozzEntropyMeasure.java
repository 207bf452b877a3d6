/*
 * Measures disagreement over a corpus and caches the results in fields that the getters then
 * expose. measure counts authors, categories and units, builds candidate unitary alignments with
 * AlignmentComputerSimple from the threshold and the dissimilarity computer, and lets
 * LinearProgrammingAlignmentComputer choose the retained alignments. The total weight of the
 * retained alignments, divided by a coefficient, becomes the entropy, and the true and false
 * sub-alignment counts of the retained alignments are added up. The getters for entropy, alignment
 * counts and sub-alignment counts hold meaningful values only after measure has run.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.LinearProgrammingAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlozzEntropyMeasure implements IMeasure, GlozzConstants {

    /**
     * Constant true, so every call to measure recomputes the sub-alignment totals.
     */
    protected static final boolean computeNumberOfTrueSubAlignments = true;

    protected double emptyDelta;
    protected IDissimilarityComputer dissimilarityComputer;
    protected IDissimilarityComputer dissimilarityWeightComputer;
    protected boolean mutualReinforcement;
    protected double mutualReinforcementMinCoefficient;
    protected List<String> categories;
    protected double threshold;
    protected int observerLength;
    protected int unitsLength;
    protected boolean useCoefUnitLength = false;
    protected double entropy;
    protected int numberOfPossibleAlignment;
    protected int numberOfAlignment;
    protected double weightTwoVoidUnits;
    protected boolean weightWithEmptyUnits = true;
    public UnitaryAlignmentSet allAlignments;
    /**
     * Both counts stay -1 until measure has run.
     */
    protected int numberOfTrueSubAlignments = -1;
    protected int numberOfFalseSubAlignments = -1;

    public int getNumberOfTrueSubAlignments() {
        return numberOfTrueSubAlignments;
    }

	public int getNumberOfFalseSubAlignments() {
		return numberOfFalseSubAlignments;
	}

	public void setUseCoefUnitLength(boolean useCoefUnitLength) {
        this.useCoefUnitLength = useCoefUnitLength;
    }

    public boolean isWeightWithEmptyUnits() {
        return weightWithEmptyUnits;
    }

    public void setWeightWithEmptyUnits(boolean weightWithEmptyUnits) {
        this.weightWithEmptyUnits = weightWithEmptyUnits;
    }

    public GlozzEntropyMeasure(double emptyDelta, IDissimilarityComputer dissimilarityComputer, boolean mutualReinforcement, double mutualReinforcementMinCoefficient) {
        this.emptyDelta = emptyDelta;
        this.dissimilarityComputer = dissimilarityComputer;
        this.mutualReinforcement = mutualReinforcement;
        this.mutualReinforcementMinCoefficient = mutualReinforcementMinCoefficient;
    }

    public GlozzEntropyMeasure(IDissimilarityComputer dissimilarityComputer) {
        this(DEFAULT_EMPTY_DELTA, dissimilarityComputer, DEFAULT_USE_MUTUAL_REINFORCEMENT, 0.5);
    }

    /**
     * Leaves the dissimilarity computer null; setDissimilarityComputer has to supply it before
     * measure is called.
     */
    public GlozzEntropyMeasure() {
        this(DEFAULT_EMPTY_DELTA, null, DEFAULT_USE_MUTUAL_REINFORCEMENT, 0.5);
    }

    public void setDissimilarityComputer(IDissimilarityComputer dissimilarityComputer) {
        this.dissimilarityComputer = dissimilarityComputer;
    }

    /**
     * Throws MeasureException for a null corpus or a NaN result; otherwise it returns the entropy
     * and also stores it, along with the alignment counts, in the fields.
     */
    public double measure(ICorpus corpus) throws MeasureException {
        if (corpus == null) throw new MeasureException("No corpus given !");

        observerLength = corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size();
        categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
        unitsLength = corpus.getUnitSet().getAnnotations().size();
        // Overwrites any value given to setThreshold: with a base of 1 and 3 authors, the
        // threshold becomes 3.
        threshold = DEFAULT_BASE_THRESHOLD * observerLength;

        // Sorted only so that the logged category list has a stable order.
        Collections.sort(categories);
        // GlozzLogger.level is static, so this changes the log level for all other users of the
        // logger as well.
        GlozzLogger.level = GlozzLogger.LEVEL_DEBUG;
        GlozzLogger.debug("Corpus loaded : ");
        GlozzLogger.debug(" + observers : " + observerLength);
        GlozzLogger.debug(" + categories : " + categories.size() + " " + categories);
        GlozzLogger.debug(" + empty delta value : " + emptyDelta);
        GlozzLogger.debug(" + mutual reinforcement : " + mutualReinforcement);
        GlozzLogger.debug(" + threshold : " + threshold);
        GlozzLogger.debug(" + dissimilarity computer : " + dissimilarityComputer);
        GlozzLogger.debug(" + units : " + unitsLength);
        GlozzLogger.level = GlozzLogger.LEVEL_DEBUG;

		// getThreshold here returns the value that was just derived from the author count.
		AlignmentComputerSimple alignmentComputer = new AlignmentComputerSimple(getThreshold(), mutualReinforcement, mutualReinforcementMinCoefficient);

		UnitaryAlignmentSet all = alignmentComputer.getUnitaryAlignmentSet(corpus, getDissimilarityComputer());

		numberOfPossibleAlignment = all.size();
		GlozzLogger.debug("numberOfPosibleAlignment in GlozzEntropyMeasure=" + numberOfPossibleAlignment);

		System.out.println("avant alignement:");
		// Sorting serves only the printed listing; the same set is then handed to the selection
		// step.
		all.sortByWeight();
		System.out.println(all);        
		IPossibleAlignmentComputer possibleProvider = new LinearProgrammingAlignmentComputer(corpus);
		UnitaryAlignmentSet best = possibleProvider.calculate(all);
		System.out.println("après alignement:");
		best.sortByWeight();
		System.out.println(best);        
        
        double meanNumberOfUnits = (double) corpus.getUnitSet().getAnnotations().size() / corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size();

        // Kept public after the call so that callers can inspect the selected alignments.
        allAlignments = best;

        numberOfAlignment = allAlignments.size();

        double coeficient;
        // By default the coefficient is the mean number of units per author, e.g. 12 units over 3
        // authors gives 4.0; with useCoefUnitLength set, it is the number of selected alignments
        // instead.
        if (!useCoefUnitLength) {
            coeficient = (double) unitsLength / (double) observerLength;
            System.out.println("Use mean number of units : " + coeficient);
        } else {
            System.out.println("Use number of alignment : " + numberOfAlignment);
            coeficient = numberOfAlignment;
        }
        double alignementWeight;
        // Without a separate weight computer, the weights already stored in the alignments are
        // used; otherwise the weight is recomputed with that computer and weightTwoVoidUnits,
        // which is 0.0 unless it is set elsewhere.
        if (dissimilarityWeightComputer == null) {
            alignementWeight = allAlignments.getWeight();
        } else {
            alignementWeight = allAlignments.getWeight(dissimilarityWeightComputer, weightTwoVoidUnits, true);
        }

        // E.g. weight 6.0 over coefficient 4.0 gives entropy 1.5. Zero units with zero authors
        // gives 0/0, which is NaN; only NaN is rejected below, so an infinite result would be
        // returned as it is.
        entropy = alignementWeight / coeficient;
        GlozzLogger.prod("AlignmentWeight=" + alignementWeight + " Coef=" + coeficient + " - Entropy = " + entropy);

		if (Double.isNaN(entropy)) {
			throw new MeasureException("Entropy is NAN !");
		}

        // calculate number of sub alignments
        if (computeNumberOfTrueSubAlignments) {
            // Reset before summing, so that repeated calls do not add onto the previous totals.
            numberOfTrueSubAlignments = 0;
            numberOfFalseSubAlignments = 0;
            for (UnitaryAlignment a : allAlignments) {
                numberOfTrueSubAlignments += a.getNumberOfTrueSubAlignments();
                numberOfFalseSubAlignments += a.getNumberOfFalseSubAlignments();
            }
        }

		return entropy;
    }

    public double getEntropy() {
        return entropy;
    }

	/**
	 * Accepts every corpus, including null; the null case is rejected only later, by measure.
	 */
	public boolean checkCorpus(ICorpus corpus) {
		return true;
	}

	/**
	 * @return the emptyDelta
	 */
	public double getEmptyDelta() {
		return emptyDelta;
	}

	/**
	 * @param emptyDelta the emptyDelta to set
	 */
	public void setEmptyDelta(double emptyDelta) {
		this.emptyDelta = emptyDelta;
	}

	/**
	 * @return the mutualReinforcementMinCoefficient
	 */
	public double getMutualReinforcementMinCoefficient() {
		return mutualReinforcementMinCoefficient;
	}

	/**
	 * @param mutualReinforcementMinCoefficient the mutualReinforcementMinCoefficient to set
	 */
	public void setMutualReinforcementMinCoefficient(
			double mutualReinforcementMinCoefficient) {
		this.mutualReinforcementMinCoefficient = mutualReinforcementMinCoefficient;
	}

	/**
	 * @return the threshold
	 */
	public double getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold the threshold to set
	 */
	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	/**
	 * @return the mutualReinforcement
	 */
	public boolean isMutualReinforcement() {
		return mutualReinforcement;
	}

	/**
	 * @param mutualReinforcement the mutualReinforcement to set
	 */
	public void setMutualReinforcement(boolean mutualReinforcement) {
		this.mutualReinforcement = mutualReinforcement;
	}

	public IDissimilarityComputer getDissimilarityComputer() {
		return dissimilarityComputer;
	}

    public IDissimilarityComputer getDissimilarityWeightComputer() {
        return dissimilarityWeightComputer;
    }

    public void setDissimilarityWeightComputer(IDissimilarityComputer dissimilarityWeightComputer) {
        this.dissimilarityWeightComputer = dissimilarityWeightComputer;
    }

    public int getNumberOfPossibleAlignment() {
		return numberOfPossibleAlignment;
	}

    public int getNumberOfAlignment() {
        return numberOfAlignment;
    }
}
