/*
 * Scores agreement on one corpus as 1 minus the ratio of observed to expected disagreement, using
 * a GlozzEntropyMeasureSpecialPurePos for the observed side. The constructor gives that measure
 * the default threshold, a purely positional weight computer and a dissimilarity computer that
 * combines the selected categorial and positional names, and the name setters rebuild that
 * combination whenever a name changes. measure then installs its own nominal-plus-sporadic
 * combination before measuring, so the score uses that pair whatever names were set. The expected
 * side comes from GlozzExpectedCorpusRandomYann, which receives the observed measure after it has
 * run on the same corpus.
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
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPurePosition;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GlozzGammaPos implements IMeasure,GlozzConstants{
	/**
	 * what kind of computation is needed to caluclate expectation
	 */
	private boolean moebius=true;
	/**
	 * valid dissimilarity for position
	 */
	
	public final static String DISSIMILARITY_POSITIONNAL_SPORADIC="Sporadic";
	public final static String DISSIMILARITY_POSITIONNAL_SPORADIC2="Sporadic 2";
	public final static String DISSIMILARITY_POSITIONNAL_SYMETRIC="Symetric";
	/**
	 * valid dissimilarity measure for category
	 */
	public final static String DISSIMILARITY_CATEGORIAL_NOMINAL="Norminal";	
	public final static String DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN="Corpus driven";
	public final static String DISSIMILARITY_CATEGORIAL_BINOMIAL="Binomial rule";
	public final static String DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED="Binomial corrected";
	public final static String DISSIMILARITY_CATEGORIAL_EPSILON="Epsilon";
	/**
	 * name for measured parameter
	 */
	public final static String DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT="Like alignement";
	public final static String DISSIMILARITY_MEASURED_POSITIONNAL="Positionnal";
	public final static String DISSIMILARITY_MEASURED_CATEGORIAL="Categorial";
	
	//used for iHM
	public final static String[] DISSIMILARITIES_POSITIONNAL=new String[]{DISSIMILARITY_POSITIONNAL_SPORADIC,DISSIMILARITY_POSITIONNAL_SPORADIC2,DISSIMILARITY_POSITIONNAL_SYMETRIC};
	/**
	 * DISSIMILARITIES_MESURED holds names that getDissimilarity does not map to any computer, so
	 * only entries from the positional and categorial lists can be passed to the name setters
	 * without an error being logged.
	 */
	public final static String[] DISSIMILARITIES_MESURED=new String[]{DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT,DISSIMILARITY_MEASURED_POSITIONNAL,DISSIMILARITY_MEASURED_CATEGORIAL};
	public final static String[] DISSIMILARITIES_CATEGORIAL=new String[]{DISSIMILARITY_CATEGORIAL_NOMINAL,DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN,DISSIMILARITY_CATEGORIAL_BINOMIAL,DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED,DISSIMILARITY_CATEGORIAL_EPSILON};
	
	/**
	 * Corpus entropy measure object for the observed corpus
	 */
	private GlozzEntropyMeasure observed=new GlozzEntropyMeasureSpecialPurePos();
	
	/**
	 * In case of random corpus generation, this field contains the output corpus set.
	 */
	private GlozzExpectedCorpusSet expected;
	
	/**
	 * For result display
	 */
	private double expectedTmp;
	/**
	 * Together with expectedTmp, holds the values from the last measure call, read back through
	 * getObservedTmp and getExpectedTmp for display.
	 */
	private double observedTmp;
	
	/**
	 * dissimilarities with default value
	 */
	private String dissimilarityPositionnalName=DISSIMILARITY_POSITIONNAL_SPORADIC;
	/**
	 * These names are matched against the constants in getDissimilarity; the defaults pair the
	 * corpus-driven categorial computer with the sporadic positional one.
	 */
	private String dissimilarityCategorialName=DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN;
	private String dissimilarityMeasured=DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT;
	
	/**
	 * Read by getDissimilarity when it builds the binomial, binomial-corrected and corpus-driven
	 * computers, so each computer gets the values these fields hold when updateDissimilarity last
	 * ran.
	 */
	private ComputeCategorialDistanceForBinominal binomial;
	private MatrixNumeric<String> matrixCorpusDriven;
	
	private double binomialAgreement;
	
	/**
	 * The weight computer wraps the sporadic positional computer in
	 * DissimilarityComputerPurePosition and stays fixed, since the setters only replace the
	 * dissimilarity computer. Setting GlozzLogger.level is global: once any instance is built,
	 * only prod-level messages print, for every class that logs through GlozzLogger.
	 */
	public GlozzGammaPos(){
		updateDissimilarity();
		observed.setThreshold(DEFAULT_THRESHOLD);
		observed.setDissimilarityWeightComputer(new DissimilarityComputerPurePosition(new DissimilarityComputerPositionalSporadic()));
		expected=new GlozzExpectedCorpusSet();
		GlozzLogger.level=GlozzLogger.LEVEL_PROD;
	}

	
	/**
	 * Rebuilds the observed dissimilarity from the selected categorial and positional names.
	 */
	private void updateDissimilarity(){
		try{
			// Both names go through the same lookup, so a categorial name placed in the positional
			// slot is accepted too. If either name is unknown, the exception is thrown before
			// setDissimilarityComputer runs, so observed keeps its previous computer while the
			// name field already holds the new value; the error is logged under the GlozzGamma
			// logger name.
			observed.setDissimilarityComputer(new DissimilarityComputerCombi(getDissimilarity(dissimilarityCategorialName),getDissimilarity(dissimilarityPositionnalName)));
		}catch(MeasureException ex){
			Logger.getLogger(GlozzGamma.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * @param dissimilarityName name of the dissimilarity
	 * @return the matching dissimilarity computer
	 * @throws MeasureException if the name is unknown
	 */
	private IDissimilarityComputer getDissimilarity(String dissimilarityName) throws MeasureException{
		
		//Position
		if (DISSIMILARITY_POSITIONNAL_SPORADIC.equals(dissimilarityName))
			return new DissimilarityComputerPositionalSporadic();
		if (DISSIMILARITY_POSITIONNAL_SPORADIC2.equals(dissimilarityName))
			return new DissimilarityComputerPositionalSporadic2();
		if (DISSIMILARITY_POSITIONNAL_SYMETRIC.equals(dissimilarityName))
			return new DissimilarityComputerPositionalSymetric();
		//Categories
		if (DISSIMILARITY_CATEGORIAL_NOMINAL.equals(dissimilarityName))
			return new DissimilarityComputerCategorialNominal();
		if (DISSIMILARITY_CATEGORIAL_EPSILON.equals(dissimilarityName))
			return new DissimilarityComputerCategorialNearButPreferSame();
		// Each call builds a new computer from the current binomial field, and the corrected
		// variant below also takes binomialAgreement.
		if (DISSIMILARITY_CATEGORIAL_BINOMIAL.equals(dissimilarityName)){
			DissimilarityComputerCategorialBinomiale dis=new DissimilarityComputerCategorialBinomiale();
			dis.setBinomial(binomial);
			return dis;
		}
		if (DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED.equals(dissimilarityName)){
			DissimilarityComputerCategorialBinomialeCorrected dis=new DissimilarityComputerCategorialBinomialeCorrected();
			dis.setBinomial(binomial);
			dis.setAgreement(binomialAgreement);
			return dis;
		}
		// The computer is given whatever matrixCorpusDriven holds at this moment.
		if (DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN.equals(dissimilarityName)){
			DissimilarityComputerCategorialCorpusDriven dis=new DissimilarityComputerCategorialCorpusDriven();
			dis.setContingency(matrixCorpusDriven);
			return dis;
		}
		// A null name also ends here, because every check calls equals on the constant rather than
		// on the argument.
		throw new MeasureException("Unknow dissimilarity "+dissimilarityName);
	}
	
	public void setCorpusSet(CorpusSet cs){
	}
	
	public double getExpectedTmp(){
		return expectedTmp;
	}
	
	public double getObservedTmp(){
		return observedTmp;
	}
	
	public double getNbrAlignements(){
		return observed.getNumberOfAlignment();
	}	

	public double getMutualReinforcementMinCoefficient() {
		return observed.getMutualReinforcementMinCoefficient();
	}

	public void setMutualReinforcementMinCoefficient(double d) {
		observed.setMutualReinforcementMinCoefficient(d);
	}


	
	/**
	 * Each call replaces the dissimilarity computer, so the one built by updateDissimilarity is no
	 * longer used until a name setter rebuilds it.
	 */
	@Override
	public double measure(ICorpus corpus) throws MeasureException {
				
		// Calculate pi
		observed.setDissimilarityComputer(new DissimilarityComputerCombi(new DissimilarityComputerCategorialNominal(),new DissimilarityComputerPositionalSporadic()));
		// observed must measure first: the sub-alignment counts printed next are read from it, and
		// the expected computation receives it after this call.
		observedTmp=observed.measure(corpus);
		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println("Number of true sub-alignments="+observed.getNumberOfTrueSubAlignments());
		System.out.println("Number of false sub-alignments="+observed.getNumberOfFalseSubAlignments());
		System.out.println("-------------------------------------------------------------");
		// moebius is private and nothing in this class changes it from true; if it were false,
		// expectedTmp would keep its value from the previous call, or 0 before any.
		if (moebius){
			GlozzExpectedCorpusRandomYann entropyExpected = new GlozzExpectedCorpusRandomYann();
			expectedTmp=entropyExpected.calculate(observed,corpus);
		}
		
		// Kappa
		double val=(observedTmp==0)?1:(1-(observedTmp/expectedTmp));
		GlozzLogger.prod(" # Agreement : "+val);
		return val;
	
		
	}
	
	/**
	 * Accepts every corpus, and measure does no checking of its own before handing the corpus to
	 * observed.
	 */
	public boolean checkCorpus(ICorpus corpus) {
		return true;
	}
	
	public void setMutualReinforcement(boolean b){
		observed.setMutualReinforcement(b);
	}
	
	public boolean isWeightWithEmptyUnits(){
		return observed.isWeightWithEmptyUnits();
	}
	
	public void setWeightWithEmptyUnits(boolean b){
		observed.setWeightWithEmptyUnits(b);
	}
	
	public boolean getMutualReinforcement(){
		return observed.isMutualReinforcement();
	}

	public double getThreshold() {
		return observed.getThreshold();
	}

	public void setThreshold(double d) {
		observed.setThreshold(d);
	}
	
	
	/**
	 * Changing either name rebuilds the dissimilarity computer at once, and an unknown name is
	 * logged instead of being thrown to the caller.
	 */
	public void setDissimilarityPositionnal(String s){
		dissimilarityPositionnalName=s;
		updateDissimilarity();
	}

	public String getDissimilarityPositionnal(){
		return dissimilarityPositionnalName;
	}
	
	
	
	public void setDissimilarityCategorial(String s){
		dissimilarityCategorialName=s;
		updateDissimilarity();
	}
	public String getDissimilarityCategorial(){
		return dissimilarityCategorialName;
	}
	
	public String getDissimilarityMeasured() {
		return dissimilarityMeasured;
	}

	public void setDissimilarityMeasured(String dissimilarityMeasured) throws MeasureException {
		
	}	
}
