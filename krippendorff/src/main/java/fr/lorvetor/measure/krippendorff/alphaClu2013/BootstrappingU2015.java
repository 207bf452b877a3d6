package fr.lorvetor.measure.krippendorff.alphaClu2013;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cette classe permet de calculer l'intervalle de confiance d'un coefficient
 * alpha de Krippendorff sur un jeu de donnees. Pour chaque alpha, son algorithme peut
 * etre resume ainsi :
 * i - Pour chaque alpha :
 *     1 - Creation de toutes les intersections.
 *     2 - Calcul de tous les ecarts.
 *     Pour i allant de 0 a xIterations:
 *     3 - Selection au hasard de m ecarts.
 *     4 - Calcul de alpha selon la formule.
 *     5 - Ajout de la valeur correspondante au tableau.
 * ii - Calcul de la Qp value et de l'intervalle de confiance
 */
public class BootstrappingU2015 {


    /**
     * Maps each value added by put to how many times it occurred. Double keys match only on exact
     * equal values. computeMin reads it to size each resample.
     */
    private HashMap<Double, Integer> counts = new HashMap<Double, Integer>();
    private int nIntersections;
    private ArrayList<Double> values;
    private double total;

    public static final int DEFAULT_XITERATIONS = 10000;
    public static final double DEFAULT_PLEVEL = 0.05;
    public static final double DEFAULT_ALPHAMIN = 0.8;
    private int xIterations;
    private double pLevel;
    private double alphaMin;

    /**
     * The minimum limit of confidence interval
     */
    private double minimumConfidenceInterval;
    /**
     * The maximum limit of confidence interval
     */
    private double maximumConfidenceInterval;

    /**
     * The minimum score
     */
    private double minAlpha;
    /**
     * The maximum score
     */
    private double maxAlpha;
    private double qPobability;

    /**
     * Getter of the minimumConfidenceInterval
     * @return minimumConfidenceInterval
     */
    public double getMinimumConfidenceInterval() {
        return minimumConfidenceInterval;
    }

    /**
     * Getter of the maximumConfidenceInterval
     * @return maximumConfidenceInterval
     */
    public double getMaximumConfidenceInterval() {
        return maximumConfidenceInterval;
    }

    /**
     * Getter of the qPobability
     * @return qPobability
     */
    public double getqPobability() {
        return qPobability;
    }

    private int pas = 500;
    private KrippendorffUAlpha2015 alpha;
    private ICorpus corpus;
    private double[] frArray;
    private int[] bootstrapArray;

    private Map<Double,Double>bootstrapDatas;

    public void verbose(Object o) {
        System.out.println(o);
    }

    /**
     * Getter of xIterations
     * @return xIterations
     */
    public  int getxIterations() {
        return xIterations;
    }

    /**
     * Getter of pLevel
     * @return pLevel
     */
    public  double getpLevel() {
        return pLevel;
    }

    /**
     * Getter of alphaMin
     * @return alphaMin
     */
    public  double getAlphaMin() {
        return alphaMin;
    }

    /**
     * Getter to the Number of intersections.
     * @return nIntersections
     */
    public int getNintersections() {
        return nIntersections;
    }


    public Map<Double, Double> getBootstrapDatas() {
        return bootstrapDatas;
    }

    /**
     * Using default values for the comparison.
     * @param alpha An alpha de Krippendorff object
     * @param c A currated corpus
     */
    public BootstrappingU2015(KrippendorffUAlpha2015 alpha, ICorpus c){
        // Defaults: 10000 resamples, pLevel 0.05 (a 95% interval) and alphaMin 0.8.
        this(alpha,c,DEFAULT_XITERATIONS,DEFAULT_PLEVEL,DEFAULT_ALPHAMIN);
    }

    public BootstrappingU2015(KrippendorffUAlpha2015 alpha, ICorpus corpus, int xIterations, double pLevel, double alphaMin) {
        this.xIterations = xIterations;
        this.pLevel = pLevel;
        this.alphaMin = alphaMin;
        this.alpha = alpha;
        this.corpus = corpus;
    }

    /**
     * Setter of the xIterations
     * @param xi
     */
    public void setxIterations(int xi){
        xIterations = xi;
    }

