package fr.lorvetor.measure.glozz.strategy.alignment;

import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.GlozzLogger;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This implementation is a simple expansion of alignment depending on a given
 * {@link IDissimilarityComputer} and a mutual reinforcement (possible). The
 * cost of this method is O(N^P) with N the (mean) number of annotations per
 * annotator and P as the number of annotator. The number of annotators is
 * limiting for this algorithm to run in a reasonnable time...
 */
public class AlignmentComputerSimple implements IAlignmentComputer, GlozzConstants {

    /**
     * Any threshold of -1 or below disables pruning, because the recursion only prunes when the
     * threshold is greater than -1.
     */
    public static final int NO_THRESHOLD_IN_RECURSION = -1;

    /**
     * Threshold above which alignments are pruned in
     * {@link AlignmentComputerSimple#getRecursiveCombinationOfUnits}.
     * {@link AlignmentComputerSimple#NO_THRESHOLD_IN_RECURSION} activates no threshold
     */
    private double thresholdInRecursion;
    /**
     * true if mutual reinforcement is to be managed (for dissimilarity
     * calculation)
     */
    private boolean reinforcement = false;
    /**
     * Minimal coefficient used in mutual reinforcement
     */
    private double mutualReinforcementMinCoefficient = 0.5;
    /**
     * Reset at the start of each combination run. iteration and ignored are reported in the debug
     * log.
     */
    private int iteration;
    private int ignored;
    private int number;
    private long duration;

    public AlignmentComputerSimple(double threshold, boolean mutualReinforcement, double mutualReinforcementMinCoef) {
        GlozzLogger.debug("___________________Threshold=" + threshold);
        thresholdInRecursion = threshold;
        reinforcement = mutualReinforcement;
        mutualReinforcementMinCoefficient = mutualReinforcementMinCoef;
    }

    /**
     * Do not take any threshold (no stopping pruning)
     */
    public AlignmentComputerSimple() {
        // Same as NO_THRESHOLD_IN_RECURSION, with reinforcement off.
        this(NO_THRESHOLD_IN_RECURSION);
    }

    public AlignmentComputerSimple(double threshold) {
        // Reinforcement off, minimum coefficient 0.5, matching the field defaults.
        this(threshold, false, 0.5);
    }

    /**
     * @return the thresholdInRecursion
     */
    public double getThresholdInRecursion() {
        return thresholdInRecursion;
    }

    /**
     * @param thresholdInRecursion the thresholdInRecursion to set
     */
    public void setThresholdInRecursion(double thresholdInRecursion) {
        this.thresholdInRecursion = thresholdInRecursion;
    }
    /**
     * Weight of two void units, given to the initial {@link UnitaryAlignment}
     */
    private double weightTwoVoidUnits = DISSIMILARITY_WEIGHT_VOID_VOID_UNITS;

    /**
     * @return the weightTwoVoidUnits
     */
    public double getWeightTwoVoidUnits() {
        return weightTwoVoidUnits;
    }

    /**
     * @param weightTwoVoidUnits the weightTwoVoidUnits to set
     */
    public void setWeightTwoVoidUnits(double weightTwoVoidUnits) {
        this.weightTwoVoidUnits = weightTwoVoidUnits;
    }

    /**
     * @return the reinforcement
     */
    public boolean isReinforcement() {
        return reinforcement;
    }

    /**
     * @param reinforcement the reinforcement to set
     */
    public void setReinforcement(boolean reinforcement) {
        this.reinforcement = reinforcement;
    }

    /**
     * @return the mutualReinforcementMinCoefficient
     */
    public double getMutualReinforcementMinCoefficient() {
        return mutualReinforcementMinCoefficient;
    }

    /**
     * @param mutualReinforcementMinCoefficient the
     * mutualReinforcementMinCoefficient to set
     */
    public void setMutualReinforcementMinCoefficient(double mutualReinforcementMinCoefficient) {
        this.mutualReinforcementMinCoefficient = mutualReinforcementMinCoefficient;
    }

    /**
     * Combine all units and gives the list of combination alignments (see
     * {@link UnitaryAlignment}).
     */
    protected UnitaryAlignmentSet getCombinationOfUnits(ICorpus corpus, IDissimilarityComputer dissimilarityComputer) {
        // One annotation set per author. The iteration order of these sets fixes the slot order
        // inside every alignment.
        Collection<IAnnotationSet<IUnit>> setByAnnotators = corpus.getUnitSet().getAnnotationSetByAuthor().values();
        return getCombinationOfUnits(setByAnnotators, dissimilarityComputer);
    }

