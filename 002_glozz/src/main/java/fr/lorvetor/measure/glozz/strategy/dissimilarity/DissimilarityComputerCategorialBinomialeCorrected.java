package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import fr.lorvetor.measure.model.IUnit;

/**
 * The binomial dissimilarity trusted only as far as the annotators agree: 1 - a * distanceCK(c, k),
 * with a the agreement measured on the corpus set, kept within [0, 1]. An agreement of 0 (the
 * default) gives the nominal 1 for different categories; same category gives 0.
 */
public class DissimilarityComputerCategorialBinomialeCorrected extends DissimilarityComputerCategorialBinomiale {

	private double agreement;

	public void setAgreement(double agreement) {
		this.agreement = agreement;
	}

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		if (Objects.equals(u.getCategory(), v.getCategory())) {
			return 0;
		}
		if (binomial == null) {
			return 1;
		}
		double a = Math.max(0, Math.min(1, agreement));
		return 1 - a * sameReferent(u.getCategory(), v.getCategory());
	}
}