    /**
     * Setter of the pLevel
     *
     * @param pl
     */
    public void setpLevel(double pl) {
        pLevel = pl;
    }

    /**
     * Main function of the bootstrapping
     * @throws MeasureException
     */
    public void bootstrap() throws MeasureException {
        // Filling values set.
        fillValues();

        double s = 0;
        for (int i = 0; i < values.size(); i++)
            s += values.get(i);
        s /= total;

        thirdBootstrap();
        // Calcul du maximum
        maxAlpha = calculateMaximum();
        // Calcul du minimum
        minAlpha = calculateMinimum();

        minimumConfidenceInterval = calculateAlphaSmallest();
        maximumConfidenceInterval = calculateAlphaLargest();

        // Computing Qprobability
        qPobability = calculateQProbability();
        pas = 500;
    }

    /**
     * @return The test step
     */
    public int getPas(){
        return pas;
    }

    protected void thirdBootstrap() {
        // One bin per 0.0001 of alpha, from -1 (bin 0) to 1 (bin 20000). Results outside that
        // range are clamped into the end bins below.
        bootstrapArray = new int[20001];
        double moy = 0;
        int m = getM();
        double expected = alpha.getExpected();
        for (int i = 0; i < getxIterations(); i++) {
            double a = 0;
            int lastN = -1, n = -1;

            for (int j = 0; j < m; j++) {
                // Draws an index in [0, values.size()) with replacement, because Math.random() is
                // below 1.
                n = (int) (Math.random() * values.size());
                // Only the second draw is made to differ from the first, and later draws may
                // repeat. With m of at least 2, values needs two or more entries or this loop
                // never ends.
                while (j == 1 && n == lastN) {
                    n = (int) (Math.random() * values.size());
                }
                if (n < 0) {
                    n = 0;
                }
                a += values.get(n);

                lastN = n;
            }
            // Alpha for this resample is 1 minus the mean sampled value over expected. For
            // example, m = 4, sum 2 and expected 1 give 1 - (2 / 1) / 4 = 0.5. With no values, m
            // is 0, the result is NaN, and Math.round turns NaN into bin 0.
            a = 1 - (a / expected) / m;
            moy += a;
            // For example, a = 0.8 maps to bin 18000 and a = -0.25 maps to bin 7500.
            int arrayIndex = (int) Math.round((a + 1) * 10000);
            if (arrayIndex >= bootstrapArray.length) {
                arrayIndex = bootstrapArray.length - 1;
            }
            if (arrayIndex < 0) {
                arrayIndex = 0;
            }
            bootstrapArray[arrayIndex] += 1;
        }
        double pas = 0.025;
        int nbCases = (int) (1 / pas) * 2;
        double[] distribution = new double[nbCases];
        for (int i = 0; i < nbCases; i++) {
            double sum = 0;
            for (int j = 0; j < pas * 10000; j++) {
                sum += bootstrapArray[(int) (j + (i * 10000 * pas))];
            }
            distribution[i] = sum / (2 * 10000);
        }
    }

    private static int roundFois10000(double d) {
        return (int) Math.round(d * 10000);
    }

    private double getFr(double data) {
        if (roundFois10000(data) >= frArray.length) {
            System.out.println("Probleme avec data=" + data + " round=" + roundFois10000(data));
        }
        return frArray[roundFois10000(data)];
    }

    /**
     * Calculation of The lowest limit of the confidence interval
     * @return the lowest limit of the confidence interval
     */
    public double calculateAlphaSmallest() {
        // Each tail holds pLevel / 2 of the samples: 0.025 at the default, or 250 of 10000
        // resamples.
        double qd = getpLevel() / 2;
        int alphaI = 0;
        double sum = 0;
        // Walks up from bin 0 until the lower tail reaches qd. The loop has already stepped past
        // the crossing bin, so one step is taken back.
        while (sum < qd && alphaI < bootstrapArray.length) {
            if (bootstrapArray[alphaI] > 0) {
                sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
            }
            alphaI++;
        }
        // Converts the bin back to alpha, for example bin 17500 to 0.75.
        return (alphaI - 1 - 10000) / 10000.0;
    }

