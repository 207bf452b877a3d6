package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.model.IUnit;

/**
 * Position only: the given positional dissimilarity for two real units, whatever their categories;
 * the usual empty-unit rules otherwise.
 */
public class DissimilarityComputerPurePosition extends AbstractDissimilarityComputer {

	private final IDissimilarityComputer positional;

	public DissimilarityComputerPurePosition(IDissimilarityComputer positional) {
		this.positional = positional;
	}

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		return positional.measure(u, v, 0);
	}
}
