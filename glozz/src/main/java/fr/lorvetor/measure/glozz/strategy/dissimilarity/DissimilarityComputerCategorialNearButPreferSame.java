package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import fr.lorvetor.measure.model.IUnit;

/**
 * Categorial dissimilarity that barely counts: 0 for the same category, EPSILON otherwise. Added
 * to a positional one, it aligns by position and prefers the same category only on a tie.
 */
public class DissimilarityComputerCategorialNearButPreferSame extends AbstractDissimilarityComputer {

	public static final double EPSILON = 0.001;

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		return Objects.equals(u.getCategory(), v.getCategory()) ? 0 : EPSILON;
	}
}
