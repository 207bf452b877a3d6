/*
 * Computes an entropy for a corpus in three stages: a threshold-based aligner builds every
 * candidate unitary alignment, a linear-programming computer keeps a non-crossing subset, and the
 * kept alignments are scored. With no weight dissimilarity computer set, the score is the total
 * weight of the kept alignments divided by their count or by the mean units per observer, and true
 * and false sub-alignment counts are summed. With one set, the score is a mean of pairwise
 * category dissimilarities inside each alignment, weighted by 1/(n-1) and by positional closeness,
 * and per-category means are left in resultK. That weighted path reads the categories list, so
 * categories must be known before it runs.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.LinearProgrammingAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSporadic;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Entropy measure designed to deal with pure categories tasks (not Connection/Topic)
 * 
 */
public class GlozzEntropyMeasureSpecialPureCat extends GlozzEntropyMeasure {

	
	/**
	 * Per-category weighted mean dissimilarity from the last weighted run, indexed in the order of
	 * categories; NaN for a category that no counted pair touched, null until that path has run.
	 */
	private double [] resultK;
	HashMap<String,Integer> mapCategories;
	public double[] getResultK()
	{
		return resultK;
	}
	@Override
	public int getNumberOfTrueSubAlignments()
	{
		return this.numberOfTrueSubAlignments;
	}
	private static final boolean computeNumberOfTrueSubAlignments = true;
	private double emptyDelta ;
	private IDissimilarityComputer dissimilarityComputer;
	private IDissimilarityComputer dissimilarityWeightComputer;
	private boolean mutualReinforcement;
	private double mutualReinforcementMinCoefficient;

	private ArrayList<String> categories;
	
	private double threshold;
	private int observerLength;
	private int unitsLength;
	/**
	 * When true (the default) measure divides the alignment weight by the number of kept
	 * alignments; when false it divides by units per observer.
	 */
	private boolean useCoefUnitLength = true;
	
	private double entropy;
	private int numberOfPossibleAlignment;
	private int numberOfAlignment;
	/**
	 * Not assigned in this class, so it holds the default 0.0 when passed as the third argument to
	 * the weight computer.
	 */
	private double weightTwoVoidUnits;
	private boolean weightWithEmptyUnits = true;
	public UnitaryAlignmentSet allAlignments;
	private int numberOfTrueSubAlignments = -1;//true sub alignments, summed over all unitary alignments
	private int numberOfFalseSubAlignments = -1;//false sub alignments, summed over all unitary alignments

	@Override
	public int getNumberOfFalseSubAlignments()
	{
		return numberOfFalseSubAlignments;
	}

	
	@Override
	public void setUseCoefUnitLength(boolean useCoefUnitLength)
	{
		this.useCoefUnitLength=useCoefUnitLength;
	}

	@Override
	public boolean isWeightWithEmptyUnits()
	{
		return weightWithEmptyUnits;
	}
	@Override
	public void setWeightWithEmptyUnits(boolean weightWithEmptyUnits)
	{
		this.weightWithEmptyUnits=weightWithEmptyUnits;
	}
	
	/**
	 * The threshold is not a parameter here; it stays 0.0 until setThreshold is called.
	 */
	public GlozzEntropyMeasureSpecialPureCat(	double emptyDelta, IDissimilarityComputer dissimilarityComputer,boolean mutualReinforcement, double mutualReinforcementMinCoefficient){
		this.emptyDelta = emptyDelta;
		this.dissimilarityComputer = dissimilarityComputer;
		this.mutualReinforcement=mutualReinforcement;
		this.mutualReinforcementMinCoefficient=mutualReinforcementMinCoefficient;
	}
	
	public GlozzEntropyMeasureSpecialPureCat(IDissimilarityComputer dissimilarityComputer){
		this(DEFAULT_EMPTY_DELTA,dissimilarityComputer,DEFAULT_USE_MUTUAL_REINFORCEMENT,0.5);
	}
	
