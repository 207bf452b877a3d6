/*
 * Bootstraps an AlphaluBase alpha by resampling its observed coincidences. fillValues turns each
 * cell of the observed coincidences matrix into one entry per count, holding the cell's metric
 * divided by m and by getCluDe. thirdStep then draws m entries with replacement per iteration and
 * records 1 minus their sum in a histogram of 20001 bins spanning alpha -1 to 1. bootstrap runs
 * these two steps in that order, then reads from the histogram the lowest and highest sample, the
 * confidence bounds at pLevel / 2 from each tail, and qPobability for alphaMin.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.Map;

public class Bootstrapping11Avril2015 {

	private AlphaluBase alpha;
	private long nIntersections;
	private double[] values;
	/**
	 * Parallel to values: the index of the matrix cell each entry came from, so two entries share
	 * a rank only when they come from the same cell.
	 */
	private int[] valuesRank;
	private double total;

	public static final int DEFAULT_XITERATIONS = 10000;
	public static final double DEFAULT_PLEVEL = .05;
	public static final double DEFAULT_ALPHAMIN = .8;

	private int xIterations;
	private double pLevel;
	private double alphaMin;

	private double minimumConfidenceInterval;
	private double maximumConfidenceInterval;

	public double getMinimumConfidenceInterval() {
		return minimumConfidenceInterval;
	}

	public double getMaximumConfidenceInterval() {
		return maximumConfidenceInterval;
	}

	public double getqPobability() {
		return qPobability;
	}

	private double minAlpha;
	private double maxAlpha;
	private double qPobability;
	private int pas=500;

	private ICorpus corpus;

	/**
	 * Histogram of resampled alphas: bin i counts samples with alpha near (i - 10000) / 10000,
	 * covering -1 to 1 in steps of 0.0001.
	 */
	private int[] bootstrapArray;
	private Map<Double, Double> bootstrapDatas;

	public void verbose(Object o) {
		System.out.println(o);
	}

	public int getxIterations() {
		return xIterations;
	}

	public double getpLevel() {
		return pLevel;
	}

	public double getAlphaMin() {
		return alphaMin;
	}

	public long getNintersections() {
		return nIntersections;
	}

	public Map<Double, Double> getBootstrapDatas() {
		return bootstrapDatas;
	}

	public Bootstrapping11Avril2015(AlphaluBase alpha, ICorpus corpus) {
		this(alpha, corpus, DEFAULT_XITERATIONS, DEFAULT_PLEVEL, DEFAULT_ALPHAMIN);
	}

	public Bootstrapping11Avril2015(AlphaluBase alpha, ICorpus corpus, int xIterations, double pLevel, double alphaMin) {
		this.xIterations = xIterations;
		this.pLevel = pLevel;
		this.alphaMin = alphaMin;
		this.alpha = alpha;
		this.corpus = corpus;
	}

	public void setxIterations(int xIterations) {
		this.xIterations = xIterations;
	}

	public void setpLevel(double pLevel) {
		this.pLevel = pLevel;
	}

	/**
	 * Must run before the interval, minimum, maximum and qPobability results are read, because
	 * only thirdStep allocates bootstrapArray, which each calculate method walks.
	 */
	public void bootstrap() throws MeasureException {

		fillValues();

		nIntersections = alpha.getNo();
		
		double s = 0;
		for (int i = 0; i < values.length; i++) {
			s += values[i];
		}
		s = s / total;

		thirdStep();

		// Both calls throw MeasureException when no bin was filled, as with xIterations of zero or
		// less; the interval fields then stay unassigned.
		maxAlpha = calculateMaximum();
		minAlpha = calculateMinimum();
		minimumConfidenceInterval = calculateAlphaSmallest();
		maximumConfidenceInterval = calculateAlphaLargest();
		qPobability = calculateQProbability();

		pas = 500;
	}

	public int getPas() {
		return pas;
	}

	protected void thirdStep() {

		bootstrapArray = new int[20001];
		double moy = 0;
		int m = alpha.getM();
		System.out.println("Dans Bootstrapping, nInter=" + nIntersections + " m=" + m);
		for (int i = 0; i < getxIterations(); i++) {
			double a = 0;
			int lastN = -1;
			int n = -1;
			int lastRank = -1;
			// Each iteration sums m draws taken with replacement from values, and 1 minus that sum
			// is one alpha sample.
			for (int j = 0; j < m; j++) {
				n = (int) (Math.random() * values.length);
				// On the second draw only, redraws while the pick comes from the same cell as the
				// first draw and holds zero.
				while (j == 1 && lastRank == valuesRank[n] && values[n] == 0) {
					n = (int) (Math.random() * values.length);
				}
				if (n < 0)
					n = 0;
				a += values[n];
				lastN = n;
				lastRank = valuesRank[n];
			}
			a = 1 - a;
			moy += a;
			// Do not forget : alpha min =-1
			int arrayIndex = (int) Math.round((a + 1.0) * 10000.0);
			if (arrayIndex >= bootstrapArray.length)
				arrayIndex = bootstrapArray.length - 1;
			if (arrayIndex < 0)
				arrayIndex = 0;
			bootstrapArray[arrayIndex]++;
		}

		double pas = 0.025;
		int nbCases = (int) (1 / pas) * 2;
		double[] distribution = new double[nbCases];
		for (int i = 0; i < nbCases; i++) {
			double sum = 0.0;
			for (int j = 0; j < pas * 10000; j++) {
				sum += bootstrapArray[(int) (j + i * 10000 * pas)];
			}
			distribution[i] = sum / 20000.0;
		}
	}

	/**
	 * Walks bins upward, adding each bin's share of all iterations until the running share reaches
	 * pLevel / 2, e.g. 0.025, which is 250 samples out of 10000; alphaI stops one past the
	 * crossing bin, hence the minus 1.
	 */
	public double calculateAlphaSmallest() {
		double limit = getpLevel() / 2;
		int alphaI = 0;
		double sum = 0;
		while (sum < limit && alphaI < bootstrapArray.length) {
			if (bootstrapArray[alphaI] > 0)
				sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
			alphaI++;
		}
		return (alphaI - 1 - 10000.0) / 10000.0;
	}

	/**
	 * Mirror of calculateAlphaSmallest from the top bin down; alphaI stops one below the crossing
	 * bin, hence the plus 1.
	 */
	public double calculateAlphaLargest() {
		double limit = getpLevel() / 2;
		int alphaI = bootstrapArray.length - 1;
		double sum = 0;
		while (sum < limit && alphaI >= 0) {
			if (bootstrapArray[alphaI] > 0)
				sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
			alphaI--;
		}
		return (alphaI + 1 - 10000.0) / 10000.0;
	}

	public double calculateMinimum() throws MeasureException {
		for (int i = 0; i < bootstrapArray.length; i++) {
			if (bootstrapArray[i] > 0) {
				return ((i - 10000.0) / 10000.0);
			}
		}
		throw new MeasureException("Can't calculate minimum");
	}

	public double calculateMaximum() throws MeasureException {
		for (int i = bootstrapArray.length - 1; i >= 0; i--) {
			if (bootstrapArray[i] > 0) {
				double cal = ((double) i - 1.0);
				return ((i - 10000.0) / 10000.0);
			}
		}
		throw new MeasureException("Can't calculate maximum");
	}

	public double calculateQProbability() throws MeasureException {
		int percent = 0;
		// alphaMin 0.8 gives bin 18000; only bins strictly above it are counted, and the result is
		// the share of samples left over.
		int alphaFix = (int) (alphaMin * 10000 + 10000);
		for (int i = bootstrapArray.length - 1; i > alphaFix; i--) {
			percent += bootstrapArray[i];
		}
		return 1 - (double) percent / (double) getxIterations();
	}

	protected boolean isFirstContainedBySecond(IUnit g, IUnit h) {
		return g.getStartIndex() >= h.getStartIndex() && g.getEndIndex() <= h.getEndIndex();
	}

	protected double intersectSize(IUnit unitG, IUnit unitH) {
		return Math.min(unitH.getEndIndex(), unitG.getEndIndex()) -
				Math.max(unitG.getStartIndex(), unitH.getStartIndex());
	}

	protected double unionSize(IUnit unitG, IUnit unitH) {
		return Math.max(unitH.getEndIndex(), unitG.getEndIndex()) -
				Math.min(unitG.getStartIndex(), unitH.getStartIndex());
	}

	protected double minSize(IUnit g, IUnit h) {
		return Math.min(unitSize(h), unitSize(g));
	}

	protected double maxSize(IUnit g, IUnit h) {
		return Math.max(unitSize(h), unitSize(g));
	}

	protected double unitSize(IUnit u) {
		return u.getEndIndex() - u.getStartIndex();
	}

	private void fillValues() {
		// values is sized from the matrix total cast to int, and each cell adds one entry per
		// count it holds.
		int totalIntersections = (int) getObservedMatrix().getTotal();
		values = new double[totalIntersections];
		valuesRank = new int[values.length];
		int caret = 0;
		int rank=0;
		int m = alpha.getM();
		for (String c : getObservedMatrix().getColumns()) {
			for (String k : getObservedMatrix().getLines()) {
				// A cell with count o adds o entries of metric(c, k) / m / getCluDe; rank grows
				// once per cell, empty cells included, so ranks never repeat across cells.
				int o = (int) ((double) getObservedMatrix().getValue(c, k));
				for (int i = 0; i < o; i++) {
					values[caret] = alpha.getMetric(c, k) / m / alpha.getCluDe();
					valuesRank[caret]=rank;
					caret++;
				}
				rank++;
			}
		}
		double sumTest = 0;
		for (int i = 1; i < values.length; i++) {
			sumTest += values[i];
		}
	}

	public MatrixNumeric<String> getObservedMatrix() {
		return alpha.getObservedCoincidencesMatrix();
	}

}
