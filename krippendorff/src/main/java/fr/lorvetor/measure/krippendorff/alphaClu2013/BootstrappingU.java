/*
 * Resamples pair values gathered from a KrippendorffUAlpha2015 continuum into a histogram of alpha
 * samples over -1 to 1 and reads bounds from it. fillValues resets the shared values, count and
 * total, then recursiveFillValues visits each pair of annotation sets once and keeps one value per
 * overlapping unit pair that qualifies. thirdBootstrap draws nIntersections of those values per
 * iteration and bins 1 minus their sum over the expected value. bootstrap runs both steps in that
 * order, then derives and prints the minimum, maximum, confidence bounds and qPobability.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bootstraps a KrippendorffUAlpha2015 alpha from the values of overlapping unit pairs taken from
 * different annotation sets. It uses 40000 iterations by default.
 */
public class BootstrappingU {

	/**
	 * Category value that recursiveFillValues treats as uncategorized when deciding whether a pair
	 * contributes.
	 */
	public static String NA = "NA.";

	private KrippendorffUAlpha2015 alpha;
	/**
	 * Count of contributing pairs from fillValues; each iteration draws this many values.
	 */
	private int nIntersections;
	private ArrayList<Double> values;
	/**
	 * Sum of the rounded union lengths of contributing pairs.
	 */
	private double total;

	public static final int DEFAULT_XITERATIONS = 40000;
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

	private double[] frArray;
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

	public int getNintersections() {
		return nIntersections;
	}

	public Map<Double, Double> getBootstrapDatas() {
		return bootstrapDatas;
	}

	public BootstrappingU(KrippendorffUAlpha2015 alpha, ICorpus corpus) {
		this(alpha, corpus, DEFAULT_XITERATIONS, DEFAULT_PLEVEL, DEFAULT_ALPHAMIN);
	}

