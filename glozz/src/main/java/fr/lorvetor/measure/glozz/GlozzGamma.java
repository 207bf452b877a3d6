/*
 * Computes an agreement between annotators for one corpus as 1 - observed/expected. A
 * GlozzEntropyMeasure gives the observed value and a GlozzExpectedCorpusSet gives the expected
 * value, computed over a whole corpus set. Dissimilarities are chosen by name: the setters store a
 * name, and updateDissimilarity turns the categorial and positional names into a combined computer
 * through getDissimilarity, plus an optional weight computer. setCorpusSet must run before measure
 * and after the dissimilarity settings. It prepares the data that some categorial computers need,
 * and it fixes expectedTmp using the observed measure as configured at that moment.
 */
package fr.lorvetor.measure.glozz;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.glozz.strategy.contingency.CategorialContingencyMatrixComputerImpl;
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
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to measure the agreement coefficient between
 * annotators for annotations made in a corpus with the Glozz annotation tool.
 */
public class GlozzGamma implements IMeasure, GlozzConstants {

    /**
     * These names are matched with equals by getDissimilarity and setDissimilarityMeasured, so
     * callers must pass these exact strings, spelling included.
     */
    public static final String DISSIMILARITY_POSITIONNAL_SPORADIC = "Sporadic";
    public static final String DISSIMILARITY_POSITIONNAL_SPORADIC2 = "Sporadic 2";
    public static final String DISSIMILARITY_POSITIONNAL_SYMETRIC = "Symetric";
    public static final String DISSIMILARITY_CATEGORIAL_NOMINAL = "Norminal";
    public static final String DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN = "Corpus driven";
    public static final String DISSIMILARITY_CATEGORIAL_BINOMIAL = "Binomial rule";
    public static final String DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED = "Binomial corrected";
    public static final String DISSIMILARITY_CATEGORIAL_EPSILON = "Epsilon";
    public static final String DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT = "Like alignement";
    public static final String DISSIMILARITY_MEASURED_POSITIONNAL = "Positionnal";
    public static final String DISSIMILARITY_MEASURED_CATEGORIAL = "Categorial";

    /**
     * The arrays group the names by role: positional names go to setDissimilarityPositionnal,
     * categorial names to setDissimilarityCategorial, and measured names to
     * setDissimilarityMeasured.
     */
    public static final String DISSIMILARITIES_POSITIONNAL[] = {DISSIMILARITY_POSITIONNAL_SPORADIC, DISSIMILARITY_POSITIONNAL_SPORADIC2, DISSIMILARITY_POSITIONNAL_SYMETRIC};
    public static final String DISSIMILARITIES_MESURED[] = {DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT, DISSIMILARITY_MEASURED_POSITIONNAL, DISSIMILARITY_MEASURED_CATEGORIAL};
    public static final String DISSIMILARITIES_CATEGORIAL[] = {DISSIMILARITY_CATEGORIAL_NOMINAL, DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN, DISSIMILARITY_CATEGORIAL_BINOMIAL, DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED, DISSIMILARITY_CATEGORIAL_EPSILON};
    /**
     * Computes the observed disagreement and holds the settings the setters below forward to it:
     * the combined and weight computers, the threshold and mutual reinforcement.
     */
    private GlozzEntropyMeasure observed;
    private GlozzExpectedCorpusSet expected;
    /**
     * Holds the expected value from the last successful setCorpusSet. It is 0.0 until then, and
     * measure divides by it.
     */
    private double expectedTmp;
    private double observedTmp;
    private String dissimilarityPositionnalName = DISSIMILARITY_POSITIONNAL_SPORADIC;
    private String dissimilarityCategorialName = DISSIMILARITY_CATEGORIAL_NOMINAL;
    private String dissimilarityMeasured = DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT;
    /**
     * Built by setCorpusSet for the two binomial names and null before that; getDissimilarity
     * hands whatever it holds to the binomial computers.
     */
    private ComputeCategorialDistanceForBinominal binomial;
    /**
     * Built by setCorpusSet only when the categorial name is Corpus driven; null before that.
     */
    private MatrixNumeric<String> matrixCorpusDriven;
    /**
     * Mean agreement over the corpus set, passed to the corrected binomial computer.
     */
    private double binomialAgreement;

    /**
     * observed must exist before updateDissimilarity, which configures it; the defaults give a
     * nominal categorial and sporadic positional pair with no weight computer.
     */
    public GlozzGamma() {
        observed = new GlozzEntropyMeasure();
        updateDissimilarity();
        observed.setThreshold(DEFAULT_THRESHOLD);
        expected = new GlozzExpectedCorpusSet();
        // Sets a static level shared by every user of GlozzLogger, not only this instance.
        GlozzLogger.level = GlozzLogger.LEVEL_PROD;
    }

