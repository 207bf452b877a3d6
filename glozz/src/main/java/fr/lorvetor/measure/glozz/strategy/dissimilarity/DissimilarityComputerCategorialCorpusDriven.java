package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import java.util.Objects;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.model.IUnit;

/**
 * Categorial dissimilarity learnt from a contingency matrix (how often two categories were aligned
 * together over a corpus set). For categories c != k, with n(c,k) = M(c,k) + M(k,c):
 * 1 - n(c,k) / (n(c,k) + M(c,c) + M(k,k)), i.e. 1 when c and k are never aligned together and
 * lower the more often they are. Same category gives 0; no matrix, or no count for c and k, gives
 * the nominal 1.
 */
public class DissimilarityComputerCategorialCorpusDriven extends AbstractDissimilarityComputer {

	private MatrixNumeric<String> contingency;

	public void setContingency(MatrixNumeric<String> contingency) {
		this.contingency = contingency;
	}

	@Override
	protected double measureUnits(IUnit u, IUnit v) {
		String c = u.getCategory();
		String k = v.getCategory();
		if (Objects.equals(c, k)) {
			return 0;
		}
		if (contingency == null) {
			return 1;
		}
		double mixed = count(c, k) + count(k, c);
		double all = mixed + count(c, c) + count(k, k);
		return all == 0 ? 1 : 1 - mixed / all;
	}

	private double count(String line, String column) {
		Double value = contingency.getValue(line, column);
		return value == null ? 0 : value;
	}
}
