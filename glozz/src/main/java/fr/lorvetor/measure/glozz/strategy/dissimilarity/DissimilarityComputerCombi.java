package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.model.IUnit;

/**
 * The sum of two dissimilarities (for instance a categorial and a positional one) for two real
 * units; the empty-unit rules apply once to the pair, not once per part.
 */
public class DissimilarityComputerCombi extends AbstractDissimilarityComputer {

	private final IDissimilarityComputer first;
	private final IDissimilarityComputer second;

	public DissimilarityComputerCombi(IDissimilarityComputer first, IDissimilarityComputer second) {
		this.first = first;
		this.second = second;
	}

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		return first.measure(u, v, 0) + second.measure(u, v, 0);
	}

	@Override
	public String toString() {
		return "Combi(" + first.getClass().getSimpleName() + ", " + second.getClass().getSimpleName() + ")";
	}
}
