package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.strategy.contingency.ComputeCategorialDistanceForBinominal;
import fr.lorvetor.measure.model.IUnit;

/**
 * Categorial dissimilarity from the binomial fit over a corpus set: 1 - distanceCK(c, k), where
 * distanceCK is the chance (0 to 1) that units of categories c and k hold the same referent. Same
 * category gives 0; with no fit set, the nominal 0/1.
 */
public class DissimilarityComputerCategorialBinomiale extends AbstractDissimilarityComputer {

	protected ComputeCategorialDistanceForBinominal binomial;

	public void setBinomial(ComputeCategorialDistanceForBinominal binomial) {
		this.binomial = binomial;
	}

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		if (Objects.equals(u.getCategory(), v.getCategory())) {
			return 0;
		}
		if (binomial == null) {
			return 1;
		}
		return 1 - sameReferent(u.getCategory(), v.getCategory());
	}

	/** The binomial fit's value for c and k; its failure is not checked by measure's callers. */
	protected double sameReferent(String c, String k) {
		try {
			return binomial.distanceCK(c, k);
		} catch (MeasureException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
