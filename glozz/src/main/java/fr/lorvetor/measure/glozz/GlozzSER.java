/*
 * Scores one corpus as 1 minus the weight of its chosen alignments over the average number of
 * units per author. Units are aligned with the SER dissimilarity, then
 * PossibleAlignmentComputerNibbler picks the set of alignments whose total weight becomes the
 * observed value. No expected value is computed, so getExpectedTmp returns 0.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.PossibleAlignmentComputerNibbler;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerSER;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;

/**
* <p>Description: Agreement Measurement on a corpus of heterogeneous annotations</p>
*
* TODO calculate observed and expected alignments SER a latter
*/
public class GlozzSER implements IMeasure,GlozzConstants{
	/**
	 * Corpus entropy measure object for the observed corpus
	 */
	private GlozzEntropyMeasure observed;
	
	/**
	 * For result display
	 */
	private double observedTmp;
	/**
	 * Set by measure and kept for display through getAverageUnits.
	 */
	private double averageUnits;
        private double numberOfUnits;
        
	private IDissimilarityComputer ser=new DissimilarityComputerSER();

        
	public double getExpectedTmp(){
		return 0;
	}
	
	public double getObservedTmp(){
		return observedTmp;
	}
	
     

	@Override
	public double measure(ICorpus corpus) throws MeasureException {
		
                
		AlignmentComputerSimple alignmentComputer = new AlignmentComputerSimple(1,false,8);
		UnitaryAlignmentSet all=alignmentComputer.getUnitaryAlignmentSet(corpus,ser);
		IPossibleAlignmentComputer nibbler = new PossibleAlignmentComputerNibbler();
                // Get possible set of alignments
                UnitaryAlignmentSet allAlignments=nibbler.calculate(all);
                // Stored before the division so getObserved and getObservedTmp can report it after
                // the call.
                observedTmp=allAlignments.getWeight();
		numberOfUnits=corpus.getUnitSet().getAnnotations().size();
                // Average number of units per author
                averageUnits=numberOfUnits/(corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size());
          	// Example: 30 annotations from 3 authors give an average of 10, and a weight of 2.5
          	// scores 1 - 0.25 = 0.75. With no annotations and no authors the average is 0/0, which
          	// is NaN, and so is the score.
          	return 1-(observedTmp/averageUnits);
	
		
	}
        
        public double getObserved() {
            return observedTmp;
        }
        public double getAverageUnits() {
            return averageUnits;
        }
        
	public boolean checkCorpus(ICorpus corpus) {
		return true;
	}
	
}