	public BootstrappingU(KrippendorffUAlpha2015 alpha, ICorpus corpus, int xIterations, double pLevel, double alphaMin) {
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
	 * fillValues must run first because it resets and refills the pair values, count and total
	 * used below and by thirdBootstrap.
	 */
	public void bootstrap() throws MeasureException {

		fillValues();

		
		double s = 0;
		for (int i = 0; i < values.size(); i++) {
			s += values.get(i);
		}
		// s is the sum of all pair values over total, printed as 1 - s before resampling.
		s = s / total;
		
		System.out.println("HHHHHHHHHHH   1-total="+(1 - s));
		thirdBootstrap();

		maxAlpha = calculateMaximum();
		minAlpha = calculateMinimum();
		minimumConfidenceInterval = calculateAlphaSmallest();
		maximumConfidenceInterval = calculateAlphaLargest();
		qPobability = calculateQProbability();

		verbose("Min:" + minAlpha);
		verbose("Max:" + maxAlpha);
		verbose("Proba Q = " + qPobability);
		verbose("Confidence interval(" + (100 * (1 - pLevel)) + "%): " + minimumConfidenceInterval + " < " + maximumConfidenceInterval);

		pas = 500;
	}

	public int getPas() {
		return pas;
	}

	protected void thirdBootstrap() {

		bootstrapArray = new int[20000];
		double moy = 0;
		System.out.println("nInter="+nIntersections+" total="+total+" size="+values.size());
		for (int i = 0; i < getxIterations(); i++) {
			double a = 0;
			
			// Draws nIntersections values with replacement; 1 minus their sum over the alpha's
			// expected value is one sample.
			for (int j = 0; j < nIntersections; j++) {
				int n = (int) (Math.random() * values.size());
				a += values.get(n);
			}
			a = 1 - a / alpha.getExpected();
			moy += a;
			
			// Bin index is round((a + 1) * 10000); with 20000 bins, a = 1 would land at 20000 and
			// is clamped to 19999, and values below -1 go to bin 0.
			int arrayIndex=(int)Math.round((a+1.0)*10000.0);
			if(arrayIndex>=bootstrapArray.length)
				arrayIndex=bootstrapArray.length-1;
			if(arrayIndex<0)
				arrayIndex=0;
			bootstrapArray[arrayIndex]++;
		}
		System.out.println( "moy=" + (moy / xIterations ));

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

	private static int roundFois10000(double d) {
		return (int) Math.round(d * 10000.0);
	}

	/**
	 * Reads frArray at index round(data * 10000), printing a message first when that index is past
	 * the array end.
	 */
	private double getFr(double data) {
		if (roundFois10000(data) >= frArray.length)
			System.out.println("Probleme avec data=" + data + " round=" + roundFois10000(data));
		return frArray[roundFois10000(data)];
	}

	public double calculateAlphaSmallest() {
		double limit = getpLevel() / 2;
		int alphaI = 0;
		double sum = 0;
		while (sum < limit && alphaI < bootstrapArray.length) {
			if (bootstrapArray[alphaI] > 0)
				sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
			alphaI++;
		}
		// alphaI is one past the bin where the running share reached the limit, so subtracting
		// 10001 returns that bin's alpha.
		return (alphaI-10001.0) / 10000.0;
	}


	public double calculateAlphaLargest() {
		double limit = getpLevel() / 2;
		int alphaI = bootstrapArray.length - 1;
		double sum = 0;
		while (sum < limit && alphaI >= 0) {
			if (bootstrapArray[alphaI] > 0)
				sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
			alphaI--;
		}
		// alphaI stops one below the crossing bin, so 9999 adds that step back; e.g. ending at
		// 17999 means bin 18000, alpha 0.8.
		return (alphaI-9999.0) / 10000.0;
	}

	public double calculateMinimum() throws MeasureException {
		for (int i = 0; i < bootstrapArray.length; i++) {
			if (bootstrapArray[i] > 0) {
				// The lowest filled bin gives the minimum; an empty histogram, as with no
				// iterations, throws instead.
				return (i - 10000.0) / 10000.0;
			}
		}
		throw new MeasureException("Can't calculate minimum");
	}

	public double calculateMaximum() throws MeasureException {
		for (int i = bootstrapArray.length - 1; i >= 0; i--) {
			if (bootstrapArray[i] > 0) {
				double cal  = ((double)i-1.0);
				return (i - 10000.0)/ 10000.0;
			}
		}
		throw new MeasureException("Can't calculate maximum");
	}

	public double calculateQProbability() throws MeasureException {
		int percent = 0;
		// alphaMin 0.8 gives bin 18000; samples in bins above it are counted, and the result is
		// the share of samples left over.
		int alphaFix = (int) (alphaMin * 10000.0 + 10000);
		for (int i = bootstrapArray.length - 1; i > alphaFix; i--) {
			percent += bootstrapArray[i];
		}
		return 1 - (double) percent / (double) getxIterations();
	}
	/**
	 * Resetting count, total and values keeps repeated bootstrap calls from piling up pairs; the
	 * pair walk then starts at the first annotation set.
	 */
	protected void fillValues() {

		nIntersections = 0;
		total = 0.0;
		values = new ArrayList<Double>();

		recursiveFillValues(new ArrayList<IAnnotationSet<IUnit>>(alpha.getContinuum().values()), 0);
	}

	/**
	 * Pairs each unit of set with every unit of each later set, so each pair of sets is visited
	 * once and a unit is never paired with one from its own set.
	 */
	protected void recursiveFillValues(List<IAnnotationSet<IUnit>> annotations, int set) {
		System.out.println("recursive");
		for (IUnit g : annotations.get(set).getAnnotations()) {
			for (int i = set + 1; i < annotations.size(); i++) {
				for (IUnit h : annotations.get(i).getAnnotations()) {
					// Only pairs with positive overlap count; touching units, where one ends where
					// the other starts, give 0 and are skipped.
					if (intersectSize(g, h) > 0) {
						double value = 0;
						int length = (int)Math.round(unionSize(g, h));

						String gc = g.getCategory();
						String hc = h.getCategory();
						boolean hasContributed = false;
						// Both categorized: value is union minus intersection times (1 - metric);
						// e.g. g [0, 10] and h [5, 15] give union 15 and intersection 5, so 10
						// when the metric is 0 and 15 when it is 1.
						if (!gc.equals(NA) && !hc.equals(NA)) {
							hasContributed = true;

							value = unionSize(g, h)-intersectSize(g,h)*(1.0-alpha.getMetric().getMetric(gc, hc));
						}

						// A categorized unit against an NA. unit counts only when it lies fully
						// inside it, with its own length as value; two NA. units never contribute.
						if (!gc.equals(NA) && hc.equals(NA)) {
							if (isFirstContainedBySecond(g, h)) {
								hasContributed = true;
								value = g.getEndIndex() - g.getStartIndex();
							}
						}

						if (!hc.equals(NA) && gc.equals(NA)) {
							if (isFirstContainedBySecond(h, g)) {
								hasContributed = true;
								value = h.getEndIndex() - h.getStartIndex();
							}
						}
						// Each contributing pair adds its value to the list and its rounded union
						// length to total.
						if (hasContributed) {
							nIntersections++;
							total += length;
							values.add(value);
						}
					}
				}
			}
		}
		// Recurses until set reaches size - 2, so the last set only appears as the later side of a
		// pair; with a single set nothing is added.
		if (set < (annotations.size() - 2))
			recursiveFillValues(annotations, set + 1);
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


}
