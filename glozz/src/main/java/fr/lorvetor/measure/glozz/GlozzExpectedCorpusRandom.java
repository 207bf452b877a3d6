/*
 * Estimates chance-level entropy by shifting each author's units by one random offset per round,
 * gathering them into a new corpus, measuring it with the given entropy measure, and averaging
 * over the rounds.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

/**
 * Calculate the expected entropy random corpus:
 * -Permute uniformly annotations of the given corpus for all observers
 */
public class GlozzExpectedCorpusRandom {
	double weight;
	double unitsLenght;
	double alignmentsLength;
	int cross = 0;
	int[] moved;
	
	public double calculate(GlozzEntropyMeasure entropy, ICorpus c) throws MeasureException {
		// Uses a tenth of the text size as the round count, e.g. 250 gives 25 rounds; a text size
		// below 10 gives 0 rounds, and the integer division computing pas then throws
		// ArithmeticException.
		return calculate(entropy, c,c.getTextSize()/10);
	}
	
	public double calculate(GlozzEntropyMeasure entropy, ICorpus c,int magnitude) throws MeasureException
	{
		int pas = c.getTextSize()/magnitude;
		double entropyTotal = 0;
		this.moved = new int[magnitude];
		this.cross =0 ;
		// Cloned once, before the loop, so each round shifts the units already shifted by earlier
		// rounds.
		ICorpus shuffledCorpus = c.clone();
		for (int i = 0; i < magnitude; ++i) {
			ICorpus generated = new CorpusImpl(c.getTextSize(), c.getCorpusType());
			for (IAnnotationSet<IUnit> annotationsAuthor : shuffledCorpus.getUnitSet().getAnnotationSetByAuthor().values()) {
				int moving = (int)(Math.random() *c.getTextSize());
				for (IUnit u : annotationsAuthor.getAnnotations()) {
					u.setStartIndex(u.getStartIndex() + moving);
					u.setEndIndex(u.getEndIndex() + moving);  // TODO définir un peu mieux le décalage.
					//Do we respect the original size of  the unit ??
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
		return entropyTotal/magnitude;
	}
	
	public double expByUnits() {
		return weight/unitsLenght;
	}

	public double expByAlignments() {
		return weight/alignmentsLength;
	}
}
