package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.model.IUnit;

/**
 * How far apart two units are. Either unit may be the empty unit (EmptyUnit.getInstance()). A
 * value of 1 is as bad as a missing unit; a negative value means the pair is to be skipped.
 */
public interface IDissimilarityComputer {

	/**
	 * @param weightTwoVoidUnits the value given when both units are empty
	 */
	double measure(IUnit u, IUnit v, double weightTwoVoidUnits);
}
