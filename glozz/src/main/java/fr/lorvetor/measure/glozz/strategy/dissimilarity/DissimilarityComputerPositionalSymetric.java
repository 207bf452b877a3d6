package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.model.IUnit;

/**
 * Positional dissimilarity, category ignored, relative to the stretch both units cover:
 * ((|start difference| + |end difference|) / (max end - min start))^2, between 0 (equal bounds)
 * and 4 (far apart).
 */
public class DissimilarityComputerPositionalSymetric extends AbstractDissimilarityComputer {

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		double span = Math.max(u.getEndIndex(), v.getEndIndex()) - Math.min(u.getStartIndex(), v.getStartIndex());
		double d = boundsGap(u, v) / Math.max(span, 1);
		return d * d;
	}
}
