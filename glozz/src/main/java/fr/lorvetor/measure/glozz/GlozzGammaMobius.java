/*
 * Scores agreement as one minus the ratio of observed disorder to an expected disorder that is
 * recomputed for each corpus. It also reports lower and upper agreement bounds for an expected
 * value off by a given percentage. The observed entropy measure pairs a categorial and a
 * positional strategy chosen by name and uses a weight computer chosen by
 * setDissimilarityMeasured. updateDissimilarity rebuilds both whenever a name changes or
 * setCorpusSet prepares data. measure stores the value, bounds and alignment count in fields, and
 * the getters return them until the next call.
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

public class GlozzGammaMobius implements IMeasure, GlozzConstants {

	
	
	///// ----- PUBLIC --------------------------------------

	
	

	
	public static final int DEFAULT_PRECISION = 5;
	
	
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
	 * The names are assigned before updateDissimilarity because these fields have no initializers.
	 * With null names, getDissimilarity would throw and no computer would be set.
	 */
	public GlozzGammaMobius() {
		System.out.println("###### GLOZZ GAMMA MOBIUS");
		observed = new GlozzEntropyMeasure();
		dissimilarityPositionnalName = DISSIMILARITY_POSITIONNAL_SPORADIC;
		dissimilarityCategorialName = DISSIMILARITY_CATEGORIAL_NOMINAL;
		dissimilarityMeasured = DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT;
		updateDissimilarity();
		observed.setThreshold(DEFAULT_THRESHOLD);
		expected = new GlozzExpectedCorpusSet();
		GlozzLogger.level = GlozzLogger.LEVEL_PROD;
		precision = DEFAULT_PRECISION;
	}
	
	
	/**
	 * Rebuilds the paired computer, then reapplies the stored measured choice. That way a
	 * categorial or positional weight computer is replaced by one built from the new names. An
	 * unknown name is logged and leaves the earlier computers in place.
	 */
	private	void updateDissimilarity () {

		try {
			
			observed.setDissimilarityComputer(new DissimilarityComputerCombi(
					getDissimilarity(dissimilarityCategorialName),
					getDissimilarity(dissimilarityPositionnalName)));
			setDissimilarityMeasured(dissimilarityMeasured);
		}
		catch (MeasureException ex) {
			Logger.getLogger(GlozzGammaMobius.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}
	
	
	/**
	 * Builds a new strategy on each call. The binomial strategies receive binomial, plus
	 * binomialAgreement for the corrected one; the corpus-driven one receives matrixCorpusDriven,
	 * each as it stands at call time. Any unmatched name, null included, throws MeasureException.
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
	 * Prepares data only for the corpus-driven, binomial and binomial corrected strategies, each
	 * followed by updateDissimilarity so new strategy objects carry it. Nothing about the expected
	 * value is stored here, because measure computes it per corpus. The categorial name must be
	 * set before this call.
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
			// Distances for the corrected variant come from the nominal categorial strategy,
			// unlike the plain binomial branch.
			binomial = new ComputeCategorialDistanceForBinominal();
			binomial.addCorpusSet(cs, combi);
			// Puis, on doit calculer l'accord observé
			GlozzGammaMobius agree = new GlozzGammaMobius();
			// agree is a new instance with this class's constructor defaults, so its agreement is
			// measured with nominal and sporadic strategies and the same-as-alignment weight. The
			// mean must be stored before updateDissimilarity builds the corrected strategy.
			double agreement = 0;
			int measured = 0;
			for (ICorpus c : cs) {
				try {
					agreement += agree.measure(c);
					// This is the mean of the agreements, rewritten on every pass. A corpus that
					// throws is left out of it. An empty set leaves the previous value in place.
					binomialAgreement = agreement/++measured;
				}
				catch (MeasureException ex) {
					Logger.getLogger(GlozzGammaMobius.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			updateDissimilarity();
		}
	}



	public double getExpectedTmp() {
		return expectedTmp;
	}
	
	
	public double getObservedTmp() {
		return observedTmp;
	}
	
	
	public int getNbrAlignements() {
		return numberOfAlignments;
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

		// Observed value for this corpus under the current computers and threshold.
		observedTmp = observed.measure(corpus);
		
		System.out.println("OBSERVED ######################### ");
		System.out.println("CORPUS : "+corpus);
		System.out.println("OBSERVED : "+observedTmp);
		System.out.println("OBSERVED : "+observedTmp);
		// Read right after measuring, so getNbrAlignements reports the count for the corpus just
		// measured.
		numberOfAlignments = observed.getNumberOfAlignment();
		
		GlozzExpectedCorpusRandomYann2 entropyExpected = new GlozzExpectedCorpusRandomYann2();
		// The expected value is recomputed for this corpus from the observed measure as
		// configured, with precision passed along.
		expectedTmp = entropyExpected.calculate(observed, corpus, precision);
		System.out.println(" # Expected : "+expectedTmp);
		
		// A zero observed value gives 1 without dividing; otherwise observed 0.2 and expected 0.8
		// give 0.75.
		double val = (observedTmp == 0 ? 1d : 1 - (observedTmp / expectedTmp));
		System.out.println(" # Agreement : "+val);
		
		// Agreement bounds for an expected value within +/- precision percent
		double prec = precision/100.0;
		// With precision 5, prec is 0.05, so an expected value of 0.8 gives 0.76 on the left and
		// 0.84 on the right.
		double expectedLeft = (1-prec)*expectedTmp;
		double expectedRight = (1+prec)*expectedTmp;
		
		// Dividing by the smaller expected value gives the lower agreement. Observed 0.2 gives 1 -
		// 0.2/0.76, about 0.737, and the next line gives 1 - 0.2/0.84, about 0.762. For positive
		// observed and expected values, resultInf is at most resultSup.
		resultInf = 1d - (observedTmp / expectedLeft);
		resultSup = 1d - (observedTmp / expectedRight);
				
		System.out.println("L'accord est compris entre "+resultInf+" et "+resultSup);
		result = val;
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



	/**
	 * The weight computer is built from the current names, and updateDissimilarity builds it again,
	 * so it follows later name changes and the data setCorpusSet prepares. An unrecognised value is
	 * stored but leaves the weight computer as it was, and a null value throws on equals.
	 */
	public void setDissimilarityMeasured(String dissimilarityMeasured)
			throws MeasureException {
		// The name is stored before the checks, so getDissimilarityMeasured returns it even when
		// no branch matches.
		this.dissimilarityMeasured = dissimilarityMeasured;
		if (dissimilarityMeasured.equals(DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT)) {
			observed.setDissimilarityWeightComputer(null);
		}
		else if (dissimilarityMeasured.equals(DISSIMILARITY_MEASURED_CATEGORIAL)) {
			// A fresh categorial strategy is built here, so it carries the binomial or contingency
			// data current at this call.
			observed.setDissimilarityWeightComputer(
					getDissimilarity(dissimilarityCategorialName));
		}
		else if (dissimilarityMeasured.equals(DISSIMILARITY_MEASURED_POSITIONNAL)) {
			observed.setDissimilarityWeightComputer(
					getDissimilarity(dissimilarityPositionnalName));
		}
	}





	public int getPrecision() {
		return precision;
	}

	/**
	 * Read as a percentage in measure, so 5 means plus or minus 5 percent of the expected value.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	
	/**
	 * Same value measure last returned; 0 before any measure call.
	 */
	public double getResult() {
		return result;
	}


	public double getResultInf() {
		return resultInf;
	}


	public double getResultSup() {
		return resultSup;
	}
	
	
	
	
	
	
	
	
	
	
	
	///// ----- PRIVATE --------------------------------------


	
	
	
	private GlozzEntropyMeasure observed;
	private GlozzExpectedCorpusSet expected;
	/**
	 * Expected value from the latest measure call.
	 */
	private double expectedTmp;
	private double observedTmp;
	/**
	 * Alignment count captured right after the latest observed measurement.
	 */
	private int numberOfAlignments;
	private double result;
	/**
	 * Agreement computed with the expected value lowered by precision percent.
	 */
	private double resultInf;
	/**
	 * Agreement computed with the expected value raised by precision percent.
	 */
	private double resultSup;
	private String			dissimilarityPositionnalName;
	private String			dissimilarityCategorialName;
	private String			dissimilarityMeasured;

	private ComputeCategorialDistanceForBinominal binomial;
	private MatrixNumeric<String> matrixCorpusDriven;
	/**
	 * Mean agreement over the set's corpora, read only when building the binomial corrected
	 * strategy.
	 */
	private double binomialAgreement;
	/**
	 * Percentage for the expected computation and the bounds; DEFAULT_PRECISION at construction.
	 */
	private int precision;



}
