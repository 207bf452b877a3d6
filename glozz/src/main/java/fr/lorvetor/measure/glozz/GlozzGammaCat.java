/*
 * Computes agreement for one corpus as 1 - observed/expected, both overall and per annotation
 * category, and brackets the overall value by moving the expected value by a percentage. measure
 * fills the shared state in order. It sorts the category names, runs the observed measure and
 * reads per-category observed values from it. It then asks a
 * GlozzExpectedCorpusRandomYann2SpecialK for expected values at the current precision and derives
 * resultK, result, resultInf and resultSup. The getters return what the last measure call left, so
 * categories and resultK are null before the first call.
 */
package fr.lorvetor.measure.glozz;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.glozz.strategy.contingency.ComputeCategorialDistanceForBinominal;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialBinomiale;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialBinomialeCorrected;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialCorpusDriven;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialNearButPreferSame;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialNominal;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCombi;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSporadic;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSporadic2;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSymetric;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPureCategorialNominal;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to measure the agreement coefficient between
 * annotators, globally and per category, for annotations made in a corpus
 * with the Glozz annotation tool.
 */
public class GlozzGammaCat implements IMeasure, GlozzConstants {

    /**
     * This is a percentage, not a fraction: it sets the width of the bounds and is also passed to
     * the expected calculation.
     */
    private static final int DEFAULT_PRECISION = 5;

    public static final String DISSIMILARITY_POSITIONNAL_SPORADIC = "Sporadic";
    public static final String DISSIMILARITY_POSITIONNAL_SPORADIC2 = "Sporadic 2";
    public static final String DISSIMILARITY_POSITIONNAL_SYMETRIC = "Symetric";
    public static final String DISSIMILARITY_CATEGORIAL_NOMINAL = "Norminal";
    public static final String DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN = "Corpus driven";
    public static final String DISSIMILARITY_CATEGORIAL_BINOMIAL = "Binomial rule";
    public static final String DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED = "Binomial corrected";
    public static final String DISSIMILARITY_CATEGORIAL_EPSILON = "Epsilon";
    public static final String DISSIMILARITY_MEASURED_PURE_CATEGORIAL = "PureCategorial";
    public static final String DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT = "Like alignement";
    public static final String DISSIMILARITY_MEASURED_POSITIONNAL = "Positionnal";
    public static final String DISSIMILARITY_MEASURED_CATEGORIAL = "Categorial";

    public static final String DISSIMILARITIES_POSITIONNAL[] = {DISSIMILARITY_POSITIONNAL_SPORADIC, DISSIMILARITY_POSITIONNAL_SPORADIC2, DISSIMILARITY_POSITIONNAL_SYMETRIC};
    public static final String DISSIMILARITIES_MESURED[] = {DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT, DISSIMILARITY_MEASURED_POSITIONNAL, DISSIMILARITY_MEASURED_CATEGORIAL};
    public static final String DISSIMILARITIES_CATEGORIAL[] = {DISSIMILARITY_CATEGORIAL_NOMINAL, DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN, DISSIMILARITY_CATEGORIAL_BINOMIAL, DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED, DISSIMILARITY_CATEGORIAL_EPSILON};
    /**
     * The constructor gives this measure a pure categorial weight computer, and it also yields
     * per-category observed values.
     */
    private GlozzEntropyMeasureSpecialPureCat observed;
    private GlozzExpectedCorpusSet expected;
    private double expectedTmp;
    private double observedTmp;
    private String dissimilarityPositionnalName;
    private String dissimilarityCategorialName;
    private String dissimilarityMeasured;
    private ComputeCategorialDistanceForBinominal binomial;
    private MatrixNumeric<String> matrixCorpusDriven;
    private double binomialAgreement;
    /**
     * Copied from observed at each measure, so getNbrAlignements reports the last call.
     */
    private int numberOfAlignments = 0;
    /**
     * résultat global.
     */
    private double result;
    /**
     * Bounds from the last measure: resultInf uses the expected value lowered by precision
     * percent, and resultSup uses it raised by the same amount.
     */
    private double resultInf;
    private double resultSup;
    private int precision;

    /**
     * The weight computer is set only here; updateDissimilarity in this class never replaces it.
     */
    public GlozzGammaCat() {
        observed = new GlozzEntropyMeasureSpecialPureCat();
        observed.setDissimilarityWeightComputer(new DissimilarityComputerPureCategorialNominal());
        dissimilarityPositionnalName = DISSIMILARITY_POSITIONNAL_SPORADIC;
        dissimilarityCategorialName = DISSIMILARITY_CATEGORIAL_NOMINAL;
        dissimilarityMeasured = DISSIMILARITY_MEASURED_PURE_CATEGORIAL;
        updateDissimilarity();
        observed.setDissimilarityComputer(new DissimilarityComputerCombi(new DissimilarityComputerCategorialNominal(), new DissimilarityComputerPositionalSporadic()));
        observed.setThreshold(DEFAULT_THRESHOLD);
        expected = new GlozzExpectedCorpusSet();
        GlozzLogger.level = GlozzLogger.LEVEL_PROD;
        precision = DEFAULT_PRECISION;
    }