	public GlozzEntropyMeasureSpecialPureCat(){
		// Leaves the alignment dissimilarity null; measure hands getDissimilarityComputer() to the
		// aligner unchanged, so one is set through setDissimilarityComputer before measuring.
		this(DEFAULT_EMPTY_DELTA,null,DEFAULT_USE_MUTUAL_REINFORCEMENT,0.5);
	}
	public void setDissimilarityComputer(IDissimilarityComputer dissimilarityComputer){
		this.dissimilarityComputer=dissimilarityComputer;
	}
	
	@Override
	public double measure(ICorpus corpus) throws MeasureException {
		// Categories are the keys of the corpus's category-to-annotations map.
		categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
		// Sorting fixes the category order, and so the index of each category in resultK,
		// independently of map iteration order.
		Collections.sort(categories);// ordre alpha sur les categories
		return measure(corpus,categories);
	}

	public double measure(ICorpus corpus, ArrayList<String> categories) throws MeasureException {

	
		if (corpus == null)
			throw new MeasureException("No corpus given !");
		// A null list keeps the categories from an earlier call.
		if (categories != null)
			this.categories = categories;
		// Number of distinct authors, used as the observer count.
		observerLength = corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size();
		unitsLength =corpus.getUnitSet().getAnnotations().size(); 
		
		// Logging is switched off globally through a static field, so later code elsewhere also
		// runs silent.
		GlozzLogger.level = GlozzLogger.LEVEL_NONE;
		GlozzLogger.level = GlozzLogger.LEVEL_NONE;
		
		AlignmentComputerSimple alignmentComputer = new AlignmentComputerSimple(getThreshold(),
				mutualReinforcement, mutualReinforcementMinCoefficient);
		/*
		 * tout les alignements
		 */
		UnitaryAlignmentSet all = alignmentComputer.getUnitaryAlignmentSet(corpus, getDissimilarityComputer());
		// Count of candidate alignments before crossing ones are removed.
		this.numberOfPossibleAlignment= all.size();
		GlozzLogger.debug("numberOfPosibleAlignment in GlozzEntropyMeasure="+this.numberOfPossibleAlignment);
		
		/*
		 * tout les alignements non croisés
		 */
		IPossibleAlignmentComputer nibbler = new LinearProgrammingAlignmentComputer(corpus);
		// The kept alignments stay in the public field allAlignments after measure returns.
		allAlignments = nibbler.calculate(all);
		this.numberOfAlignment= allAlignments.size();
		double coeficient ;
		if (!this.useCoefUnitLength)
		{
			// Mean units per observer: 10 units by 3 observers gives 3.33. A corpus with no author
			// gives 0/0, NaN.
			coeficient = (double) unitsLength/observerLength;
		}
		else
		{
			// For example, a total weight of 6.0 over 4 kept alignments gives an entropy of 1.5.
			coeficient = numberOfAlignment;
		}
	 
		if(this.dissimilarityWeightComputer==null)
		{
			double alignementWeight = allAlignments.getWeight();
	        entropy = alignementWeight / coeficient;
			// A NaN divisor or 0/0 would give an unusable value, so it is reported as an exception
			// rather than returned.
			if (Double.isNaN(entropy))
				throw new MeasureException("Entropy is NAN !");
			// The counters leave their -1 start only on this path; the weighted path leaves them
			// at their previous values.
			this.numberOfTrueSubAlignments = 0;
			numberOfFalseSubAlignments=0;
			for (UnitaryAlignment a : allAlignments) {
				this.numberOfTrueSubAlignments +=a.getNumberOfTrueSubAlignments();
				numberOfFalseSubAlignments+=a.getNumberOfFalseSubAlignments();
			}
			return entropy;
		}
		// Unlike the path above, a NaN here (no pair received weight) is returned rather than
		// thrown.
		entropy=computeSpecialForCatLikeCAlphaWithConfidence(dissimilarityWeightComputer, allAlignments);
		return entropy;
	}
	@Override
	public double getEntropy(){
		return entropy; 
	}
	
