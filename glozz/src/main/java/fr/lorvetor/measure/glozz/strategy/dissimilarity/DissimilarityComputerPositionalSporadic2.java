package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.model.IUnit;

/**
 * Positional dissimilarity, category ignored, growing linearly rather than squared:
 * (|start difference| + |end difference|) / mean length of the two units. Equal bounds give 0.
 */
public class DissimilarityComputerPositionalSporadic2 extends AbstractDissimilarityComputer {

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		return boundsGap(u, v) / meanLength(u, v);
	}
}
