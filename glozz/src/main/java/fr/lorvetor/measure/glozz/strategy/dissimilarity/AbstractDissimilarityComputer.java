package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.model.IUnit;

/**
 * The rules shared by the dissimilarities: both units empty give weightTwoVoidUnits, one empty
 * gives DEFAULT_EMPTY_DELTA, two real units give {@link #measureUnits}.
 */
public abstract class AbstractDissimilarityComputer implements IDissimilarityComputer, GlozzConstants {

	@Override
	public double measure(IUnit u, IUnit v, double weightTwoVoidUnits) {
		boolean uEmpty = u == EmptyUnit.getInstance();
		boolean vEmpty = v == EmptyUnit.getInstance();
		if (uEmpty && vEmpty) {
			return weightTwoVoidUnits;
		}
		if (uEmpty || vEmpty) {
			return DEFAULT_EMPTY_DELTA;
		}
		return measureUnits(u, v);
	}

	/** The dissimilarity of two real units. */
	protected abstract double measureUnits(IUnit u, IUnit v);

	/** |start difference| + |end difference|. */
	static double boundsGap(IUnit u, IUnit v) {
		return Math.abs(u.getStartIndex() - v.getStartIndex()) + Math.abs(u.getEndIndex() - v.getEndIndex());
	}

	/** Mean length of the two units, at least 1 so that empty-length units do not divide by 0. */
	static double meanLength(IUnit u, IUnit v) {
		double mean = ((u.getEndIndex() - u.getStartIndex()) + (v.getEndIndex() - v.getStartIndex())) / 2.0;
		return Math.max(mean, 1);
	}
}