	/**
	 * Accepts every corpus without inspecting it.
	 */
	@Override
	public boolean checkCorpus(ICorpus corpus) {
		//TODO gérer le "rencontre de deux catégories" à prendre en compte dans le nombre d'alignements 
		return true;
	}
	@Override
	public double getEmptyDelta() {
		return emptyDelta;
	}
	@Override
	public void setEmptyDelta(double emptyDelta) {
		this.emptyDelta = emptyDelta;
	}
	@Override
	public double getMutualReinforcementMinCoefficient()
	{
		return mutualReinforcementMinCoefficient;
	}
	@Override
	public void setMutualReinforcementMinCoefficient(
			double mutualReinforcementMinCoefficient)
	{
		this.mutualReinforcementMinCoefficient = mutualReinforcementMinCoefficient;
	}
	@Override
	public double getThreshold()
	{
		return threshold;
	}
	@Override
	public void setThreshold(double threshold)
	{
		this.threshold = threshold;
	}
	@Override
	public boolean isMutualReinforcement()
	{
		return mutualReinforcement;
	}
	@Override
	public void setMutualReinforcement(boolean mutualReinforcement)
	{
		this.mutualReinforcement = mutualReinforcement;
	}
	@Override
	public IDissimilarityComputer getDissimilarityComputer() {
		return dissimilarityComputer;
	}
	@Override
	public IDissimilarityComputer getDissimilarityWeightComputer() {
		return dissimilarityWeightComputer;
	}
	@Override
	public void setDissimilarityWeightComputer(IDissimilarityComputer dissimilarityWeightComputer) {
		this.dissimilarityWeightComputer = dissimilarityWeightComputer;
	}
	@Override
	public int getNumberOfPossibleAlignment() {
		return this.numberOfPossibleAlignment;
	}
	@Override
	public int getNumberOfAlignment() {
		return this.numberOfAlignment;
	}

	/**
	 * Plain mean of the pairwise dissimilarities inside each alignment; a negative value from the
	 * computer excludes the pair from both sum and count.
	 */
	private double computeSpecialForCat(IDissimilarityComputer dissimilarityWeightComputer,
			UnitaryAlignmentSet allAlignments) {
		double total=0.;
		int count=0;
		
		for (UnitaryAlignment ua : allAlignments)
		{
			int k=0; // number of unit pairs
			IUnit[] units = ua.getUnits();
			for (int i = 0; i < units.length; i++)
			{
				IUnit u1 = units[i];
				for (int j = i+1; j < units.length; j++)
				{
					IUnit u2 = units[j];
					double dis=dissimilarityWeightComputer.measure(u1, u2,weightTwoVoidUnits);
					if (dis>=0)
					{
						total +=dis;
						count ++;
					}
					k++;
				}
			}
		}
		System.out.println("total="+total+" count="+count);
		// A zero sum returns 0, which also avoids 0/0 when no pair was counted.
		if (total==0)
			return 0;
					
		return total/count;
	}

