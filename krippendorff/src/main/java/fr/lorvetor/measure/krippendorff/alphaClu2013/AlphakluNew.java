/*
 * Computes an agreement value for each category over annotated text spans. setCorpus rebuilds the
 * units from the base continuum and fills an observed matrix from overlaps between units of
 * different annotators. It then fills an expected matrix from SigStar lengths, and measureForCatK
 * reads one row of each matrix to give 1 − Do/De. The matrices, the category list and the SigStar
 * map are instance state shared by these methods, so measure or allMeasures must run setCorpus
 * before any per-category read such as measureForCatK or getCovering. Units whose category equals
 * NA are skipped in the overlap and SigStar work.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlphakluNew extends AlphaluBase implements IMeasure {

	/**
	 * Per-author unit sets taken from the corpus rebuilt out of the continuums; the SigStar passes
	 * and getTotalLengthForCat read them.
	 */
	ArrayList<IAnnotationSet<IUnit>> annotations;
	/**
	 * Maps each non-NA unit to its SigStar; createAllSigStar replaces the map on every call, so
	 * lookups only find units of the last pass.
	 */
	private Map<IUnit, SigStar> mapSigs;
	/**
	 * Sum of occupied lengths of all SigStars from the last computeAllSigStar pass;
	 * createAllSigStar resets it to 0, so a repeated pass does not add to an old total.
	 */
	private int totalSigLength;

	/**
	 * Category k
	 */
	private String categoryK = null;

	public AlphakluNew(String categoryK) {
		this.categoryK = categoryK;
	}

	/**
	 * With no category, measure throws, while allMeasures still works because it passes each
	 * category explicitly.
	 */
	public AlphakluNew() {
		// The cast picks the String constructor, since a bare null would match both one-argument
		// constructors.
		this((String) null);
	}

	public AlphakluNew(Metric2013 metric, String categoryK) {
		super(metric);
		this.categoryK = categoryK;
	}

	public AlphakluNew(Metric2013 metric) {
		this(metric, null);
	}

	/**
	 * return the value of alpha-clu for the category k given at construction
	 */
	public double measure(ICorpus corpus) throws MeasureException {
		// Instances built by newOne or the no-argument constructor reach this exception.
		if (categoryK == null)
			throw new MeasureException("No category k given at construction");
		// Every matrix and SigStar is rebuilt from the clone before the row for categoryK is read.
		setCorpus(corpus.clone());
		return measureForCatK(categoryK);
	}

	/**
	 * return the value of alpha-clu for a given category k, need to have set the corpus in this object before
	 * @param catK
	 *            category
	 * @return the alpha-clu value for the category
	 * @throws MeasureException
	 */
	public double measureForCatK(String catK) throws MeasureException {

		total = 0;
		cluDe = 0;
		cluDo = 0;

		double observed = 0;
		double expected = 0;

		// Only off-diagonal cells of row catK count: with sorted categories A, B, C and k = A,
		// observed = metric(A,B)·obs(A,B) + metric(A,C)·obs(A,C), and expected is built the same
		// way.
		for (int j = 0; j < this.categories.size(); j++) {
			String catJ = categories.get(j);

			if (catK.equals(catJ))
				continue;
			double metricTotal = getMetric(catK, catJ);
			observed += metricTotal * observedMatrix.getValue(catK, catJ);
			expected += metricTotal * expectedMatrix.getValue(catK, catJ);
		}

		// Both sums are divided by the full row total, diagonal included; an empty row gives a
		// zero divisor, so double division yields NaN or Infinity rather than an exception.
		cluDe = expected / getExpectedTotalLine(catK);
		cluDo = observed / getObservedTotalLine(catK);

		// A cluDo of 0 gives 1, and a cluDo equal to cluDe gives 0.
		total = 1 - cluDo / cluDe;
		return total;
	}

	public double getCovering(String catK) {
		// Share, in percent, of the summed unit lengths of catK that the observed row total makes
		// up; a category with zero total length makes the double division give NaN or Infinity.
		return getObservedTotalLine(catK) / getTotalLengthForCat(catK) * 100;
	}

	public double[] allMeasures(ICorpus corpus) throws MeasureException {
		// The elapsed wall-clock milliseconds of the whole run are left in time.
		time = new java.util.Date().getTime();
		setCorpus(corpus.clone());
		// results[k] belongs to categories.get(k), in the sorted order set by setCorpus.
		double[] results = new double[categories.size()];
		for (int k = 0; k < categories.size(); k++) {
			String catK = categories.get(k);
			results[k] = this.measureForCatK(catK);
		}
		time = new java.util.Date().getTime() - time;
		return results;
	}

	private void setCorpus(ICorpus corpus) {
		this.continumSize = corpus.getTextSize();
		this.continuums = this.buildContinuum(corpus);

		ICorpus c = new CorpusImpl(corpus.getTextSize(), corpus.getCorpusType());
		for (IAnnotationSet<IUnit> ann : this.continuums.values()) {
			c.getUnitSet().addAnnotationsFrom(ann);
		}

		// Authors and categories come from the corpus passed in, while annotations below come from
		// the corpus rebuilt from the continuums.
		this.authors = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByAuthor().keySet());
		this.categories = new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
		Collections.sort(this.categories);

		this.observedMatrix = new MatrixNumeric(this.categories, false, 0d);
		this.expectedMatrix = new MatrixNumeric(this.categories, false, 0d);

		this.annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());

		// nbrUnits counts every unit, NA ones included.
		this.nbrUnits = 0;
		for (IAnnotationSet<IUnit> set : this.annotations)
			nbrUnits += set.getAnnotations().size();

		this.numberOfIntersections = 0;

		// SigStars must exist before fillExpected, since getValueForEpsilon looks units up in
		// mapSigs. The observed matrix must also be filled first, because fillExpected scales by
		// its total.
		computeAllSigStar(this.annotations);

		recursiveObserved(this.annotations);

		this.fillExpected(continuums);
		// Recomputes the SigStars from scratch; createAllSigStar resets mapSigs and
		// totalSigLength, so totals are not doubled.
		this.testSigs(this.annotations);
	}

	protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
		// Each ordered pair of distinct authors is visited, so an overlap between g and h is added
		// once to cell (cat g, cat h) and once to (cat h, cat g), which keeps the matrix
		// symmetric. For example, three annotators and an overlap of 4 add 4 / 2 = 2 to each cell.
		for (IAnnotationSet<IUnit> setAuthor : annotations) { // iteration over authors
			for (IAnnotationSet<IUnit> otherAuthor : annotations) { // iteration over authors
				if (setAuthor == otherAuthor)
					continue;
				for (IUnit g : setAuthor.getAnnotations()) { // iteration over annotations
					if (g.getCategory().equals(NA))
						continue;
					for (IUnit h : otherAuthor.getAnnotations()) { // iteration over
						// annotations
						if (h.getCategory().equals(NA))
							continue;
						double intersect = intersectSize(g, h);
						if (intersect > 0) {
							double v = this.observedMatrix.getValue(g.getCategory(), h.getCategory());
							v += intersect / (getNbrAnnotators() - 1);
							this.observedMatrix.setValue(g.getCategory(), h.getCategory(), v);
							// Counts ordered pairs, so each overlapping pair of units is counted
							// twice.
							this.numberOfIntersections++;

						}
					}
				}
			}
		}

	}

	protected void testSigs(List<IAnnotationSet<IUnit>> annotations) {
		computeAllSigStar(annotations);
	}

	public int getTotalSigLength() {
		return totalSigLength;
	}

	/**
	 * Builds one list per author, in the order of the given sets, with a fresh SigStar for each
	 * non-NA unit registered in mapSigs.
	 */
	protected ArrayList<ArrayList<SigStar>> createAllSigStar(List<IAnnotationSet<IUnit>> annotations) {

		mapSigs = new HashMap<IUnit, SigStar>();
		totalSigLength = 0;

		ArrayList<ArrayList<SigStar>> sigsByAuthors = new ArrayList<ArrayList<SigStar>>();

		for (IAnnotationSet<IUnit> setAuthor : annotations) {
			ArrayList<SigStar> sigsOfAuthor = new ArrayList<SigStar>();
			sigsByAuthors.add(sigsOfAuthor);

			for (IUnit g : setAuthor.getAnnotations()) {
				if (g.getCategory().equals(NA))
					continue;
				SigStar ss = new SigStar(g.getStartIndex(), g.getEndIndex());
				sigsOfAuthor.add(ss);
				this.mapSigs.put(g, ss);

			}
		}

		return sigsByAuthors;
	}

	/**
	 * For each SigStar, marks every position also covered by any SigStar of another author, then
	 * adds the occupied count to totalSigLength. Spans of the same author are never marked, and
	 * positions covered by several others count once. The cost grows with the square of the unit
	 * count.
	 */
	protected ArrayList<ArrayList<SigStar>> computeAllSigStar(List<IAnnotationSet<IUnit>> annotations) {
		ArrayList<ArrayList<SigStar>> sigsByAuthors = createAllSigStar(annotations);

		for (ArrayList<SigStar> sigsOfTheAuthor : sigsByAuthors) {
			for (SigStar sigAuthor : sigsOfTheAuthor) {
				for (ArrayList<SigStar> sigsOfAnother : sigsByAuthors) {
					if (sigsOfAnother == sigsOfTheAuthor)
						continue;
					for (SigStar sigOther : sigsOfAnother) {
						sigAuthor.addOccupiedIntersection(sigOther);
					}
				}
				sigAuthor.computeOccupiedLength();
				this.totalSigLength += sigAuthor.getOccupiedLength();
			}
		}

		return sigsByAuthors;
	}

	/**
	 * A unit not registered by the last pass makes get return null, and the call throws
	 * NullPointerException.
	 */
	public int getSigLength(IUnit u) {
		return this.mapSigs.get(u).getOccupiedLength();
	}

	protected double getObservedTotalLine(String category) {
		return observedMatrix.getTotalLine(category);
	}

	protected double getExpectedTotalLine(String category) {
		return expectedMatrix.getTotalLine(category);
	}

	protected double getObservedTotalColumn(String category) {
		return observedMatrix.getTotalColunm(category);
	}

	protected double getObservedTotal() {
		return observedMatrix.getTotal();
	}

	/**
	 * Each expected cell is the epsilon numerator for (col, row) over the shared epsilon
	 * denominator, scaled by the observed total. For example, two non-NA units of category A with
	 * SigStar lengths 3 and 4 give a denominator of 7² − (9 + 16) = 24 and the same numerator for
	 * (A, A), so that cell equals the observed total.
	 */
	protected void fillExpected(Map<String, IAnnotationSet<IUnit>> annotations) {

		double m = getNbrAnnotators();
		double epsilonDenominator = getEpsilonDenominator(annotations);

		for (String col : categories) {
			double totalCol = observedMatrix.getTotalLine(col); // col total
			for (String row : categories) {

				double cell;
				if (col.equals(row))
					cell = getEspilonNumeratorCequalsK(annotations, col);
				else {
					cell = getEspilonNumeratorCdifferentOfK(annotations, col, row);
				}
				cell = (cell / epsilonDenominator);
				cell = cell * getObservedTotal();
				expectedMatrix.setValue(col, row, cell);

			}
		}
	}

	/**
	 * Squared overlaps of units of this category with non-NA units of other authors are summed,
	 * divided by m − 1 and taken from the squared column total.
	 */
	protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String category) {

		double result = 0;

		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				if (!g.getCategory().equals(category))
					continue;
				for (IAnnotationSet<IUnit> setJ : annotations.values()) {
					if (setI == setJ)
						continue;
					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA))
							continue;
						double intersect = intersectSize(g, h);
						if (intersect <= 0)
							continue;
						result += Math.pow(intersect, 2);
					}
				}
			}
		}

		double lc = observedMatrix.getTotalColunm(category);
		double m = getNbrAnnotators();

		return Math.pow(lc, 2) - (result / (m - 1));
	}

	/**
	 * The same squared-overlap sum over all non-NA pairs, divided by m − 1, is subtracted from the
	 * squared observed total.
	 */
	protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
		double result = 0;

		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				if (g.getCategory().equals(NA))
					continue;
				for (IAnnotationSet<IUnit> setJ : annotations.values()) {
					if (setI == setJ)
						continue;
					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA))
							continue;
						double intersect = intersectSize(g, h);
						if (intersect <= 0)
							continue;
						result += Math.pow(intersect, 2);
					}
				}
			}
		}

		double obsT = Math.pow(getObservedTotal(), 2);
		return obsT - (result / (getNbrAnnotators() - 1));
	}

	/**
	 * if cat is null the calculation is performed for any unit
	 */
	protected double getValueForEpsilon(Map<String, IAnnotationSet<IUnit>> annotations, String cat, boolean squared) {

		// Adds the SigStar length, or its square, of each non-NA unit of cat across all author
		// sets in the map; each such unit must be a key of mapSigs.
		double result = 0d;

		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				if (g.getCategory().equals(NA))
					continue;
				if (cat != null) {
					if (!g.getCategory().equals(cat))
						continue;
				}

				double value = getSigLength(g);
				if (squared)
					value = Math.pow(value, 2);
				result += value;
			}
		}
		return result;
	}

	/**
	 * get the numerator epsilon value for a category c equals to k
	 */
	protected double getEspilonNumeratorCequalsK(Map<String, IAnnotationSet<IUnit>> annotations, String catCequalsK) {

		// (Σs)² − Σs² keeps only cross products of distinct units; for example, lengths 3 and 4
		// give 49 − 25 = 24 = 2·3·4.
		double sum1 = this.getValueForEpsilon(annotations, catCequalsK, false);
		sum1 = Math.pow(sum1, 2);
		double sum2 = this.getValueForEpsilon(annotations, catCequalsK, true);
		return sum1 - sum2;
	}

	/**
	 * get the numerator epsilon value for a category c different from k
	 */
	protected double getEspilonNumeratorCdifferentOfK(Map<String, IAnnotationSet<IUnit>> annotations, String catC, String catK) {
		// For c ≠ k, the product of the two sums already holds no self pairs.
		double sum1 = this.getValueForEpsilon(annotations, catC, false);
		double sum2 = this.getValueForEpsilon(annotations, catK, false);
		return sum1 * sum2;
	}

	protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
		double result = 0;
		// Same cross-product sum over every non-NA unit; it is 0 when at most one unit has a
		// non-zero SigStar length, which turns every expected cell into NaN or Infinity.
		double sum1 = this.getValueForEpsilon(annotations, null, false);
		sum1 = Math.pow(sum1, 2);
		double sum2 = this.getValueForEpsilon(annotations, null, true);

		return sum1 - sum2;
	}

	public boolean checkCorpus(ICorpus corpus) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * inner class to help calculate the length of an annotation that is also covered by annotations of the other
	 * annotators
	 */
	public class SigStar {
		private int beginIndex;
		private int endIndex;
		private int occupiedLength;
		private boolean[] isThisPosOccupied;

		public SigStar(int beginIndex, int endIndex) {
			this.beginIndex = beginIndex;
			// The array is sized from the exclusive end that was passed in, while the field keeps
			// the inclusive last index.
			this.endIndex = endIndex - 1; // because the end is excluded
			isThisPosOccupied = new boolean[endIndex - beginIndex + 1];
			for (int i = 0; i < isThisPosOccupied.length; i++)
				isThisPosOccupied[i] = false;
		}

		public void addOccupiedIntersection(SigStar ss) {
			// Clips the other span to this one in offsets from beginIndex; with no overlap, start
			// exceeds end and nothing is marked. For example, this [2,6) and other [4,10) give
			// start 2 and end min(3, 7) = 3, so offsets 2 and 3 are marked.
			int start = Math.max(0, ss.beginIndex - beginIndex);
			int end = Math.min(endIndex - beginIndex, ss.endIndex - beginIndex);
			for (int i = start; i <= end; i++)
				isThisPosOccupied[i] = true;
		}

		public void computeOccupiedLength() {
			// Counts marked positions, so a position covered by several other spans counts once.
			occupiedLength = 0;
			for (boolean b : isThisPosOccupied)
				if (b)
					occupiedLength++;
		}

		public int getOccupiedLength() {
			return occupiedLength;
		}

	}

	public int getTotalLengthForCat(String cat) {
		// Adds end − start of every unit of cat across all authors, so spans that overlap across
		// authors are each counted in full.
		int sum = 0;
		for (IAnnotationSet<IUnit> set : this.annotations)
			for (IUnit unit : set.getAnnotations())
				if (unit.getCategory().equals(cat))
					sum += unit.getEndIndex() - unit.getStartIndex();
		return sum;
	}

	/**
	 * The copy has no category, so its measure throws while its allMeasures works.
	 */
	@Override
	public AlphaluBase newOne(Metric2013 metric) {
		return new AlphakluNew(metric);
	}

	@Override
	public String getName() {
		return "new-k|u \u03b1";
	}

}
