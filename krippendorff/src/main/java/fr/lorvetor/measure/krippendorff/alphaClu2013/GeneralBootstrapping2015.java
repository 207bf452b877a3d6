package fr.lorvetor.measure.krippendorff.alphaClu2013;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.Map;

/**
 * Cette classe permet de calculer l'intervalle de confiance d'un coefficient
 * alpha sur un jeu de donnees. Pour chaque alpha, son algorithme peut
 * etre resume ainsi :
 * i - Pour chaque alpha :
 *     1 - Recuperation de tous les ecarts aupres de l'alpha.
 *     Pour i allant de 0 a xIterations:
 *     2 - Selection au hasard de n ecarts, avec n le nombre d'intersections.
 *     3 - Calcul de alpha selon la formule.
 *     4 - Ajout de la valeur correspondante au tableau.
 *     5 - Affichage dans la console
 * ii - Calcul de la Qp value et de l'intervalle de confiance
 */
public class GeneralBootstrapping2015 {

    /**
     * Supplies the eFunction values, expected, divider and number of draws that this class
     * resamples.
     */
    private Bootstrappable alpha;
    public static String NA = "NA.";
    private long nIntersections;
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
    public long getNintersections() {
        return nIntersections;
    }


    public Map<Double, Double> getBootstrapDatas() {
        return bootstrapDatas;
    }

    /**
     * Using default values for the comparison.
     * @param alpha An alpha object
     * @param c A currated corpus
     */
    public GeneralBootstrapping2015(Bootstrappable alpha, ICorpus c){
        this(alpha,c,DEFAULT_XITERATIONS,DEFAULT_PLEVEL,DEFAULT_ALPHAMIN);
    }

    public GeneralBootstrapping2015(Bootstrappable alpha, ICorpus corpus, int xIterations, double pLevel, double alphaMin) {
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
        values = alpha.getEfunctionValues();
        System.out.println("Values of eFunction :");
        System.out.println("Divider="+alpha.getDivider());
        System.out.println("Expected="+alpha.getExpected());
        // The number of values drawn in each resample.
        nIntersections = alpha.getNo();
        double s = 0;
        for (int i = 0; i < values.size(); i++)
            s += values.get(i);
        s /= total;
        System.out.println("HHHHHHHHHHH   1-total="+(1-s));
        thirdStep();
        // Calcul du maximum
        maxAlpha = calculateMaximum();
        // Calcul du minimum
        minAlpha = calculateMinimum();

        minimumConfidenceInterval = calculateAlphaSmallest();
        maximumConfidenceInterval = calculateAlphaLargest();

        // Computing Qprobability
        qPobability = calculateQProbability();
        verbose("Min:" + minAlpha);
        verbose("Max:" + maxAlpha);
        verbose("Proba Q = " + qPobability);
        verbose("Confidence interval(" + (100.0 * (1.0 - pLevel)) + "%): " + minimumConfidenceInterval + " < " + maximumConfidenceInterval);
        pas = 500;
    }

    /**
     * @return The test step
     */
    public int getPas(){
        return pas;
    }

    protected void thirdStep() {
        // One bin per 0.0001 of alpha, from -1 (bin 0) to 1 (bin 20000). Results outside that
        // range are clamped into the end bins.
        bootstrapArray = new int[20001];
        double moy = 0;
        System.out.println("nInter="+nIntersections+" total="+total+" size="+values.size());
        for (int i = 0; i < getxIterations(); i++) {
            double a = 0;
            int lastN = -1, n = -1;
            // Draws nIntersections values uniformly, with replacement. Only the second draw is
            // kept distinct from the first. That needs at least two values whenever nIntersections
            // is 2 or more.
            for (int j = 0; j < nIntersections; j++) {
                n = (int) (Math.random() * values.size());
                while (j == 1 && n == lastN) {
                    n = (int) (Math.random() * values.size());
                }
                if (n < 0) {
                    n = 0;
                }
                a += values.get(n);

                lastN = n;
            }
            // Divides by the alpha's divider rather than by the number of draws. For example, sum
            // 6, expected 2 and divider 4 give 1 - (6 / 2) / 4 = 0.25.
            a = 1 - (a / alpha.getExpected()) / alpha.getDivider();
            moy += a;
            // For example, a = 0.8 maps to bin 18000.
            int arrayIndex = (int) Math.round((a + 1) * 10000);
            if (arrayIndex >= bootstrapArray.length) {
                arrayIndex = bootstrapArray.length - 1;
            }
            if (arrayIndex < 0) {
                arrayIndex = 0;
            }
            bootstrapArray[arrayIndex] += 1;
        }
        System.out.println("moy="+moy/getxIterations());
        double pas = 0.025;
        int nbCases = (int) (1 / pas)*2;
        double[] distribution = new double[nbCases];
        for (int i = 0; i < nbCases; i++) {
            double sum = 0;
            for (int j = 0; j < pas * 10000; j++) {
                sum += bootstrapArray[(int) (j + (i * 10000 * pas))];
            }
            distribution[i] = sum / (2 *10000);
        }
    }

    /**
     * Calculation of The lowest limit of the confidence interval
     * @return the lowest limit of the confidence interval
     */
    public double calculateAlphaSmallest() {
        double qd = getpLevel() / 2;
        // Scanning starts at bin 0, so samples clamped there (alpha -1 or below) count toward the
        // lower tail. The returned bound is the bin where the tail reached qd.
        int alphaI = 0;
        double sum = 0;
        while (sum < qd && alphaI < bootstrapArray.length) {
            if (bootstrapArray[alphaI] > 0) {
                sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
            }
            alphaI++;
        }
        return (alphaI - 1 - 10000) / 10000.0;
    }

    /**
     * Calculation of the maximum scores of the confidence interval
     * @return the maximum scores of the confidence interval
     */
    public double calculateAlphaLargest() {
        double qd = getpLevel() / 2;
        // Mirror scan from the top bin. The bound is the bin where the upper tail reached
        // pLevel / 2.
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
        // The lowest non-empty bin is the smallest resampled alpha. An exception is thrown only if
        // no resample was recorded.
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
        // Bin of alphaMin, for example 0.8 maps to 18000. Bins strictly above it are counted.
        int alphaFix = (int)(alphaMin * 10000+ 10000);
        for (int i = bootstrapArray.length-1; i > alphaFix; i--) {
            percent += bootstrapArray[i];
        }
        // Share of resamples at or below alphaMin. For example, 500 of 10000 above it gives 0.95.
        return 1-((double)percent/(double)getxIterations());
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

}
