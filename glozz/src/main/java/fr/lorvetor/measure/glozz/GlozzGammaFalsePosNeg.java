/*
 * Scores agreement between annotations of a corpus as one minus the ratio of an observed disorder
 * value to an expected one. The observed side is a false positives/negatives entropy measure. Its
 * dissimilarity computer pairs a categorial and a positional strategy chosen by name, and
 * updateDissimilarity rebuilds that pair whenever a name changes or setCorpusSet prepares data.
 * setCorpusSet must run before measure, since it prepares the selected categorial strategy's data
 * and stores the expected value used for every later corpus. The weight computer stays fixed to
 * the false positives/negatives one.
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
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityForFalsePositivesAndNegatives;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GlozzGammaFalsePosNeg implements IMeasure, GlozzConstants {

	
	
	///// ----- PUBLIC --------------------------------------

	
	
	public static final String DISSIMILARITY_POSITIONNAL_SPORADIC
			= "Sporadic";
	public static final String DISSIMILARITY_POSITIONNAL_SPORADIC2
			= "Sporadic 2";
	public static final String DISSIMILARITY_POSITIONNAL_SYMETRIC
			= "Symetric";
	public static final String DISSIMILARITY_CATEGORIAL_NOMINAL
			= "Norminal";
	public static final String DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN
			= "Corpus driven";
	public static final String DISSIMILARITY_CATEGORIAL_BINOMIAL
			= "Binomial rule";
	public static final String DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED
			= "Binomial corrected";
	public static final String DISSIMILARITY_CATEGORIAL_EPSILON
			= "Epsilon";
	public static final String DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT
			= "Like alignement";
	public static final String DISSIMILARITY_MEASURED_POSITIONNAL
			= "Positionnal";
	public static final String DISSIMILARITY_MEASURED_CATEGORIAL
			= "Categorial";
	/**
	 * Choices offered for the positional strategy; each one is matched by getDissimilarity.
	 */
	public static final String[] DISSIMILARITIES_POSITIONNAL = {
		DISSIMILARITY_POSITIONNAL_SPORADIC,
		DISSIMILARITY_POSITIONNAL_SPORADIC2,
		DISSIMILARITY_POSITIONNAL_SYMETRIC
	};
	public static final String[] DISSIMILARITIES_MESURED = {
		DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT,
		DISSIMILARITY_MEASURED_POSITIONNAL,
		DISSIMILARITY_MEASURED_CATEGORIAL
	};
	public static final String[] DISSIMILARITIES_CATEGORIAL = {
		DISSIMILARITY_CATEGORIAL_NOMINAL,
		DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN,
		DISSIMILARITY_CATEGORIAL_BINOMIAL,
		DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED,
		DISSIMILARITY_CATEGORIAL_EPSILON,
	};




	
	

	/**
	 * Field initializers have already set the default names, so updateDissimilarity can build the
	 * sporadic plus nominal pair here. expectedTmp stays 0 until setCorpusSet runs.
	 */
	public GlozzGammaFalsePosNeg() {
		observed = new GlozzEntropyMeasureSpecialFalsePosNeg();
		updateDissimilarity();
		observed.setDissimilarityWeightComputer(new DissimilarityForFalsePositivesAndNegatives());
		observed.setThreshold(DEFAULT_THRESHOLD);
		expected = new GlozzExpectedCorpusSet();
		GlozzLogger.level = GlozzLogger.LEVEL_PROD;

	}
	
	
	/**
	 * Replaces the observed dissimilarity computer with a fresh pair built from the current
	 * categorial and positional names. If either name is unknown, the exception is logged and the
	 * previous computer stays in place, so a bad name never surfaces as an error from the setter.
	 */
	private	void updateDissimilarity () {

		try {
			
			observed.setDissimilarityComputer(new DissimilarityComputerCombi(
					getDissimilarity(dissimilarityCategorialName),
					getDissimilarity(dissimilarityPositionnalName)));
		}
		catch (MeasureException ex) {
			Logger.getLogger(GlozzGamma.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}
	
	
	/**
	 * Builds a new strategy on each call. The binomial strategies receive the binomial field, and
	 * the corrected one also gets binomialAgreement; the corpus-driven one receives
	 * matrixCorpusDriven. All take these values as they stand at call time, so setCorpusSet must
	 * prepare them and then call here again. Any other name, null included, throws
	 * MeasureException.
	 */
	private	IDissimilarityComputer getDissimilarity (String dissimilarityName)
			throws MeasureException {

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
		
		
		throw new MeasureException("Unknow dissimilarity "+dissimilarityName);
	}
	
	
	
	/**
	 * Prepares data only for the corpus-driven, binomial and binomial corrected categorial
	 * strategies; nominal and epsilon need nothing here. Each preparing branch ends with
	 * updateDissimilarity, because a strategy object only holds the data given when it was built.
	 * The categorial name must be chosen before this call, since changing it later prepares
	 * nothing.
	 */
	public void setCorpusSet(CorpusSet cs) {
		
		if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN)) {
			CategorialContingencyMatrixComputerImpl calculateContingency = new CategorialContingencyMatrixComputerImpl();
			IDissimilarityComputer dissimilarityComputer = new DissimilarityComputerCombi(
					new DissimilarityComputerCategorialNearButPreferSame(),
					new DissimilarityComputerPositionalSporadic());
			
			// The contingency matrix is computed with a fixed epsilon categorial plus sporadic
			// pair, whatever positional strategy is selected.
			matrixCorpusDriven = calculateContingency.getCategorialContingencyMatrix(
					cs,
					dissimilarityComputer
			);
			System.out.println(matrixCorpusDriven);
			updateDissimilarity();
		}
		
		else if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_BINOMIAL)) {

			binomial = new ComputeCategorialDistanceForBinominal();
			binomial.addCorpusSet(cs, new DissimilarityComputerCombi(
					new DissimilarityComputerCategorialNearButPreferSame(),
					new DissimilarityComputerPositionalSporadic()));
			updateDissimilarity();			
		}

		else if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED)) {

			IDissimilarityComputer combi = new DissimilarityComputerCombi(
					new DissimilarityComputerCategorialNominal(),
					new DissimilarityComputerPositionalSporadic());
			// Unlike the plain binomial branch, distances here come from the nominal categorial
			// strategy.
			binomial = new ComputeCategorialDistanceForBinominal();
			binomial.addCorpusSet(cs, combi);
			// Puis, on doit calculer l'accord observé
			GlozzGammaPos agree = new GlozzGammaPos();
			// A separate positional measure given the same corpus set supplies the agreement for
			// the corrected strategy. The value must be stored before updateDissimilarity builds
			// that strategy.
			agree.setCorpusSet(cs);
			double agreement = 0;
			int measured = 0;
			for (ICorpus c : cs) {
				try {
					agreement += agree.measure(c);
					// The mean is rewritten on every pass, so after the loop it is the sum divided
					// by the number of corpora measured. A corpus whose measure throws is left out.
					// An empty set leaves the previous value in place.
					binomialAgreement = agreement/++measured;
				}
				catch (MeasureException ex) {
					Logger.getLogger(GlozzGammaPos.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			updateDissimilarity();
		}

		expected.setCorpusSet(cs);
		
		try {
			// Expected disorder is computed once for the whole set from the observed measure as
			// configured now, with 50 as the second argument. On failure the exception is logged
			// and expectedTmp keeps its earlier value.
			expectedTmp = expected.measure(observed, 50);
		}
		catch (MeasureException ex) {
			Logger.getLogger(GlozzGammaPos.class.getName()).log(Level.SEVERE, null, ex);
		}
	}



	public double getExpectedTmp() {
		return expectedTmp;
	}
	
	
	public double getObservedTmp() {
		return observedTmp;
	}
	
	
	/**
	 * Delegates to the observed measure, so the count is that of its latest measurement.
	 */
	public double getNbrAlignements() {
		return observed.getNumberOfAlignment();
	}
	
	
	public double getMutualReinforcementMinCoefficient() {
		return observed.getMutualReinforcementMinCoefficient();
	}
	
	
	public void setMutualReinforcementMinCoefficient(double coefficient) {
		observed.setMutualReinforcementMinCoefficient(coefficient);
	}
	
	
	@Override
	public double measure(ICorpus corpus)
			throws MeasureException {

		observedTmp = observed.measure(corpus);
		// A zero observed value gives full agreement 1 without dividing. Otherwise, for example,
		// observed 0.2 and expected 0.8 give 1 - 0.25 = 0.75. While expectedTmp is still 0, a
		// positive observed value gives negative infinity under double division.
		double val = (observedTmp == 0 ? 1d : 1 - (observedTmp / expectedTmp));
		GlozzLogger.prod(" # Agreement : "+val);
		return val;
	}




	public boolean checkCorpus(ICorpus corpus) {
		return true;
	}

	
	
	public void setMutualReinforcement(boolean mutualReinforcement) {
		observed.setMutualReinforcement(mutualReinforcement);
	}
	

	public boolean isWeightWithEmptyUnits() {
		return observed.isWeightWithEmptyUnits();
	}
	
	
	public void setWeightWithEmptyUnits(boolean weightWithEmptyUnits) {
		observed.setWeightWithEmptyUnits(weightWithEmptyUnits);
	}
	
	
	public boolean getMutualReinforcement() {
		return observed.isMutualReinforcement();
	}



	public double getThreshold() {
		return observed.getThreshold();
	}


	public void setThreshold(double threshold) {
		observed.setThreshold(threshold);
	}





	public void setDissimilarityPositionnal(String name) {
		dissimilarityPositionnalName = name;
		updateDissimilarity();
	}

	public String getDissimilarityPositionnal() {
		return dissimilarityPositionnalName;
	}

	public void setDissimilarityCategorial(String name) {
		dissimilarityCategorialName = name;
		updateDissimilarity();
	}

	public String getDissimilarityCategorial() {
		return dissimilarityCategorialName;
	}

	public String getDissimilarityMeasured() {
		return dissimilarityMeasured;
	}

	public void setDissimilarityMeasured(String dissimilarityMeasured) throws MeasureException {
		// Ignored: the weight computer stays the false positives/negatives one
	}
	
	
	
	
	
	
	
	
	
	
	
	///// ----- PRIVATE --------------------------------------


	
	
	
	private GlozzEntropyMeasure observed;
	/**
	 * Expected-side measure; it is handed the corpus set in setCorpusSet.
	 */
	private GlozzExpectedCorpusSet expected;
	/**
	 * Set by setCorpusSet and shared by every later measure call.
	 */
	private double expectedTmp;
	/**
	 * Observed value from the latest measure call.
	 */
	private double observedTmp;
	private String			dissimilarityPositionnalName = DISSIMILARITY_POSITIONNAL_SPORADIC;
	private String			dissimilarityCategorialName = DISSIMILARITY_CATEGORIAL_NOMINAL;
	private String			dissimilarityMeasured = DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT;






	/**
	 * Binomial distances from the last setCorpusSet made with a binomial strategy selected; null
	 * before that.
	 */
	private ComputeCategorialDistanceForBinominal binomial;
	private MatrixNumeric<String> matrixCorpusDriven;
	/**
	 * Mean agreement over the set's corpora, read only when building the binomial corrected
	 * strategy.
	 */
	private double binomialAgreement;






}
