package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.model.IUnit;

/**
 * Category only, for pairs of real units: 0 for the same category, 1 otherwise. Any pair with an
 * empty unit gives -1, so it is skipped.
 */
public class DissimilarityComputerPureCategorialNominal implements IDissimilarityComputer {

	@Override
	public double measure(IUnit u, IUnit v, double weightTwoVoidUnits) {
		if (u == EmptyUnit.getInstance() || v == EmptyUnit.getInstance()) {
			return -1;
		}
		return Objects.equals(u.getCategory(), v.getCategory()) ? 0 : 1;
	}
}
