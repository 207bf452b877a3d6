package fr.lorvetor.measure.glozz.strategy.dissimilarity;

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

	/** The binomial fit's value scaled by the agreement, so the dissimilarity is 1 - a * distanceCK. */
	@Override
	protected double sameReferent(String c, String k) {
		return Math.max(0, Math.min(1, agreement)) * super.sameReferent(c, k);
	}
}
