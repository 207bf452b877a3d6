/*
 * Computes a variant of the c|u alpha score in which expected disagreement comes from how much of
 * each unit other annotators cover. setCorpus rebuilds the corpus from the continuum sets and
 * builds one SigStar per non-NA unit, marking the positions that other annotators' units cover. It
 * then fills the observed matrix from pairwise overlap lengths, and fills the expected matrix from
 * those covered lengths scaled to the observed total. measure compares metric-weighted observed
 * and expected sums and returns one minus their ratio. mapSigs and totalSigLength are rebuilt by
 * each computeAllSigStar call, and fillExpected reads mapSigs.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlphacluNew extends AlphaluBase implements IMeasure {

	public AlphacluNew() {
	}

	public AlphacluNew(Metric2013 metric) {
		super(metric);
	}

	/**
	 * Both sums visit only pairs with c not after k, diagonal included, and both are scaled the
	 * same way, so the result is one minus the weighted observed sum over the weighted expected
	 * sum. Example: 3 and 12 give 1 - 3/12 = 0.75. If the expected sum is 0, the double division
	 * yields an infinite or NaN result.
	 */
	@Override
	public double measure(ICorpus corpus) throws MeasureException {
		time = new Date().getTime();
		setCorpus(corpus.clone());
		total = 0.0d;
		cluDe = 0.0d;
		cluDo = 0.0d;

		double observed = 0.0d;
		double expected = 0.0d;
		double cluDeNumerator = 0.0d;
		double cluDeDenominator = getCluDeDenominator(continuums);

		for (int i = 0; i < categories.size(); i++) {
			String c = categories.get(i);

			for (int j = i; j < categories.size(); j++) {
				String k = categories.get(j);
				double metricTotal = getMetric(c, k);

				observed += metricTotal * observedMatrix.getValue(c, k);
				expected += metricTotal * expectedMatrix.getValue(c, k);

				cluDeNumerator += (2d * (getObservedTotalLine(c) * getObservedTotalLine(k)) * metricTotal);
			}
		}
		cluDe = 2.0d * expected / getObservedTotal();
		cluDo = 2.0d * observed / getObservedTotal();

		total = (1.0d - (cluDo / cluDe));
		time = new Date().getTime() - time;

		return total;
	}

	/**
	 * Order matters: computeAllSigStar fills mapSigs before fillExpected looks units up in it, and
	 * recursiveObserved fills observedMatrix before fillExpected reads its totals. testSigs then
	 * rebuilds the sigs from the same annotations, resetting mapSigs and totalSigLength.
	 */
	private void setCorpus(ICorpus corpus) {
		continumSize = corpus.getTextSize();
		continuums = buildContinuum(corpus);

		ICorpus c = new CorpusImpl(corpus.getTextSize(), corpus.getCorpusType());
		for (IAnnotationSet<IUnit> ann : continuums.values()) {
			c.getUnitSet().addAnnotationsFrom(ann);
		}

		authors = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByAuthor().keySet());
		categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
		//@TODO ATTTENTION au tri
		Collections.sort(categories);

		observedMatrix = new MatrixNumeric(categories, false, 0.0d);
		expectedMatrix = new MatrixNumeric(categories, false, 0.0d);

		ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());

		nbrUnits = 0;
		for (IAnnotationSet<IUnit> set : annotations) {
			nbrUnits += set.getAnnotations().size();
		}

		numberOfIntersections = 0;
		computeAllSigStar(annotations);

		recursiveObserved(annotations);
		fillExpected(continuums);

		testSigs(annotations);

	}

	/**
	 * Each ordered pair of distinct annotators is visited, so an overlap adds intersect/(m-1) to
	 * (cat g, cat h) and, on the reverse pass, to (cat h, cat g). numberOfIntersections counts
	 * every ordered overlap. Values are added to the existing cells, so this relies on setCorpus
	 * having just created a zeroed matrix.
	 */
	protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
		for (IAnnotationSet<IUnit> setAuthor : annotations) {
			for (IAnnotationSet<IUnit> otherAuthor : annotations) {
				if (setAuthor != otherAuthor) {
					for (IUnit g : setAuthor.getAnnotations()) {
						if (g.getCategory().equals(NA)) {
							continue;
						}
						for (IUnit h : otherAuthor.getAnnotations()) {
							if (h.getCategory().equals(NA)) {
								continue;
							}
							double intersect = intersectSize(g, h);
							if (intersect > 0) {
								double v = observedMatrix.getValue(g.getCategory(), h.getCategory());
								v += intersect / (getNbrAnnotators() - 1);
								observedMatrix.setValue(g.getCategory(), h.getCategory(), v);
								numberOfIntersections++;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Marks which positions of a unit are also covered by units of other annotators.
	 */
	public class SigStar {

		private int beginIndex;
		/**
		 * Last covered position, inclusive, because the constructor stores end minus one.
		 */
		private int endIndex;
		private int occupiedLength;
		/**
		 * One flag per offset from beginIndex; a position covered by several other units is still
		 * counted once.
		 */
		private boolean[] isThisPosOccupied;

		/**
		 * Treats endIndex as exclusive. Example: (3, 7) covers positions 3 to 6, held at offsets 0
		 * to 3.
		 */
		public SigStar(int beginIndex, int endIndex) {
			this.beginIndex = beginIndex;
			this.endIndex = endIndex - 1;
			isThisPosOccupied = new boolean[endIndex - beginIndex + 1];
			for (int i = 0; i < isThisPosOccupied.length; i++) {
				isThisPosOccupied[i] = false;
			}
		}

		/**
		 * Marks the offsets where the inclusive range of ss overlaps this one. Example: this (3,
		 * 7) and ss (5, 10) give start 2 and end min(3, 6) = 3, so positions 5 and 6 are set. If
		 * ss lies wholly before, end is negative; if wholly after, start exceeds end; in both
		 * cases nothing is marked.
		 */
		public void addOccupiedIntersection(SigStar ss) {
			int start = Math.max(0, ss.beginIndex - beginIndex);
			int end = Math.min(endIndex - beginIndex, ss.endIndex - beginIndex);
			for (int i = start; i <= end; i++) {
				isThisPosOccupied[i] = true;
			}
		}

		/**
		 * Call after all addOccupiedIntersection calls; getOccupiedLength returns the count from
		 * the last call, or 0 before any.
		 */
		public void computeOccupiedLength() {
			occupiedLength = 0;
			for (boolean b : isThisPosOccupied) {
				if (b) {
					occupiedLength++;
				}
			}
		}

		public int getOccupiedLength() {
			return occupiedLength;
		}
	}
	/**
	 * Maps each non-NA unit to its SigStar; each createAllSigStar call replaces it.
	 */
	private Map<IUnit, SigStar> mapSigs;

	/**
	 * Reruns computeAllSigStar, which rebuilds mapSigs and totalSigLength instead of adding to
	 * them.
	 */
	protected void testSigs(List<IAnnotationSet<IUnit>> annotations) {
		computeAllSigStar(annotations);
	}
	/**
	 * Sum of the covered lengths of all sigs from the last computeAllSigStar.
	 */
	private int totalSigLength;

	public int getTotalSigLength() {
		return totalSigLength;
	}

	/**
	 * Returns one list per annotator set, in the order of annotations, even if it is empty because
	 * an annotator has only NA units. computeAllSigStar tells annotators apart by list identity.
	 */
	protected ArrayList<ArrayList<SigStar>> createAllSigStar(List<IAnnotationSet<IUnit>> annotations) {
		mapSigs = new HashMap<>();
		totalSigLength = 0;
		ArrayList<ArrayList<SigStar>> sigsByAuthors = new ArrayList<>();
		for (IAnnotationSet<IUnit> setAuthor : annotations) {
			ArrayList<SigStar> sigsOfAuthor = new ArrayList<>();
			sigsByAuthors.add(sigsOfAuthor);
			for (IUnit g : setAuthor.getAnnotations()) {
				if (g.getCategory().equals(NA)) {
					continue;
				}
				SigStar ss = new SigStar(g.getStartIndex(), g.getEndIndex());
				sigsOfAuthor.add(ss);
				mapSigs.put(g, ss);
			}
		}
		return sigsByAuthors;
	}

	/**
	 * Each sig is marked against every sig of every other annotator, never against those of its
	 * own annotator, so overlaps within one annotator's units leave positions unmarked. The work
	 * is quadratic in the number of units.
	 */
	protected ArrayList<ArrayList<SigStar>> computeAllSigStar(List<IAnnotationSet<IUnit>> annotations) {
		ArrayList<ArrayList<SigStar>> sigsByAuthors = createAllSigStar(annotations);
		for (ArrayList<SigStar> sigsOfTheAuthor : sigsByAuthors) {
			for (SigStar sigAuthor : sigsOfTheAuthor) {
				for (ArrayList<SigStar> sigsOfAnother : sigsByAuthors) {
					if (sigsOfAnother != sigsOfTheAuthor) {
						for (SigStar sigOther : sigsOfAnother) {
							sigAuthor.addOccupiedIntersection(sigOther);
						}
					}
				}
				sigAuthor.computeOccupiedLength();
				totalSigLength += sigAuthor.getOccupiedLength();
			}
		}
		return sigsByAuthors;
	}

	/**
	 * The unit must be a key put in mapSigs by the last createAllSigStar; for an NA or unknown
	 * unit, get returns null and this throws NullPointerException.
	 */
	public int getSigLength(IUnit u) {
		return mapSigs.get(u).getOccupiedLength();
	}

	protected double getObservedTotalLine(String category) {
		return observedMatrix.getTotalLine(category);
	}

	protected double getObservedTotalColumn(String category) {
		return observedMatrix.getTotalColunm(category);
	}

	protected double getObservedTotal() {
		return observedMatrix.getTotal();
	}

	/**
	 * Each cell is its epsilon numerator over the epsilon denominator, times the observed total,
	 * so the cells sum to the observed total. Example: A units covering 2 and 3 and one B unit
	 * covering 4 give S_A = 5, S_B = 4 and S = 9. Diagonal A = 25 - 13 = 12, B = 16 - 16 = 0, each
	 * off-diagonal cell = 20, and the denominator = 81 - 29 = 52 = 12 + 0 + 20 + 20.
	 */
	protected void fillExpected(Map<String, IAnnotationSet<IUnit>> annotations) {
		double m = getNbrAnnotators();
		double epsilonDenominator = getEpsilonDenominator(annotations);
		for (String col : categories) {
			double totalCol = observedMatrix.getTotalLine(col);
			for (String row : categories) {
				double cell;
				if (col.equals(row)) {
					cell = getEspilonNumeratorCequalsK(annotations, col);
				} else {
					cell = getEspilonNumeratorCdifferentOfK(annotations, col, row);
				}
				cell /= epsilonDenominator;
				cell *= getObservedTotal();
				expectedMatrix.setValue(col, row, cell);
			}
		}
	}

	/**
	 * Squares each single overlap length, not a per-annotator sum, before adding. The total over
	 * (m - 1) is subtracted from the squared column total of the category.
	 */
	protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String category) {
		double result = 0.0d;

		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				if (!g.getCategory().equals(category)) {
					continue;
				}
				for (IAnnotationSet<IUnit> setJ : annotations.values()) {
					if (setI == setJ) {
						continue;
					}

					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA)) {
							continue;
						}

						double intersect = intersectSize(g, h);
						if (intersect <= 0d) {
							continue;
						}
						result += Math.pow(intersect, 2d);
					}
				}
			}
		}
		double lc = observedMatrix.getTotalColunm(category);
		double m = getNbrAnnotators();
		return Math.pow(lc, 2d) - result / (m - 1.0d);
	}

	/**
	 * Squares each overlap between a non-NA unit and a non-NA unit of another annotator, and
	 * returns the squared observed total minus the sum of those squares over (m - 1).
	 */
	protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
		double result = 0.0d;

		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				if (g.getCategory().equals(NA)) {
					continue;
				}
				for (IAnnotationSet<IUnit> setJ : annotations.values()) {
					if (setI == setJ) {
						continue;
					}

					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA)) {
							continue;
						}

						double intersect = intersectSize(g, h);
						if (intersect <= 0d) {
							continue;
						}
						result += Math.pow(intersect, 2d);
					}
				}
			}
		}
		double obsT = Math.pow(getObservedTotal(), 2.0d);
		return obsT - result / (getNbrAnnotators() - 1);
	}

	/**
	 * Sums the covered lengths of non-NA units, or their squares when squared is true; a null cat
	 * takes every category. Example: lengths 2 and 3 give 5, or 13 when squared.
	 */
	protected double getValueForEpsilon(Map<String, IAnnotationSet<IUnit>> annotations, String cat, boolean squared) {
		double result = 0.0d;

		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				if (g.getCategory().equals(NA)) {
					continue;
				}
				if (cat != null && !g.getCategory().equals(cat)) {
					continue;
				}

				double value = getSigLength(g);
				if (squared) {
					value = Math.pow(value, 2d);
				}
				result += value;
			}
		}
		return result;
	}

	/**
	 * S_c squared minus the sum of squared lengths in c, which equals the sum of products of
	 * covered lengths over ordered pairs of distinct units of c; for 2 and 3, 25 - 13 = 12 =
	 * 2·3·2.
	 */
	protected double getEspilonNumeratorCequalsK(Map<String, IAnnotationSet<IUnit>> annotations, String catCequalsK) {

		double sum1 = getValueForEpsilon(annotations, catCequalsK, false);
		sum1 = Math.pow(sum1, 2.0d);

		double sum2 = getValueForEpsilon(annotations, catCequalsK, true);
		return sum1 - sum2;
	}

	/**
	 * Product of the two categories' covered-length sums, so every pair of units across c and k
	 * contributes.
	 */
	protected double getEspilonNumeratorCdifferentOfK(Map<String, IAnnotationSet<IUnit>> annotations, String catC, String catK) {

		double sum1 = getValueForEpsilon(annotations, catC, false);
		double sum2 = getValueForEpsilon(annotations, catK, false);
		return sum1 * sum2;
	}

	/**
	 * The diagonal formula taken over all categories, so it equals the sum of every diagonal and
	 * off-diagonal numerator.
	 */
	protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
		double result = 0.0d;

		double sum1 = getValueForEpsilon(annotations, null, false);
		sum1 = Math.pow(sum1, 2.0d);

		double sum2 = getValueForEpsilon(annotations, null, true);

		return sum1 - sum2;
	}

	public boolean checkCorpus(ICorpus corpus) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Gives a fresh instance bound to another metric; it holds no corpus or sig state until
	 * measure is called.
	 */
	@Override
	public AlphaluBase newOne(Metric2013 metric) {
		return new AlphacluNew(metric);
	}

	@Override
	public String getName() {
		return "new-c|u α";
	}
}
