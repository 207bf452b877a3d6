package fr.lorvetor.measure.glozz.model;

import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.strategy.calculator.ArithmeticAverage;
import fr.lorvetor.measure.glozz.strategy.calculator.IAverageCalculatorStrategy;
import fr.lorvetor.measure.glozz.strategy.calculator.ReinforcingAverage;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.IUnit;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Fixed size unit alignment between at least 2 units
 */
public class UnitaryAlignment implements Comparable<UnitaryAlignment>, GlozzConstants {

    //Constants <editor-fold desc="constants" defaultstate="collapsed">
    /**
     * Reinforced normal mode.
     */
    public final static String REINFORCEMENT_NORMAL = "Reinforced";
    /**
     * Worthless reinforcement mode.
     */
    public final static String REINFORCEMENT_WORTHLESS = "Worthless";
    /**
     * Better reinforcement mode.
     */
    public final static String REINFORCEMENT_BETTER = "Better";
    /**
     * No reinforcement.
     */
    public final static String REINFORCEMENT_NONE = "None";
    /**
     * Default reinforcement (Actual, Better)
     */
    public final static boolean DEFAULT_REINFORCEMENT = true;
    public final static String DEFAULT_REINFORCEMENT_STRATEGY = REINFORCEMENT_BETTER;
    /**
     * Default reinforcement minimum coefficient.
     */
    public final static double DEFAULT_REINFOCEMENT_MIN_WEIGHT_COEFFICIENT = 0.5;
    //</editor-fold>

    private static IAverageCalculatorStrategy averageReinforcement = new ReinforcingAverage();
    private static IAverageCalculatorStrategy averageStandard = new ArithmeticAverage();
    
    //Fields <editor-fold desc="fields" defaultstate="collapsed">
    private IUnit[] units;
    private double[] weights;
    private int currentIndex;
    private int currentIndexWeights;
    private double weight = -1;
    private double weightReinforced;
    private boolean reinforcement;
    private double threshold;
    private String reinforcementStrategy;
    private double reinforcementMinCoefficient;
    private double weightTwoVoidUnits;
    
    private int  numberOfTrueSubAlignments = 0;
    private int numberOfFalseSubAlignments = 0;
    
    //</editor-fold>

    /**
     * Initialize a new aligment with all default argument (apart from the
     * reinforcement and the reinf. min. weight).
     *
     * @param numberOfUnits number of units in the aligment
     * @param reinforcement if the reinforcement is actual
     * @param reinforcementMinCoefficient reinforcement minimum coefficient
     */
    public UnitaryAlignment(int numberOfUnits, boolean reinforcement, double reinforcementMinCoefficient) {
        this(numberOfUnits, DEFAULT_THRESHOLD, reinforcement, DEFAULT_REINFORCEMENT_STRATEGY, reinforcementMinCoefficient, DISSIMILARITY_WEIGHT_VOID_VOID_UNITS);
    }

    /**
     * Initialize a new aligment with all default argument (apart from the
     * threshold).
     *
     * @param numberOfUnits
     * @param threshold
     */
    public UnitaryAlignment(int numberOfUnits, double threshold) {
        this(numberOfUnits, threshold, DEFAULT_REINFORCEMENT, DEFAULT_REINFORCEMENT_STRATEGY, DEFAULT_REINFOCEMENT_MIN_WEIGHT_COEFFICIENT, DISSIMILARITY_WEIGHT_VOID_VOID_UNITS);
    }

    /**
     * Initialize a new aligment with all default argument.
     *
     * @param numberOfUnits
     */
    public UnitaryAlignment(int numberOfUnits) {
        this(numberOfUnits, DEFAULT_THRESHOLD, DEFAULT_REINFORCEMENT, DEFAULT_REINFORCEMENT_STRATEGY, DEFAULT_REINFOCEMENT_MIN_WEIGHT_COEFFICIENT, DISSIMILARITY_WEIGHT_VOID_VOID_UNITS);
    }

    /**
     * Initialize a new aligment with the given arguments.
     *
     * @param numberOfUnits
     * @param threshold
     * @param reinforcement
     * @param reinforcementStrategy
     * @param reinforcementMinCoefficient
     * @param weightTwoVoidUnits
     */
    public UnitaryAlignment(int numberOfUnits, double threshold, boolean reinforcement, String reinforcementStrategy, double reinforcementMinCoefficient, double weightTwoVoidUnits) {
        // Capacity is fixed here. Adding more than numberOfUnits units throws
        // ArrayIndexOutOfBoundsException.
        this.units = new IUnit[numberOfUnits];
        this.currentIndex = 0;
        this.currentIndexWeights = 0;

        this.weight = -1;
        this.weightReinforced = -1;

        // One dissimilarity per unordered pair: 3 units give 3 weights, 4 units give 6.
        this.weights = new double[(numberOfUnits * (numberOfUnits - 1)) / 2];

        this.weightTwoVoidUnits = weightTwoVoidUnits;
        this.reinforcementStrategy = reinforcementStrategy;
        this.reinforcementMinCoefficient = reinforcementMinCoefficient;
        this.reinforcement = reinforcement;
        this.threshold = threshold;
    }