    /**
     * Calculation of the maximum scores of the confidence interval
     * @return the maximum scores of the confidence interval
     */
    public double calculateAlphaLargest() {
        double qd = getpLevel() / 2;
        // Mirror of calculateAlphaSmallest from the top bin, ending at the bin where the upper
        // tail reached qd.
        int alphaI = bootstrapArray.length - 1;
        double sum = 0;
        while (sum < qd && alphaI >= 0) {
            if (bootstrapArray[alphaI] > 0) {
                sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
            }
            alphaI--;
        }
        return (alphaI + 1 - 10000) / 10000.0;
    }

    /**
     * Calculation of the minimum scores
     * @return the minimum scores
     * @throws MeasureException
     */
    public double calculateMinimum() throws MeasureException {
        // The lowest non-empty bin is the smallest resampled alpha. An all-empty array means
        // thirdBootstrap produced nothing, and an exception is thrown.
        for (int i = 0; i < bootstrapArray.length; i++) {
            if (bootstrapArray[i] > 0) {
                return (i - 10000) / 10000.0;
            }
        }
        throw new MeasureException("Can't calculate minimum");
    }

    /**
     * Calculation of the maximum scores
     * @return the maximum scores
     * @throws MeasureException
     */
    public double calculateMaximum() throws MeasureException {
        for (int i = bootstrapArray.length - 1; i >= 0; i--) {
            if (bootstrapArray[i] > 0) {
                double cal = (double) i - 1;
                return (i - 10000) / 10000.0;
            }
        }
        throw new MeasureException("Can't calculate maximum");
    }

    /**
     * Calculation of the Qprobability value
     * @return the Qprobability value
     * @throws MeasureException
     */
    public double calculateQProbability() throws MeasureException {

        int percent = 0;
        // Bin of alphaMin, for example 0.8 maps to 18000. Only bins strictly above it are counted.
        int alphaFix = (int)(alphaMin * 10000+ 10000);
        for (int i = bootstrapArray.length-1; i > alphaFix; i--) {
            percent += bootstrapArray[i];
        }
        // Share of resamples at or below alphaMin. For example, 9700 of 10000 above it gives 0.03.
        return 1-((double)percent/(double)getxIterations());
    }


    /**
     * Filling values needed for the rest of the program thanks to the continuum.
     */
    protected void fillValues() {
        // Reset so that each call rebuilds the values, their counts, their total length and the
        // intersection count from the continuum.
        nIntersections = 0;
        total = 0;
        values = new ArrayList<Double>();
        counts = new HashMap<Double, Integer>();

        // Obtaining all the annotation of the corpus.
        List<IAnnotationSet<IUnit>> annotations =
                new ArrayList<IAnnotationSet<IUnit>>(alpha.getContinuum().values());

        // First annotation set most outside
        recursiveFillValues(annotations, 0);
    }


    /**
     * Recursive function, comparing the units of a set with those of the following sets.
     * @param annotations Obtained IUnit
     * @param set Last set number explored.
     */
    protected void recursiveFillValues(List<IAnnotationSet<IUnit>> annotations, int set) {
        // Each unit is paired with every unit of the later sets only. Each cross-set pair is
        // therefore seen once, and units of the same set are never compared. There must be at
        // least one set, or get(0) throws.
        for (IUnit g : annotations.get(set).getAnnotations()) {
            // Iterate on the other set, if applicable
            for (int i = set + 1; i < annotations.size(); i++) {
                for (IUnit h : annotations.get(i).getAnnotations()) {
                    // If the unit overlap.
                    if (intersectSize(g, h) > 0) {
                        double value = 0;
                        // The union length, rounded, adds to total whether or not the pair
                        // contributes a value. It is only applied when the pair contributes.
                        int length = (int) Math.round(unionSize(g, h));
                        String gc = g.getCategory();
                        String hc = h.getCategory();
                        boolean hasContributed = false;
                        // If neither of them is NA.
                        if (!gc.equals(KrippendorffUAlpha2015.NA) && !hc.equals(KrippendorffUAlpha2015.NA)) {
                            hasContributed = true;
                            // Uncovered length plus the overlap weighted by the metric. For
                            // example, g [0,10] and h [5,15] give union 15 and overlap 5: a metric
                            // of 0 gives 10, a metric of 1 gives 15.
                            value = unionSize(g, h) - intersectSize(g, h) *
                                    (1 - alpha.getMetric().getMetric(gc, hc));
                        }
                        // If h is a NA and g not but h contains g
                        if (!gc.equals(KrippendorffUAlpha2015.NA) && hc.equals(KrippendorffUAlpha2015.NA)
                                && isFirstContainedBySecond(g, h)) {
                            hasContributed = true;
                            value = 2 * (g.getEndIndex() - g.getStartIndex());
                        }
                        // If g is a NA and h not but g contains h
                        if (!hc.equals(KrippendorffUAlpha2015.NA) && gc.equals(KrippendorffUAlpha2015.NA)
                                && isFirstContainedBySecond(h, g)) {
                            hasContributed = true;
                            value = 2 * (h.getEndIndex() - h.getStartIndex());
                        }
                        // Does nothing if nothing contributed
                        if (hasContributed) {
                            nIntersections++;
                            put(value);
                            total += length;
                            values.add(value);
                        }

                    }
                }
            }
        }
        // Continue on for the remaining sets
        if(set < annotations.size() - 2){
            recursiveFillValues(annotations, set + 1);
        }
    }

