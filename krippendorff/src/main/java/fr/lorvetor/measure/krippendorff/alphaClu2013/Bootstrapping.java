/*
 * Estimates the spread of an alpha measure by resampling. buildFrArray turns the measure's
 * observed coincidence matrix into a table with one slot per 1e-4 of coincidence, each holding
 * that cell's metric divided by the observed total times the measure's expected disagreement.
 * thirdBootstrap then draws random slots to form replicate alphas. Replicates are counted in 20001
 * buckets of width 1e-4 from -1 to 1, and bootstrap() reads the minimum, maximum, confidence
 * bounds and the probability of not exceeding alphaMin from those buckets. The matrix and
 * getCluDe() are read from the measure as they stand, so its state must be filled before
 * bootstrap().
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.model.ICorpus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bootstrapping {

    /**
     * Defaults used by the two-argument constructor: 100 replicates, a two-sided 5% level and a
     * 0.8 threshold for the Q probability.
     */
    public static final int DEFAULT_XITERATIONS = 100;
    public static final double DEFAULT_PLEVEL = 0.05;
    public static final double DEFAULT_ALPHAMIN = 0.8;
    private int xIterations;
    private double pLevel;
    private double alphaMin;
    private double minimumConfidenceInterval;
    private double maximumConfidenceInterval;
    private double minAlpha;
    private double maxAlpha;
    private double qPobability;

    public double getMinimumConfidenceInterval() {
        return minimumConfidenceInterval;
    }

    public double getMaximumConfidenceInterval() {
        return maximumConfidenceInterval;
    }

    public double getqPobability() {
        return qPobability;
    }

    private int pas = 500;
    private AlphaluBase alpha;
    private ICorpus corpus;

    public Metric2013 getMetric() {
        return alpha.getMetric();
    }

    public void verbose(Object o) {
        System.out.println(o);
    }

    public MatrixNumeric<String> getObservedMatrix() {
        return alpha.getObservedCoincidencesMatrix();
    }

    public int getxIterations() {
        return xIterations;
    }

    public double getpLevel() {
        return pLevel;
    }

    public double getAlphaMin() {
        return alphaMin;
    }

    /**
     * Number of draws per replicate: the observed total truncated, e.g. 37.6 gives 37.
     */
    public int getmIntersections() {
        return (int) alpha.getObservedCoincidencesMatrix().getTotal();
    }

    public Map<Double, Double> getBootstrapDatas() {
        return bootstrapDatas;
    }

    /**
     * Uses the default iterations, p level and alphaMin.
     */
    public Bootstrapping(AlphaluBase a2013, ICorpus c) {
        this(a2013, c, Bootstrapping.DEFAULT_XITERATIONS, Bootstrapping.DEFAULT_PLEVEL, Bootstrapping.DEFAULT_ALPHAMIN);
    }

    public Bootstrapping(AlphaluBase a2013, ICorpus c, int xIterations, double pLevel, double alphaMin) {

        this.xIterations = xIterations;
        this.pLevel = pLevel;
        this.alphaMin = alphaMin;
        alpha = a2013;
        this.corpus = c;
    }

    public void setxIterations(int xIterations) {
        this.xIterations = xIterations;
    }

    public void setpLevel(double pLevel) {
        this.pLevel = pLevel;
    }

    /**
     * Hook run first by bootstrap(); empty here, so subclasses can compute the measure before the
     * tables are built.
     */
    protected void calculateMeasure() throws MeasureException {
    }

    /**
     * Method that calculates the alpha distribution and the margins of the
     * confidence interval.
     *
     */
    public void bootstrap() throws MeasureException {
        calculateMeasure();
        buildFrArray();
        double s = 0;
        for (int i = 1; i < frArray.length; i++) {
            s += frArray[i];
        }
        System.out.println("MMMMMMMMMMMM    1-SumArray=" + (1d - s));
        thirdBootstrap();
        // The non-empty buckets, keyed by alpha, with their replicate counts.
        bootstrapDatas = new HashMap<Double, Double>();
        for (int i = 0; i < bootstrapArray.length; i++) {
            if (bootstrapArray[i] > 0) {
                // Bucket i stands for alpha (i - 10000)/10000: index 0 is -1, 10000 is 0, 20000 is
                // 1.
                bootstrapDatas.put((i - 10000d) / 10000d, (double) bootstrapArray[i]);
            }
        }
        // Both throw MeasureException when every bucket is empty, which happens with zero
        // iterations.
        maxAlpha = calculateMaximum();
        minAlpha = calculateMinimum();
        minimumConfidenceInterval = calculateAlphaSmallest();

        maximumConfidenceInterval = calculateAlphaLargest();
        qPobability = calculateQProbability();

        verbose("Min:" + minAlpha);
        verbose("Max:" + maxAlpha);
        verbose("Proba Q = " + qPobability);
        verbose("Confidence interval(" + 100 * (1 - pLevel) + "%): " + minimumConfidenceInterval + " < "
                + maximumConfidenceInterval);
        pas = 500;

    }

    public int getPas() {
        return pas;
    }
    /**
     * Replicate counts per alpha bucket, filled by thirdBootstrap and read by every calculate
     * method.
     */
    private int[] bootstrapArray;

    protected void thirdBootstrap() {
        // 20001 buckets cover alpha from -1 to 1 in steps of 1e-4.
        bootstrapArray = new int[20001];

        for (int i = 0; i < getxIterations(); i++) {
            double a = 0d;
            for (int j = 0; j < getmIntersections(); j++) {
                // Draws a slot from 1 to m*10000, never slot 0; since m is the truncated total,
                // the highest slot stays inside frArray. Example: m = 3 gives slots 1 to 30000.
                int n = 1 + (int) (Math.random() * getmIntersections() * 10000);
                a += frArray[n];
            }
            //Reverse distribution
            a = 1d - a;
            // Maps the replicate alpha to its bucket, clamping values beyond -1 or 1 to the first
            // or last bucket; e.g. alpha 0.72 goes to bucket 17200.
            int arrayIndex = (int) Math.round((a + 1) * 10000);
            if (arrayIndex >= bootstrapArray.length) {
                arrayIndex = bootstrapArray.length - 1;
            }
            if (arrayIndex < 0) {
                arrayIndex = 0;
            }
            bootstrapArray[arrayIndex]++;
        }

        double pas = 2d / 80d;

        int nbCases = (int) (1d / pas) * 2;
        double[] distribution = new double[nbCases];
        for (int i = 0; i < nbCases; i++) {
            double sum = 0d;
            for (int j = 0; j < pas * 10000; j++) {
                sum += bootstrapArray[(int) (j + i * 10000 * pas)];
            }
            distribution[i] = sum / 20000d;
        }

    }

    /**
     * Scales by 10000, then rounds. This sets the 1e-4 resolution of every array index
     * here.
     */
    private static int roundFois10000(double d) {
        return (int) Math.round(d * 10000);
    }
    private double[] frArray;

    private double getFr(double data) {
        if (roundFois10000(data) >= frArray.length) {
            System.out.println("Probleme avec data=" + data + " round=" + roundFois10000(data) + "total=" + getObservedMatrix().getTotal() + " frLength=" + frArray.length);
        }
        return frArray[roundFois10000(data)];
    }

    private void buildFrArray() {

        // One slot per 1e-4 of observed total, plus slot 0, which stays zero, and one more; a
        // total of 3.5 gives 35002 slots.
        frArray = new double[roundFois10000(getObservedMatrix().getTotal()) + 2];
        frArray[0] = 0;
        int index = 1;

        double totalIntersections = getObservedMatrix().getTotal();

        List<String> categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
        Collections.sort(categories);

        int caret = 1;
        for (String c : getObservedMatrix().getColumns()) {
            for (String k : getObservedMatrix().getLines()) {

                int obsSteph = getObservedMatrix().getValue(c, k).intValue();
                int obs = roundFois10000(getObservedMatrix().getValue(c, k));
                System.out.println("YYYYYYYY vrai obs=" + getObservedMatrix().getValue(c, k) + "  Round=" + obs + "   int=" + obsSteph);
                // A cell worth 0.25 fills 2500 consecutive slots with the same value. Cells rounded
                // up can overrun the rounded total; those slots lie past the ones thirdBootstrap draws.
                for (int i = 0; i < obs && caret < frArray.length; i++) {
                    // Slot value for cell (c,k): its metric over observed total times the
                    // measure's getCluDe() value; e.g. metric 1, total 20 and 0.5 give 0.1.
                    frArray[caret] = getMetric().getMetric(c, k) / (totalIntersections * alpha.getCluDe());
                    caret++;
                }
                System.out.println("fr=" + frArray[caret - 1]);
            }
        }

        double sumTest = 0;

        for (int i = 1; i < frArray.length; i++) {
            sumTest += frArray[i];
        }

        // Each slot stands for 1e-4 of coincidence, so dividing by 10000 turns the slot sum into a
        // sum over the matrix cells.
        sumTest = sumTest / 10000;
        verbose("1-sumTest =" + (1d - sumTest));
    }
    private Map<Double, Double> bootstrapDatas;

    private void show() {
        bootstrapDatas = new HashMap<Double, Double>();
        int nombre = 500;
        int n = 0;
        int occurrences = 0;
        for (int i = nombre / 2; i < 20000; i++) {
            n++;
            occurrences += bootstrapArray[20000 - i - 1];
            if (n >= nombre) {

                double val = occurrences / 20000d * 100d;
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(2);
                NumberFormat nf2 = NumberFormat.getInstance();
                nf2.setMaximumFractionDigits(3);
                double alphaV = 1d - ((double) i - nombre / 2) / 10000;
                bootstrapDatas.put(alphaV, val);
                System.out.println("" + complete(nf.format(1d - ((double) i - nombre / 2) / 10000)) + "\t" + complete("(" + nf2.format(val) + "%)") + "\t" + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".substring(0, (int) Math.round(val)));

                n = 0;
                occurrences = 0;
            }
        }
        nombre = 250;
        n = 0;
        occurrences = 0;
    }

    /**
     * Right-pads s with spaces to 11 characters; an s longer than 11 characters makes substring
     * throw.
     */
    private String complete(String s) {
        String t = "           ";
        s = s + t.substring(0, t.length() - s.length());
        return s;
    }

    /**
     * Accumulates replicate shares upward from index 0 until pLevel/2 is reached. Example: p=0.05
     * and 100 iterations stop after the third replicate (0.03). The crossing bucket is returned.
     */
    public double calculateAlphaSmallest() {
        double limit = getpLevel() / 2d;
        int alphaI = 0;
        double sum = 0d;
        while (sum < limit && alphaI < bootstrapArray.length) {
            if (bootstrapArray[alphaI] > 0) {
                sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
            }
            alphaI++;
        }

        // alphaI was incremented past the crossing bucket, so 1 is taken back before mapping to
        // alpha.
        return ((double) alphaI - 1d - 10000d) / 10000d;
    }

    /**
     * Mirror of calculateAlphaSmallest from the top. The crossing bucket is returned.
     */
    public double calculateAlphaLargest() {
        double limit = getpLevel() / 2d;
        int alphaI = bootstrapArray.length - 1;
        double sum = 0d;
        while (sum < limit && alphaI >= 0) {
            if (bootstrapArray[alphaI] > 0) {
                sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
            }
            alphaI--;
        }
        // Same correction in the other direction. Example: p=0.05, 100 iterations, top three
        // replicates in buckets 19800, 19700 and 19600: the sum reaches 0.03 there, alphaI ends at
        // 19599 and the result is 0.96.
        return ((double) alphaI + 1d - 10000d) / 10000d;
    }

    /**
     * Lowest alpha reached by any replicate, read from the first non-empty bucket.
     */
    public double calculateMinimum() throws MeasureException {
        for (int i = 0; i < bootstrapArray.length; i++) {
            if (bootstrapArray[i] > 0) {
                return ((double) i - 10000d) / 10000d;
            }
        }
        throw new MeasureException("Can't calculate minimum");
    }

    public double calculateMaximum() throws MeasureException {
        for (int i = bootstrapArray.length - 1; i >= 0; i--) {
            if (bootstrapArray[i] > 0) {
                double cal = (double) i - 1.0d;
                return ((double) i - 10000d) / 10000d;
            }
        }
        throw new MeasureException("Can't calculate maximum");
    }

    /**
     * Share of replicates at or below alphaMin: those in buckets strictly above the alphaMin
     * bucket are counted and subtracted from 1. Example: alphaMin 0.8 maps near bucket 18000; 93
     * of 100 replicates above it give 0.07.
     */
    public double calculateQProbability() throws MeasureException {
        int percent = 0;
        int alphaFix = (int) (alphaMin * 10000d + 10000d);
        for (int i = bootstrapArray.length - 1; i > alphaFix; i--) {
            percent += bootstrapArray[i];
        }
        return 1d - (double) percent / (double) getxIterations();
    }
}