    /**
     * Rebuilds the combined computer from the current names, then re-runs
     * setDissimilarityMeasured. The weight computer is also built from those names and from fields
     * that setCorpusSet may have just refilled.
     */
    private void updateDissimilarity() {
        try {
            observed.setDissimilarityComputer(new DissimilarityComputerCombi(getDissimilarity(dissimilarityCategorialName), getDissimilarity(dissimilarityPositionnalName)));
            setDissimilarityMeasured(dissimilarityMeasured);
        } catch (MeasureException ex) {
            // An unknown name throws before setDissimilarityComputer runs, so the previous
            // computer stays in use while the field keeps the new name.
            Logger.getLogger(GlozzGamma.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each call returns a new computer. The binomial and corpus driven computers take the field
     * values present at call time, which is why setCorpusSet calls updateDissimilarity after
     * filling those fields.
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
        // Reached for null or any name not tested above.
        throw new MeasureException("Unknow dissimilarity " + dissimilarityName);
    }

    /**
     * Prepares corpus-wide data for the selected categorial dissimilarity, rebuilds the computers,
     * then computes expectedTmp. Changing a dissimilarity name later does not recompute
     * expectedTmp.
     */
    public void setCorpusSet(CorpusSet cs) {
        if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN)) {
            CategorialContingencyMatrixComputerImpl calculateContingency = new CategorialContingencyMatrixComputerImpl();
            // The contingency matrix is always built with the Epsilon categorial and Sporadic
            // positional pair, whatever names are set.
            IDissimilarityComputer dissimilarityComputer = new DissimilarityComputerCombi(new DissimilarityComputerCategorialNearButPreferSame(), new DissimilarityComputerPositionalSporadic());
            matrixCorpusDriven = calculateContingency.getCategorialContingencyMatrix(cs, dissimilarityComputer);
            System.out.println(matrixCorpusDriven);
            updateDissimilarity();
        } else if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_BINOMIAL)) {
            binomial = new ComputeCategorialDistanceForBinominal();
            binomial.addCorpusSet(cs, new DissimilarityComputerCombi(new DissimilarityComputerCategorialNearButPreferSame(), new DissimilarityComputerPositionalSporadic()));
            updateDissimilarity();
        } else if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED)) {
            // This branch counts binomial data with the nominal categorial computer, whereas the
            // plain binomial branch uses Epsilon.
            IDissimilarityComputer combi = new DissimilarityComputerCombi(new DissimilarityComputerCategorialNominal(), new DissimilarityComputerPositionalSporadic());
            binomial = new ComputeCategorialDistanceForBinominal();
            binomial.addCorpusSet(cs, combi);
            // A second instance with default settings measures each corpus. Its categorial name is
            // nominal, so its own setCorpusSet takes none of these branches and does not recurse.
            GlozzGamma agree = new GlozzGamma();
            agree.setCorpusSet(cs);
            double agreement = 0;
            int measured = 0;
            for (ICorpus c : cs) {
                try {
                    agreement += agree.measure(c);
                    // A failing corpus is left out of the mean. For example, 0.6, 0.9 and one
                    // failure give (0.6 + 0.9) / 2 = 0.75. With an empty set the previous value is
                    // kept.
                    binomialAgreement = agreement / ++measured;
                } catch (MeasureException ex) {
                    Logger.getLogger(GlozzGamma.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            updateDissimilarity();
        }
        // expected is measured with observed as configured now, so the computers rebuilt above
        // shape the expected value.
        expected.setCorpusSet(cs);
        try {
            expectedTmp = expected.measure(observed, 50);
        } catch (MeasureException ex) {
            // On failure, expectedTmp keeps its previous value, which is 0.0 on a fresh instance.
            Logger.getLogger(GlozzGamma.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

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
        // Returns the value left by the last observed.measure call.
        return observed.getNumberOfAlignment();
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
     * Turns the observed value into agreement using expectedTmp from setCorpusSet. Observed 0
     * gives 1 without dividing; otherwise observed 0.2 and expected 0.8 give 1 - 0.25 = 0.75.
     * Sub-alignment counts are printed to standard output on every call.
     */
    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        observedTmp = observed.measure(corpus);
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        System.out.println("Number of true sub-alignments=" + observed.getNumberOfTrueSubAlignments());
        System.out.println("Number of false sub-alignments=" + observed.getNumberOfFalseSubAlignments());
        System.out.println("-------------------------------------------------------------");
        double val = (observedTmp == 0) ? 1 : 1 - (observedTmp / expectedTmp);
        GlozzLogger.prod(" # Agreement : " + val);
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
        // An unknown name is stored, but the previous computer stays because updateDissimilarity
        // only logs the failure.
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
        // For Corpus driven or a binomial name, setCorpusSet must follow, since their data is
        // built only there.
        dissimilarityCategorialName = s;
        updateDissimilarity();
    }

    /**
     * Gets the name of the categorial dissimilarity computer.
     *
     * @return
     */
    public String getDissimilarityCategorial() {
        return this.dissimilarityCategorialName;
    }

    public String getDissimilarityMeasured() {
        return dissimilarityMeasured;
    }

    /**
     * The weight computer is built from the current names, and updateDissimilarity builds it again,
     * so it follows later name changes and the data setCorpusSet prepares. "Like alignement" sets
     * it to null. An unrecognised value is stored but leaves the weight computer unchanged.
     */
    public void setDissimilarityMeasured(String dissimilarityMeasured) throws MeasureException {
        // The name is stored before the lookup, so if getDissimilarity throws, the new name is
        // kept alongside the previous weight computer.
        this.dissimilarityMeasured = dissimilarityMeasured;
        if (dissimilarityMeasured.equals(DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT)) {
            observed.setDissimilarityWeightComputer(null);
        } else if (dissimilarityMeasured.equals(DISSIMILARITY_MEASURED_CATEGORIAL)) {
            observed.setDissimilarityWeightComputer(getDissimilarity(dissimilarityCategorialName));
        } else if (dissimilarityMeasured.equals(DISSIMILARITY_MEASURED_POSITIONNAL)) {
            observed.setDissimilarityWeightComputer(getDissimilarity(dissimilarityPositionnalName));
        }
    }
}