    /**
     * Indicates if the first unit is totally inside the second.
     *
     * @param g An unit
     * @param h An unit
     * @return g inclued in h.
     */
    protected boolean isFirstContainedBySecond(IUnit g, IUnit h) {
        // Inclusive bounds, so identical spans count as contained.
        return g.getStartIndex() >= h.getStartIndex() && g.getEndIndex() <= h.getEndIndex();
    }

    /**
     * Return the intersection of two units on a corpus
     *
     * @param unitG Unit given.
     * @param unitH Unit given
     * @return intersection size.
     */
    protected double intersectSize(IUnit unitG, IUnit unitH) {
        // Negative for disjoint units: minus the gap between them.
        return Math.min(unitH.getEndIndex(), unitG.getEndIndex()) -
                Math.max(unitG.getStartIndex(), unitH.getStartIndex());
    }

    /**
     * Return the Union of two units on a corpus
     *
     * @param unitG Unit given
     * @param unitH Unit given
     * @return union size.
     */
    protected double unionSize(IUnit unitG, IUnit unitH) {
        // For disjoint units this also spans the gap. For example, [0,2] and [5,6] give 6.
        return Math.max(unitH.getEndIndex(), unitG.getEndIndex()) -
                Math.min(unitG.getStartIndex(), unitH.getStartIndex());
    }

    /**
     * Return the size of the smallest of the two given units.
     *
     * @param g Unit given
     * @param h Unit given
     * @return The size of the smallest of the two given units.
     */
    protected double minSize(IUnit g, IUnit h) {
        return Math.min(unitSize(h), unitSize(g));
    }

    /**
     * Return the size of the biggest of the two given units.
     *
     * @param g Unit given
     * @param h Unit given
     * @return The size of the biggest of the two given units.
     */
    protected double maxSize(IUnit g, IUnit h) {
        return Math.max(unitSize(h), unitSize(g));
    }

    /**
     * Return the size of the unit u
     *
     * @param u Unit
     * @return The size of the unit u
     */
    protected double unitSize(IUnit u) {
        return u.getEndIndex() - u.getStartIndex();
    }

    private void put(double value) {
        Integer integer = counts.get(value);
        int i = 0;
        if (integer != null) {
            i = integer;
        }
        i++;
        counts.put(value, i);
    }

    /**
     * Gives the lowest number of occurrences among the efunction's values
     *
     * @return the lowest number of occurrences, -1 if there is no value
     */
    public int computeMin() {
        // Returns -1 when counts is empty. The first value seen always replaces that initial
        // value.
        int min = -1;
        boolean first = true;
        for (int i : counts.values()) {
            if (first || i < min) {
                min = i;
            }
            first = false;
        }
        return min;
    }

    /**
     * @return The M used for the xIteration of bootstrap.
     */
    private int getM() {
        // Plus petit nombre d'occurrences d'une valeur => min
        int min = computeMin();
        // Samples count = nIntersections × min(20 / min, 1). For example, 300 intersections with
        // min = 40 give 150. Any min of 20 or less keeps all 300. With no values, nIntersections
        // is 0 and so is m.
        return Math.round(nIntersections * Math.min(20f / min, 1f));
    }
}