    /**
     * Copy the aligment (shallow copy).
     *
     * @param original Initial unitary alignment
     */
    public UnitaryAlignment(UnitaryAlignment original) {
        // Both arrays are cloned, so a later addUnit on the copy leaves the original's slots
        // alone. The units themselves are shared.
        this.units = original.units.clone();
        this.currentIndex = original.currentIndex;
        this.currentIndexWeights = original.currentIndexWeights;

        this.weight = original.weight;
        this.weightReinforced = original.weightReinforced;

        this.weights = original.weights.clone();

        this.threshold = original.threshold;
        this.reinforcement = original.reinforcement;
        this.reinforcementMinCoefficient = original.reinforcementMinCoefficient;
        this.reinforcementStrategy = original.reinforcementStrategy;

        this.weightTwoVoidUnits = original.weightTwoVoidUnits;
        
        this.numberOfFalseSubAlignments = original.numberOfFalseSubAlignments;
        this.numberOfTrueSubAlignments = original.numberOfTrueSubAlignments;
    }

    /**
     * Stores the next unit and appends its dissimilarity to every earlier unit. With 3 units,
     * weights end as [d(1,0), d(2,0), d(2,1)].
     */
    public void addUnit(IUnit addedUnit, IDissimilarityComputer dissimilarityComputer) {
        this.units[currentIndex] = addedUnit;
        currentIndex++;

        //If added unit is first unit, do not calculate any new weights.
        if (currentIndex == 1) {
            // A lone unit has no pair yet.
            return;
        }

        //Else, calculate new weights between all current units
        for (int i = 0; i < currentIndex - 1; i++) {

            IUnit previous = this.units[i];
            double distanceUnits = distanceBetweenUnits(addedUnit, previous, dissimilarityComputer, this.weightTwoVoidUnits);

            this.weights[this.currentIndexWeights] = distanceUnits;
            this.currentIndexWeights++;
            
            //Sub alignment statistics
            String s1 = addedUnit.getId();
            // Suffix after the last '_', for example "u_3_A" gives "A". An id without '_' is kept
            // whole, because lastIndexOf returns -1.
            s1 = s1.substring(s1.lastIndexOf('_') + 1, s1.length());
            
            
            String s2 = previous.getId();
            s2 = s2.substring(s2.lastIndexOf('_') + 1, s2.length());
            
            // A pair is counted only when the added id has a non-empty suffix and neither unit is
            // the empty singleton.
            if ( !(s1.isEmpty())
                    && !(addedUnit == EmptyUnit.getInstance())
                    && !(previous == EmptyUnit.getInstance())) {
                
                
                if (s1.equals(s2)) {
                    this.numberOfTrueSubAlignments++;
                } else {
                    this.numberOfFalseSubAlignments++;
                }
            }
        }

    }

    /**
     * Subclasses can override this to change the pair distance used by both addUnit and getWeight.
     */
    protected double distanceBetweenUnits(IUnit u, IUnit v, IDissimilarityComputer dissimilarityComputer, double weightTwoVoidUnits) {
        return dissimilarityComputer.measure(u, v, weightTwoVoidUnits);
    }

