/*
 * Scores agreement on one corpus as 1 minus observed over expected disagreement, using a
 * GlozzEntropyMeasure whose dissimilarity combines the selected categorial and positional
 * computers. The code relies on this order: choose the categorial name, call setCorpusSet so it
 * prepares the data that name needs (a contingency matrix, binomial distances, or a mean
 * agreement) and rebuilds the computer, then call measure for each corpus. setCorpusSet branches
 * on the current categorial name, so picking another name afterwards rebuilds the computer from
 * whatever data the fields already hold. measure runs the observed measure, then
 * GlozzExpectedCorpusRandomYann for the expected side, and returns the ratio-based score.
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

public class GlozzGammaPos2 implements IMeasure,GlozzConstants{
	/**
	 * what kind of computation is needed to caluclate expectation
	 */
	public final static boolean moebius=true;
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
	 * getDissimilarity maps none of the names in DISSIMILARITIES_MESURED to a computer; only the
	 * positional and categorial lists hold names the setters can use.
	 */
	public final static String[] DISSIMILARITIES_MESURED=new String[]{DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT,DISSIMILARITY_MEASURED_POSITIONNAL,DISSIMILARITY_MEASURED_CATEGORIAL};
	public final static String[] DISSIMILARITIES_CATEGORIAL=new String[]{DISSIMILARITY_CATEGORIAL_NOMINAL,DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN,DISSIMILARITY_CATEGORIAL_BINOMIAL,DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED,DISSIMILARITY_CATEGORIAL_EPSILON};
	
	/**
	 * Corpus entropy measure object for the observed corpus
	 */
	private GlozzEntropyMeasure observed=new GlozzEntropyMeasure();
	
	/**
	 * In case of random corpus generation, this field contains the output corpus set.
	 */
	private GlozzExpectedCorpusSet expected;
	
	/**
	 * For result display
	 */
	private double expectedTmp;
	/**
	 * This and expectedTmp keep the last values from measure for the two getters.
	 */
	private double observedTmp;
	
	/**
	 * dissimilarities with default value
	 */
	private String dissimilarityPositionnalName=DISSIMILARITY_POSITIONNAL_SPORADIC;
	/**
	 * Defaults pair the corpus-driven categorial computer with the sporadic positional one; the
	 * corpus-driven choice also decides which branch setCorpusSet takes in a fresh instance.
	 */
	private String dissimilarityCategorialName=DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN;
	private String dissimilarityMeasured=DISSIMILARITY_MEASURED_SAME_AS_ALIGNEMENT;
	
	/**
	 * Filled by setCorpusSet for the matching categorial name and handed to the computers
	 * getDissimilarity builds; until setCorpusSet runs, these hold null.
	 */
	private ComputeCategorialDistanceForBinominal binomial;
	private MatrixNumeric<String> matrixCorpusDriven;
	
	/**
	 * Mean agreement over a corpus set, computed only in the binomial-corrected branch of
	 * setCorpusSet; 0 until then.
	 */
	private double binomialAgreement;
	
	/**
	 * The weight computer is the bare sporadic positional computer, and no setter replaces it.
	 * Setting GlozzLogger.level is global, and every instance built repeats it, including the
	 * helper instance that setCorpusSet creates.
	 */
	public GlozzGammaPos2(){
		updateDissimilarity();
		observed.setThreshold(DEFAULT_THRESHOLD);
		observed.setDissimilarityWeightComputer(new DissimilarityComputerPositionalSporadic());
		expected=new GlozzExpectedCorpusSet();
		GlozzLogger.level=GlozzLogger.LEVEL_PROD;
	}

	
	/**
	 * Rebuilds the observed dissimilarity from the selected categorial and positional names.
	 */
	private void updateDissimilarity(){
		try{
			// If getDissimilarity throws for an unknown name, setDissimilarityComputer never runs,
			// so observed keeps its old computer while the name field already holds the new value;
			// the error goes to the GlozzGamma logger name.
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
		// The binomial computers take the binomial field as it stands, which is null unless
		// setCorpusSet has run for a binomial name.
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
		if (DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN.equals(dissimilarityName)){
			DissimilarityComputerCategorialCorpusDriven dis=new DissimilarityComputerCategorialCorpusDriven();
			dis.setContingency(matrixCorpusDriven);
			return dis;
		}
		// A null name reaches this throw as well, since each check calls equals on the constant.
		throw new MeasureException("Unknow dissimilarity "+dissimilarityName);
	}
	
	/*
	* Prepares the categorial dissimilarity data from the corpus set
	**/
	public void setCorpusSet(CorpusSet cs){
		// Only the three data-driven categorial names prepare anything here; for nominal and
		// epsilon only the expected corpus set is updated. Each branch ends with
		// updateDissimilarity because getDissimilarity passes the field values to a new computer
		// at build time, and the installed computer would otherwise keep the old data.
		if(dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN)){
			CategorialContingencyMatrixComputerImpl calculateContingency=new CategorialContingencyMatrixComputerImpl();
			// The matrix is computed with epsilon categorial plus sporadic positional, whatever
			// positional name is selected.
			IDissimilarityComputer dissimilarityComputer=new DissimilarityComputerCombi(new DissimilarityComputerCategorialNearButPreferSame(),new DissimilarityComputerPositionalSporadic());
			matrixCorpusDriven=calculateContingency.getCategorialContingencyMatrix(cs, dissimilarityComputer);
			System.out.println(matrixCorpusDriven);
			updateDissimilarity();
		}else if(dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_BINOMIAL)){
			binomial=new ComputeCategorialDistanceForBinominal();
			// Binomial distances here come from epsilon categorial plus sporadic positional.
			binomial.addCorpusSet(cs,new DissimilarityComputerCombi(new DissimilarityComputerCategorialNearButPreferSame(),new DissimilarityComputerPositionalSporadic()));
			updateDissimilarity();
		}else if(dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_BINOMIAL_CORRECTED)){
			// The corrected branch feeds the binomial with nominal categorial instead of epsilon.
			IDissimilarityComputer combi=new DissimilarityComputerCombi(new DissimilarityComputerCategorialNominal(),new DissimilarityComputerPositionalSporadic());
			binomial=new ComputeCategorialDistanceForBinominal();
			binomial.addCorpusSet(cs, combi);
			// A fresh instance keeps the default corpus-driven name, so its setCorpusSet takes the
			// corpus-driven branch and does not come back here; if the default became binomial
			// corrected, this call would recurse without end.
			GlozzGammaPos2 agree=new GlozzGammaPos2();
			agree.setCorpusSet(cs);
			double agreement=0;
			int measured=0;
			// binomialAgreement is refreshed after each corpus that scores; if every corpus fails,
			// it keeps its earlier value.
			for(ICorpus c:cs){
				try {
					agreement+=agree.measure(c);
					// A corpus that throws is left out of the mean. Example: 3 corpora scoring
					// 0.6, 0.9 and one failure give 1.5/2 = 0.75.
					binomialAgreement=agreement/++measured;
					
				} catch (MeasureException ex) {
					Logger.getLogger(GlozzGammaPos2.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			updateDissimilarity();
		}		
		// Runs for every categorial name, after whichever branch was taken.
		expected.setCorpusSet(cs);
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
	 * Uses the computer currently installed on observed, so the data-driven names see only what
	 * setCorpusSet last prepared.
	 */
	@Override
	public double measure(ICorpus corpus) throws MeasureException {
				
		// Calculate pi
		observedTmp=observed.measure(corpus);
		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println("Number of true sub-alignments="+observed.getNumberOfTrueSubAlignments());
		System.out.println("Number of false sub-alignments="+observed.getNumberOfFalseSubAlignments());
		System.out.println("-------------------------------------------------------------");

			// Runs on every call without reading moebius, and receives observed after it has
			// measured this corpus.
			GlozzExpectedCorpusRandomYann entropyExpected = new GlozzExpectedCorpusRandomYann();
			expectedTmp=entropyExpected.calculate(observed,corpus);
		
		// Kappa
		double val=(observedTmp==0)?1:(1-(observedTmp/expectedTmp));
		GlozzLogger.prod(" # Agreement : "+val);
		return val;
	
	
	}
	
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
	
	
	public void setDissimilarityPositionnal(String s){
		dissimilarityPositionnalName=s;
		updateDissimilarity();
	}

	public String getDissimilarityPositionnal(){
		return dissimilarityPositionnalName;
	}
	
	
	
	/**
	 * Rebuilds the computer but does not recompute the data setCorpusSet prepares, so call
	 * setCorpusSet again after switching to a data-driven name.
	 */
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
