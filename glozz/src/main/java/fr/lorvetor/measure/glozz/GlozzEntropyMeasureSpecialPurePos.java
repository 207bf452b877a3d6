/*
 * Computes an entropy by aligning the corpus with the threshold-based aligner, keeping a
 * non-crossing subset through linear programming, and averaging the non-negative pairwise
 * dissimilarities of units inside each kept alignment. The result is checked for NaN before true
 * and false sub-alignment counts are summed. The state it writes, such as entropy and the
 * alignment counts, is declared in GlozzEntropyMeasure.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.LinearProgrammingAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;

/**
 * Entropy measure averaging the dissimilarities of all unit pairs within the chosen alignments
 * 
 */
public class GlozzEntropyMeasureSpecialPurePos extends GlozzEntropyMeasure {

	@Override
	public double measure(ICorpus corpus) throws MeasureException {
	
		if (corpus == null)
			throw new MeasureException("No corpus given !");
		observerLength = corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size();
		this.categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
		unitsLength =corpus.getUnitSet().getAnnotations().size(); 
		
		AlignmentComputerSimple alignmentComputer = new AlignmentComputerSimple(getThreshold(),mutualReinforcement, mutualReinforcementMinCoefficient);
		/*
		 * tout les alignements
		 */
		UnitaryAlignmentSet all = alignmentComputer.getUnitaryAlignmentSet(corpus, getDissimilarityComputer());
		this.numberOfPossibleAlignment= all.size();
		
		/*
		 * tout les alignements non croisés
		 */
		IPossibleAlignmentComputer nibbler = new LinearProgrammingAlignmentComputer(corpus);
		allAlignments = nibbler.calculate(all);
		this.numberOfAlignment= allAlignments.size();
		
	
		// Uses the inherited weight computer directly; there is no unweighted branch in this
		// class.
		entropy = computeSpecialForFalsePosNeg(dissimilarityWeightComputer, allAlignments);
	        
		// NaN arises when no pair had a non-negative dissimilarity.
		if (Double.isNaN(entropy))
			throw new MeasureException("Entropy is NAN !");
		this.numberOfTrueSubAlignments = 0;
		numberOfFalseSubAlignments=0;
		for (UnitaryAlignment a : allAlignments) {
			this.numberOfTrueSubAlignments +=a.getNumberOfTrueSubAlignments();
			numberOfFalseSubAlignments+=a.getNumberOfFalseSubAlignments();
		}
		return entropy;
	}


	/**
	 * Each pair is measured with -1 as the third argument and negative results are left out of sum
	 * and count; for example pairs at 0.2, 0.4 and -1 give (0.2 + 0.4) / 2 = 0.3. With no counted
	 * pair the result is 0.0/0, NaN.
	 */
	private double computeSpecialForFalsePosNeg(IDissimilarityComputer dissimilarityWeightComputer,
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
					double dis=dissimilarityWeightComputer.measure(u1, u2,-1.);
					if (dis>=0)
					{
						total +=dis;
						count ++;
					}
					k++;
				}
			}
		}
					
		return total/count;
	}


	
}