    /**
     * Adds the empty unit to each caller's annotation set, so the sets passed in are changed.
     */
    protected UnitaryAlignmentSet getCombinationOfUnits(Collection<IAnnotationSet<IUnit>> setByAnnotators, IDissimilarityComputer dissimilarityComputer) {
        iteration = 0;
        ignored = 0;
        number = 0;
        UnitaryAlignmentSet result = new UnitaryAlignmentSet();
        List<IAnnotationSet<IUnit>> sets = new ArrayList<>();

        //-----< add empty Unit to each annotationSet >-----
        for (IAnnotationSet<IUnit> set : setByAnnotators) {
            // The contains check keeps repeated runs from adding a second empty unit, which would
            // duplicate every combination using it. For example, two annotators with 3 and 2 units
            // give up to (3+1)*(2+1)=12 combinations, including the all-empty one.
            if (!set.getAnnotations().contains(EmptyUnit.getInstance())) {
                set.addAnnotation(EmptyUnit.getInstance());
            }
            sets.add(set);
        }

        // The size argument is the annotator count. The recursion reads sets.get(currentSetIndex)
        // until the alignment reports itself full, so the two must agree.
        UnitaryAlignment ua = new UnitaryAlignment(sets.size(), isReinforcement(), getMutualReinforcementMinCoefficient());
        // Set on the seed alignment, before any unit is added.
        ua.setWeightTwoVoidUnits(weightTwoVoidUnits);
        long before = new Date().getTime();
        getRecursiveCombinationOfUnits(0, sets, result, ua, getThresholdInRecursion(), dissimilarityComputer);
        GlozzLogger.debug("------------------------------------ Done \n\t\t > " + result.size() + " alignments created in " + (new Date().getTime() - before) + " milliseconde(s)" + " \n\t\t > " + iteration + " iteration / Ignored alignments (due to Threshold) :  " + ignored);
        GlozzLogger.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n");
        return result;
    }

    /**
     * Recursive method used for computing combination of units. It produces, at
     * the end, all the possible combinations of {@code sets} units put in
     * {@code destination}.
     *
     * @param currentSetIndex index in {@code sets} of the annotator whose units
     * complete {@code units}
     * @param sets annotation sets of all the annotators
     * @param destination where we place all generated Alignment
     * @param units current combination which is added to {@code destination} if
     * it is full, or completed with the units of the current annotator.
     * @param threshold threshold above which the recursive calculation is
     * stopped.
     * @param dissimilarityComputer to compute unit dissimilarity
     */
    protected void getRecursiveCombinationOfUnits(int currentSetIndex, List<IAnnotationSet<IUnit>> sets, UnitaryAlignmentSet destination, UnitaryAlignment units, double threshold, IDissimilarityComputer dissimilarityComputer) {
        // Counts every call, leaves included.
        iteration++;
        // Only complete alignments reach destination. Partial ones are never stored.
        if (units.isFull()) {
            destination.add(units);
        } else {
            IAnnotationSet<IUnit> currentSet = sets.get(currentSetIndex);
            for (IUnit unit : currentSet.getAnnotations()) {
                UnitaryAlignment alignment = new UnitaryAlignment(units);
                alignment.addUnit(unit, dissimilarityComputer);
                number++;

                // Enabling uses the threshold argument, while the comparison uses the field value.
                // A pruned partial alignment drops every completion below it. For example, with
                // three annotators offering 3 choices each, pruning at the first level removes 9
                // complete alignments.
                if (threshold > NO_THRESHOLD_IN_RECURSION && alignment.getWeight() > getThresholdInRecursion()) {
                    ignored++;
                } else {
                    getRecursiveCombinationOfUnits(currentSetIndex + 1, sets, destination, alignment, threshold, dissimilarityComputer);
                }
            }
        }
    }

    @Override
    public UnitaryAlignmentSet getUnitaryAlignmentSet(ICorpus corpus, IDissimilarityComputer dissimilarityComputer) {
        return getCombinationOfUnits(corpus, dissimilarityComputer);
    }
}
