package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import fr.lorvetor.measure.model.IUnit;

/**
 * Dissimilarity in the manner of a slot error rate. Two real units: 0 for the same bounds and
 * category; overlapping units of the same category 1 - overlap / union (below 1); overlapping
 * units of different categories 1 (one substitution); units that do not overlap 2 (a deletion
 * and an insertion), above the threshold 1 so they are never aligned. One empty unit gives 1, two
 * give weightTwoVoidUnits.
 */
public class DissimilarityComputerSER extends AbstractDissimilarityComputer {

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		double overlap = Math.min(u.getEndIndex(), v.getEndIndex()) - Math.max(u.getStartIndex(), v.getStartIndex());
		boolean same = u.getStartIndex() == v.getStartIndex() && u.getEndIndex() == v.getEndIndex();
		if (!same && overlap <= 0) {
			return 2;
		}
		if (!Objects.equals(u.getCategory(), v.getCategory())) {
			return 1;
		}
		if (same) {
			return 0;
		}
		double union = Math.max(u.getEndIndex(), v.getEndIndex()) - Math.min(u.getStartIndex(), v.getStartIndex());
		return 1 - overlap / union;
	}
}