	/**
	 * modification des coefficients pour s'inspirer du C-Alpha d'Artstein
	 * @param dissimilarityWeightComputer
	 * @param allAlignments
	 * @return the weighted mean dissimilarity
	 */
	private double computeSpecialForCatLikeCAlpha(
			IDissimilarityComputer dissimilarityWeightComputer, UnitaryAlignmentSet allAlignments) {
		double total=0.;
		double totalCoef=0.;
		
		for (UnitaryAlignment ua : allAlignments)//on parcourt les alignements
		{  
			IUnit[] units = ua.getUnits();//on récupaires les units qui le composent
			int n=0;//calcul de n
			for (IUnit u:units)
			{
				// Non-empty units are found by identity against the shared EmptyUnit instance.
				if (u !=EmptyUnit.getInstance())
					n++;
			}
			// An alignment with n non-empty units weighs each of its pairs 1/(n-1); for example 3
			// units give three pairs at 0.5, total 1.5. With n of 0 or 1 the weight is 0, so those
			// pairs add nothing.
			double coef = n>1?1./(n-1):0;
			

			int k=0; // number of unit pairs
			
			for (int i = 0; i < units.length; i++)
			{
				IUnit u1 = units[i];
				for (int j = i+1; j < units.length; j++)
				{
					IUnit u2 = units[j];
					// The third argument is fixed at 0 here, unlike the other variants.
					double dis=dissimilarityWeightComputer.measure(u1, u2,0);
					if (dis>=0)
					{
						total +=dis*coef;
						totalCoef+=coef;
					}
					k++;
				}
			}
		}
				
		// Returning early on a zero total also avoids 0/0 when totalCoef is 0.
		if (total==0)
			return 0;
					
		return   total/totalCoef;
	}
	
	
	/**
	 * modification des coefficients pour s'inspirer du C-Alpha d'Artstein. On ajoute une pondération en fonction de la catégorie 
	 * @param dissimilarityWeightComputer
	 * @param allAlignments
	 * @return the weighted mean dissimilarity, NaN if no pair has a weight
	 */
	private double computeSpecialForCatLikeCAlphaWithConfidence(
			IDissimilarityComputer dissimilarityWeightComputer, UnitaryAlignmentSet allAlignments) {
		System.out.println("+++computeSpecialForCatLikeCAlphaWithConfidence");
		double total=0.;
		double totalCoef=0.;
		// Maps each category name to its position in categories, which is also its index in
		// resultK, totalK and weightK.
		HashMap<String,Integer> mapCategories = new HashMap<String,Integer>();
		// Reallocated on every call so its length follows the current category count.
		resultK= new double [categories.size()];
		double [] totalK = new double [categories.size()] ;
		double [] weightK = new double [categories.size()];
		for (int i = 0;i<resultK.length;i++ )
		{
			resultK[i]=0.;
			totalK[i]=0.;
			weightK[i]=0.;
			mapCategories.put(categories.get(i), i);
		}
		// Positional dissimilarity serves only to scale each pair's weight, not as the measured
		// value.
		IDissimilarityComputer dissimilarityPositional = new DissimilarityComputerPositionalSporadic();

		for (UnitaryAlignment ua : allAlignments)//on parcourt les alignements
		{  
			IUnit[] units = ua.getUnits();//on récupaires les units qui le composent
			int n=0;//calcul de n
			for (IUnit u:units)
			{
				if (u !=EmptyUnit.getInstance())
					n++;
			}
			double coef = n>1?1./(n-1):0;
			System.out.println(ua);
			System.out.println("coef = "+coef);

			int k=0; // number of unit pairs
			for (int i = 0; i < units.length; i++)
			{
				IUnit u1 = units[i];
				for (int j = i+1; j < units.length; j++)
				{
					IUnit u2 = units[j];
					System.out.println(u1 + " --- " + u2);
					double dis=dissimilarityWeightComputer.measure(u1, u2,weightTwoVoidUnits);
					double disPos = dissimilarityPositional.measure(u1, u2,0.);
					// the closer the two units are in position, the more the pair weighs
					double coefPos = Math.max(0., 1. - disPos);
					// For example a coef of 0.5 and a positional dissimilarity of 0.2 give 0.5 ×
					// 0.8 = 0.4; a positional dissimilarity of 1 or more gives weight 0.
					double coefBis = coef * coefPos;
					System.out.println("disCat = "+dis); 
					// A negative dissimilarity drops the pair from the global and per-category
					// totals alike.
					if (dis>=0)
					{
						total +=dis*coefBis;
						totalCoef+=coefBis;
						// Each counted pair adds to both units' categories, so a same-category
						// pair adds twice to that category, which leaves its ratio totalK/weightK
						// unchanged. Every unit's category must appear in categories, otherwise
						// get returns null and unboxing throws NullPointerException.
						totalK[mapCategories.get(u1.getCategory())]+=dis*coefBis;
						weightK[mapCategories.get(u1.getCategory())]+=coefBis;
						totalK[mapCategories.get(u2.getCategory())]+=dis*coefBis;
						weightK[mapCategories.get(u2.getCategory())]+=coefBis;

					}
					k++;
				}
			}
		}
		for (String cat : categories)
		{
			int i = mapCategories.get(cat);
			// NaN marks a category with no weighted pair, keeping it apart from a real mean of 0.
			if (weightK[i]==0.)
				resultK[i]=Double.NaN;
			else if (totalK[i]==0.)
				resultK[i] =0.;
			else
				resultK[i]=totalK[i]/weightK[i];
		}
				
		// No weighted pair at all gives NaN instead of 0/0.
		if (totalCoef  ==0)
			return Double.NaN;
		if (total==0)
			return 0;
					
		return   total/totalCoef ;
	}
	
}
