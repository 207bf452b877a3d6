package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.model.IUnit;

/**
 * Positional dissimilarity, category ignored: ((|start difference| + |end difference|) / mean
 * length of the two units)^2. Equal bounds give 0; a shift by half the mean length gives 1, as bad
 * as a missing unit.
 */
public class DissimilarityComputerPositionalSporadic extends AbstractDissimilarityComputer {

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		double d = boundsGap(u, v) / meanLength(u, v);
		return d * d;
	}
}