    /**
     * Compares by identity. Unfilled slots are null, so contains(null) is true until the alignment
     * is full.
     */
    public boolean contains(IUnit unit) {
        for (IUnit u : this.units) {
            if (unit == u) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once addUnit has been called numberOfUnits times.
     */
    public boolean isFull() {
        return givenSize() == waitedSize();
    }

    public int givenSize() {
        return currentIndex;
    }

    public int waitedSize() {
        return units.length;
    }

    /**
     * True only when every slot holds the empty singleton. A null, unfilled slot makes it false.
     */
    public boolean isEmpty() {
        for (IUnit u : units) {
            if (u != EmptyUnit.getInstance()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A threshold of -1 turns filtering off and accepts any weight.
     */
    public boolean isRelevant(double threshold) {
        return (this.getWeight() <= threshold || threshold == NO_THRESHOLD);
    }

    /**
     * Recomputed on every call, with no caching. Pair slots not yet filled stay 0.0 in the array
     * passed to the average.
     */
    public double getWeight() {
        
        double result;
        if (this.reinforcement) {
            result = averageReinforcement.avg(this.weights, this.reinforcementMinCoefficient);
        } else {
            result = averageStandard.avg(this.weights);
        }
        
        return result;

    }

    /**
     * Compute the weight of the unitary alignment depending on the given
     * dissimilarity weight computer.
     *
     * @param dissimilarityWeightComputer computer
     * @return weight
     */
    public double getWeight(IDissimilarityComputer dissimilarityWeightComputer) {
        return getWeight(dissimilarityWeightComputer, true);
    }

    /**
     * Compute the weight of the unitary alignment depending on the given
     * dissimilarity weight computer.
     *
     * @param dissimilarityWeightComputer computer
     * @param withEmptyUnits recalculate the mean dissim. with or without
     * eps.unit.
     * @return weight
     */
    public double getWeight(IDissimilarityComputer dissimilarityWeightComputer, boolean withEmptyUnits) {
        int compteur = 0;
        System.out.println("Nbr of 'real' unit : " + (units.length - getEmptyCount()));
        IUnit[] usedUnits;

        // When empty units are excluded, only the others are kept, in order. For example, [a,
        // Empty, b] becomes [a, b].
        if (this.getEmptyCount() != 0 && withEmptyUnits == false) {
            usedUnits = new IUnit[units.length - this.getEmptyCount()];
            int j = 0;
            for (int i = 0; i < units.length; i++) {
                if (units[i] != EmptyUnit.getInstance()) {
                    usedUnits[j++] = units[i];
                }
            }

        } else {
            usedUnits = units;
        }
        //Calculate weight for ALL units (3 units = 3 weights vs weights 2x3)

        if (usedUnits.length < 2) {
            return 0.0;
        }
      

        double[] recalculateWeights = new double[usedUnits.length * (usedUnits.length - 1) / 2];
        int k = 0;

        // Visits pairs (i, j) with i < j in slot order, so compteur ends at n(n-1)/2. For example,
        // 3 units give 3 pairs.
        for (int i = 0; i < usedUnits.length; i++) {

            IUnit u1 = usedUnits[i];

            for (int j = i + 1; j < usedUnits.length; j++) {
                compteur += 1;
                IUnit u2 = usedUnits[j];

                double dis = this.distanceBetweenUnits(u1, u2, dissimilarityWeightComputer, weightTwoVoidUnits);

                System.out.println("dis(" + u1 +","+ u2 + ") = " + dis);

                recalculateWeights[k] = dis;
                k++;

            }

        }
        System.out.println(Arrays.toString(recalculateWeights));
        
        double result;
        if (this.reinforcement) {
            result = averageReinforcement.avg(recalculateWeights, this.reinforcementMinCoefficient);
        } else {
            result = averageStandard.avg(recalculateWeights);
        }

        if (Double.isNaN(result)) {
        }

        return result;
    }

    /**
     * First operation made on the current weight (can be extended). Can be
     * overrided to change the Unitary Aligment sort process.
     *
     * Usually, here the weight is returned but it can be overrided and applied
     * on any unitary aligment method or field.
     *
     * @return resultant double value. This double value will be the one used to
     * sort unitary alignment set.
     */
    public double getSortWeight() {
        return getWeight();
    }

    public double getWeightTwoVoidUnits() {
        return weightTwoVoidUnits;
    }

    public void setWeightTwoVoidUnits(double weightTwoVoidUnits) {
        this.weightTwoVoidUnits = weightTwoVoidUnits;
    }

    private DecimalFormat format = new DecimalFormat("0.0000000000");

    @Override
    public String toString() {
        // Unfilled null slots are skipped.
        String s = format.format(getWeight()) + " \t ";
        for (IUnit u : units) {
            if (u != null) {
                s += u.getId() + " \t ";
            }
        }
        return s;
    }

    /**
     * Sorts ascending by weight, then puts fewer empty units first. Weights are recomputed on each
     * comparison, and ties need exact double equality.
     */
    @Override
    public int compareTo(UnitaryAlignment t) {
        //Compare by weight, then by void units count
        double weightOther = t.getWeight();
        double weightThis = this.getWeight();
        if (weightOther == weightThis) {
            int self = this.getEmptyCount();
            int other = t.getEmptyCount();
            if (self == other) {
                return 0;
            } else {
                return (self < other) ? -1 : 1;
            }
        } else {
            return (weightThis < weightOther) ? -1 : 1;
        }
    }

    public IUnit[] getUnits() {
        return units;
    }

    /**
     * Counts slots by identity with the singleton. Null slots are not counted.
     */
    public int getEmptyCount() {
        int empty = 0;
        for (IUnit u : units) {
            if (u == EmptyUnit.getInstance()) {
                empty++;
            }
        }
        return empty;
    }

    /**
     * Produce a String representation adapted to debug or archive as CSV.
     *
     * @return CSV String
     */
    public String asString() {
        // The weight followed by tab-separated unit ids. Null slots are left out, so a partly
        // filled alignment yields fewer columns.
        StringBuilder s = new StringBuilder();
        s.append(getWeight());
        for (IUnit u : units) {
            if (u != null) {
                s.append('\t').append(u.getId());
            }
        }
        return s.toString();
    }
    
    public int getNumberOfFalseSubAlignments() {
        return numberOfFalseSubAlignments;
    }
    
    public int getNumberOfTrueSubAlignments() {
        return numberOfTrueSubAlignments;
    }
    
}