    /**
     * Rebuilds only the combined computer from the current names; an unknown name is logged and
     * the previous computer kept.
     */
    private void updateDissimilarity() {
        try {
            observed.setDissimilarityComputer(new DissimilarityComputerCombi(getDissimilarity(dissimilarityCategorialName), getDissimilarity(dissimilarityPositionnalName)));
        } catch (MeasureException ex) {
            Logger.getLogger(GlozzGamma.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each call returns a new computer; the binomial and corpus driven ones take binomial,
     * binomialAgreement and matrixCorpusDriven as they stand at call time.
     */
    private IDissimilarityComputer getDissimilarity(String dissimilarityName) throws MeasureException {
        if (DISSIMILARITY_POSITIONNAL_SPORADIC.equals(dissimilarityName)) {
            return new DissimilarityComputerPositionalSporadic();
        }
        if (DISSIMILARITY_POSITIONNAL_SPORADIC2.equals(dissimilarityName)) {
            return new DissimilarityComputerPositionalSporadic2();
        }
        if (DISSIMILARITY_POSITIONNAL_SYMETRIC.equals(dissimilarityName)) {
            return new DissimilarityComputerPositionalSymetric();
        }
        if (DISSIMILARITY_CATEGORIAL_NOMINAL.equals(dissimilarityName)) {
            return new DissimilarityComputerCategorialNominal();
        }
        if (DISSIMILARITY_CATEGORIAL_EPSILON.equals(dissimilarityName)) {
            return new DissimilarityComputerCategorialNearButPreferSame();
        }
        if (DISSIMILARITY_CATEGORIAL_BINOMIAL.equals(dissimilarityName)) {
            DissimilarityComputerCategorialBinomiale dis = new DissimilarityComputerCategorialBinomiale();
            dis.setBinomial(binomial);
            return dis;
        }
        if (DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED.equals(dissimilarityName)) {
            DissimilarityComputerCategorialBinomialeCorrected dis = new DissimilarityComputerCategorialBinomialeCorrected();
            dis.setBinomial(binomial);
            dis.setAgreement(binomialAgreement);
            return dis;
        }
        if (DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN.equals(dissimilarityName)) {
            DissimilarityComputerCategorialCorpusDriven dis = new DissimilarityComputerCategorialCorpusDriven();
            dis.setContingency(matrixCorpusDriven);
            return dis;
        }
        throw new MeasureException("Unknow dissimilarity " + dissimilarityName);
    }

    public void setCorpusSet(CorpusSet cs) {
    }
    /**
     * Sorted category names and the matching per-category agreements, both replaced on every
     * measure call.
     */
    private ArrayList<String> categories;
    private double resultK[];

    /**
     * Get the current expected value.
     *
     * @return
     */
    public double getExpectedTmp() {
        return expectedTmp;
    }

    /**
     * Get the current observed value.
     *
     * @return
     */
    public double getObservedTmp() {
        return observedTmp;
    }

    /**
     * Get the current number of alignments between the units of several
     * annotators.
     *
     * @return
     */
    public double getNbrAlignements() {
        return numberOfAlignments;
    }

    /**
     * Get the current minimum coefficient for mutual reinforcement.
     *
     * @return
     */
    public double getMutualReinforcementMinCoefficient() {
        return observed.getMutualReinforcementMinCoefficient();
    }

    /**
     * Sets the current minimum coefficient for mutual reinforcement.
     *
     * @param d
     */
    public void setMutualReinforcementMinCoefficient(double d) {
        observed.setMutualReinforcementMinCoefficient(d);
    }

    /**
     * The expected value is computed from this corpus alone, not from a corpus set.
     */
    @Override
    public double measure(ICorpus corpus) throws MeasureException {

        // The loop below reads observedK and the expected per-category array with the same index i
        // as this sorted list.
        categories = new ArrayList<>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
        Collections.sort(categories);
        resultK = new double[categories.size()];

        // observed
        // ------------------------------------------------------------------
        observed.setDissimilarityComputer(new DissimilarityComputerCombi(new DissimilarityComputerCategorialNominal(), new DissimilarityComputerPositionalSporadic()));
        // The combined computer was just reset to the nominal categorial and sporadic positional
        // pair, so every measure uses that pair whatever names were set before.
        observedTmp = observed.measure(corpus);
        numberOfAlignments = observed.getNumberOfAlignment();
        double observedK[] = observed.getResultK();

        // expected
        // ------------------------------------------------------------------
        GlozzExpectedCorpusRandomYann2SpecialK entropyExpected = new GlozzExpectedCorpusRandomYann2SpecialK();
        // The calculation receives observed with its settings and the current precision.
        expectedTmp = entropyExpected.calculate(observed, corpus, precision);

        for (int i = 0; i < categories.size(); i++) {

            // A category with zero observed disagreement scores 1 without dividing; otherwise
            // observed 0.1 and expected 0.4 give 1 - 0.25 = 0.75.
            resultK[i] = (observedK[i] == 0) ? 1 : 1 - (observedK[i] / entropyExpected.getResultK()[i]);
            System.out.println("Categorie " + categories.get(i) + " GammaK=" + resultK[i] + " observed=" + observedK[i] + " expected=" + entropyExpected.getResultK()[i]);
        }

        double val = (observedTmp == 0) ? 1 : 1 - (observedTmp / expectedTmp);

        GlozzLogger.prod(" # Agreement : " + val);
        // bounds of the agreement when the expected value varies by the precision percentage
        double prec = (precision / 100.0);

        // precision / 100.0 uses floating-point division, so 5 gives 0.05 rather than the integer
        // result 0.
        double expectedLeft = (expectedTmp * (1 - prec));
        double expectedRight = (expectedTmp * (1 + prec));

        // Example: observed 0.2 and expected 0.8 give expectedLeft 0.76, so resultInf is about
        // 0.737, and expectedRight 0.84, so resultSup is about 0.762, around the agreement of
        // 0.75. Observed 0 gives 1 for both bounds.
        resultInf = 1 - (observedTmp / expectedLeft);
        resultSup = 1 - (observedTmp / expectedRight);

        System.out.println("L'accord est compris entre " + resultInf + " et " + resultSup);

        result = val;
        return val;
    }

    /**
     * Accepts every corpus.
     */
    public boolean checkCorpus(ICorpus corpus) {
        return true;
    }

    /**
     * Sets whether mutual reinforcement is active or not.
     *
     * @param b
     */
    public void setMutualReinforcement(boolean b) {
        this.observed.setMutualReinforcement(b);
    }

    /**
     * Gets whether the weight is with empty units or not.
     *
     * @return
     */
    public boolean isWeightWithEmptyUnits() {
        return observed.isWeightWithEmptyUnits();
    }

    /**
     * Sets whether the weight is with empty units or not.
     *
     * @param b
     */
    public void setWeightWithEmptyUnits(boolean b) {
        this.observed.setWeightWithEmptyUnits(b);
    }

    /**
     * Gets whether mutual reinforcement is active or not.
     *
     * @return
     */
    public boolean getMutualReinforcement() {
        return observed.isMutualReinforcement();
    }

    /**
     * Gets the threshold value for the minimum dissimilarity.
     *
     * @return
     */
    public double getThreshold() {
        return observed.getThreshold();
    }

    /**
     * Sets the threshold value for the minimum dissimilarity.
     *
     * @param d
     */
    public void setThreshold(double d) {
        observed.setThreshold(d);
    }

    /**
     * Sets the positionnal dissimilarity computer.
     *
     * @param s
     */
    public void setDissimilarityPositionnal(String s) {
        dissimilarityPositionnalName = s;
        updateDissimilarity();

    }

    /**
     * Get the name of the positionnal dissimilarity computer.
     *
     * @return
     */
    public String getDissimilarityPositionnal() {
        return this.dissimilarityPositionnalName;
    }

    /**
     * Sets the categorial dissimilarity computer.
     *
     * @param s
     */
    public void setDissimilarityCategorial(String s) {
        dissimilarityCategorialName = s;
        updateDissimilarity();
    }

    /**
     * Gets the name of the categorial dissimilarity computer.
     *
     * @return
     */
    public String getDissimilarityCategorial() {
        return DISSIMILARITY_CATEGORIAL_EPSILON;
    }

    public String getDissimilarityMeasured() {
        return dissimilarityMeasured;
    }

    public void setDissimilarityMeasured(String dissimilarityMeasured) throws MeasureException {
        throw new MeasureException("not implemented");
    }

    /**
     * @return the precision
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * @param precision the precision to set
     */
    public void setPrecision(int precision) {
        // Takes effect at the next measure call, in both the expected calculation and the width of
        // the bounds.
        this.precision = precision;
    }

    public double getResult() {
        return result;
    }

    public double getResultInf() {
        return resultInf;
    }

    public double getResultSup() {
        return resultSup;
    }

    /**
     * Returns the list itself, so a caller's changes persist until the next measure replaces it.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    public double[] getResultK() {
        return resultK;
    }
}
