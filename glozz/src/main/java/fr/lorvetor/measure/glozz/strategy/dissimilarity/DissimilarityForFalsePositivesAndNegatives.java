package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.model.IUnit;

/**
 * Marks the pairs where one annotator has a unit and the other has none (a false positive or
 * negative) with -1; two real units give 0, two empty ones weightTwoVoidUnits.
 */
public class DissimilarityForFalsePositivesAndNegatives implements IDissimilarityComputer {

	@Override
	public double measure(IUnit u, IUnit v, double weightTwoVoidUnits) {
		boolean uEmpty = u == EmptyUnit.getInstance();
		boolean vEmpty = v == EmptyUnit.getInstance();
		if (uEmpty && vEmpty) {
			return weightTwoVoidUnits;
		}
		return (uEmpty || vEmpty) ? -1 : 0;
	}
}
