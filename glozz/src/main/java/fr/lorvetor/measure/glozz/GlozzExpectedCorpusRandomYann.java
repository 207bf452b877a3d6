package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

/**
 * Variant adding a small random local shift to each unit
 * Calculate the expected entropy random corpus:
 * -Permute uniformly annotations of the given corpus for all observers
 * - Circular permutation on text
 */
public class GlozzExpectedCorpusRandomYann {
	double weight;
	double unitsLenght;
	double alignmentsLength;

	/**
	 * The expected entropy is the mean over this many shuffled corpora.
	 */
	private static final int NB_ITERATIONS = 50;
	int cross = 0;
	public double calculate(GlozzEntropyMeasure entropy, ICorpus c) throws MeasureException {
		System.out.println("textSize="+c.getTextSize());
		double entropyTotal = 0;
		this.cross =0 ;
		for (int i = 0; i < NB_ITERATIONS; ++i) {
			// Cloned inside the loop, so every run starts from the original positions.
			ICorpus shuffledCorpus = c.clone();
			ICorpus generated = new CorpusImpl(c.getTextSize(), c.getCorpusType());
			for (IAnnotationSet<IUnit> annotationsAuthor : shuffledCorpus.getUnitSet().getAnnotationSetByAuthor().values()) {
				int moving = (int) (Math.random() * c.getTextSize());
				for (IUnit u : annotationsAuthor.getAnnotations()) {
					// Extra jitter grows with unit length. A 20-character unit gets localMove 6,
					// so an added shift of 0 to 5. The +1 keeps the range at least 1.
					int localMove = (u.getEndIndex()-u.getStartIndex())/4+1;
					int movingBis = moving + (int)(Math.random() * localMove);
					u.setStartIndex(u.getStartIndex() + movingBis);
					u.setEndIndex(u.getEndIndex() + movingBis);  // TODO définir un peu mieux le décalage.
					// Wraps once by the text length when the start reaches the end. The end index
					// is not tested.
					if (u.getStartIndex() >= c.getTextSize()) {
						u.setStartIndex(u.getStartIndex() - c.getTextSize());
						u.setEndIndex(u.getEndIndex() - c.getTextSize());
					}
					generated.getUnitSet().addAnnotation(u);
				}
			}
			double thatEntropy = entropy.measure(generated);
			
			entropyTotal += thatEntropy;
		}
		
		return entropyTotal/NB_ITERATIONS;
	}
	
	public double expByUnits() {
		return weight/unitsLenght;
	}

	public double expByAlignments() {
		return weight/alignmentsLength;
	}
}
