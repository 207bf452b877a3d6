package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import fr.lorvetor.measure.model.IUnit;

/**
 * Categorial dissimilarity, positions ignored: 0 for the same category, 1 otherwise.
 */
public class DissimilarityComputerCategorialNominal extends AbstractDissimilarityComputer {

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		return Objects.equals(u.getCategory(), v.getCategory()) ? 0 : 1;
	}
}
