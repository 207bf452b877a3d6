/*
 * Bootstraps an AlphaluBase alpha from its observed coincidences matrix. buildFrArray lists one
 * metric value per coincidence, walking category pairs taken from the corpus annotation sets in
 * sorted order. thirdBootstrap sums numberOfIntersections scaled random draws per iteration and
 * files 1 minus the sum into a histogram over -1 to 1 and a map of filled bins. bootstrap runs
 * these steps in order and prints the lower and upper percentile bounds read from that histogram.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.model.ICorpus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootstrappingClu2013 {

	public static final int DEFAULT_XITERATIONS = 10000;
	public static final double DEFAULT_PLEVEL = .05;
	public static final double DEFAULT_ALPHAMIN = .8;

	private int xIterations;
	private double pLevel;
	private double alphaMin;

	private AlphaluBase alpha;
	private ICorpus corpus;
	private double[] frArray;
	private int[] bootstrapArray;
	/**
	 * Maps each filled bin's alpha, such as 0.8 for bin 18000, to its sample count; it is rebuilt
	 * by every thirdBootstrap call.
	 */
	private Map<Double, Integer> bootstrapDatas;

	public Metric2013 getMetric() {
		return alpha.getMetric();
	}

	public MatrixNumeric<String> getObservedMatrix() {
		return alpha.getObservedCoincidencesMatrix();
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

	public int getmIntersections() {
		return alpha.numberOfIntersections;
	}

	public Map<Double, Integer> getBootstrapDatas() {
		return bootstrapDatas;
	}

	public BootstrappingClu2013(AlphaluBase alpha, ICorpus corpus) {
		this(alpha, corpus, DEFAULT_XITERATIONS, DEFAULT_PLEVEL, DEFAULT_ALPHAMIN);
	}

	public BootstrappingClu2013(AlphaluBase alpha, ICorpus corpus, int xIterations, double pLevel, double alphaMin) {
		this.xIterations = xIterations;
		this.pLevel = pLevel;
		this.alphaMin = alphaMin;
		this.alpha = alpha;
		this.corpus = corpus;

	}

	protected void calculateMeasure() throws MeasureException {

	}

	/**
	 * Do the bootstrapping
	 * @throws MeasureException
	 */
	public void bootstrap() throws MeasureException {
		// Order matters: thirdBootstrap draws from frArray, and the percentile searches read the
		// histogram that thirdBootstrap fills. calculateMeasure runs first and has an empty body
		// here.
		calculateMeasure();
		buildFrArray();
		thirdBootstrap();

		double smallest = calculateAlphaSmallest();
		double largest = calculateAlphaLargest();
		System.out.println("Alpha smallest = " + smallest);
		System.out.println("Alpha largest = " + largest);
	}

	protected void thirdBootstrap() {
		bootstrapArray = new int[20001];
		for (int i = 0; i < getxIterations(); i++) {
			double sum = 0;
			// Each iteration draws numberOfIntersections entries with replacement, each scaled by
			// getFr.
			for (int j = 0; j < getmIntersections(); j++) {
				int pickupNumber = (int)(Math.random() * frArray.length);
				sum+=getFr(pickupNumber);
			}
			// distribution sur une double [-1..1] representée par un int [0..20000[
			double a = 1-sum;
			if(a<-1) {
				a=-1;
			}
			// The value is truncated toward zero before the offset. For example, a = 0.5 gives
			// (int)5000 + 10000 = 15000, and a = -1 gives bin 0.
			int arrayIndex = (int)(a*10000.0)+10000;
			bootstrapArray[arrayIndex]++;
		}
		bootstrapDatas=new HashMap<>();
		for (int i = 0; i < bootstrapArray.length; i++) {
			if (bootstrapArray[i] > 0) {
				double dataIndex=((i-10000.0)/10000.0);
				bootstrapDatas.put(dataIndex, bootstrapArray[i]);
			}
		}

	}

	/** Get the final distribution of fr**/
	private double getFr(int data) {
		// Scales a stored metric by numberOfIntersections times getCluDe, e.g. metric 1 with 4
		// intersections and getCluDe 2 gives 0.125.
		return (frArray[data]/(getmIntersections()*alpha.getCluDe()));
	}

	/**
	 * Create the distribution of f(r)
	 */
	private void buildFrArray() {
		// Sized from the observed matrix total; each cell with truncated count n fills the next n
		// slots with that cell's metric.
		frArray=new double[(int)getObservedMatrix().getTotal()];
		int index=0;
		List<String> categories=new ArrayList<String>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
		// Sorted so that the double loop below walks the categories in a fixed order
		Collections.sort(categories);
		for(String c:categories) {
			for(String k:categories) {
				double cell=getObservedMatrix().getValue(c, k);
				double metricsValue=getMetric().getMetric(c, k);
				int intersectCategories=(int) cell;
				for(int i=0;i<intersectCategories;i++){
					frArray[i+index] = metricsValue;
				}
				index+=intersectCategories;
			}
		}
		System.out.println(Arrays.toString (frArray));
	}

	/**
	 * Walks upward from bin 0, summing each bin's share of all iterations until it reaches limit,
	 * and returns the bin where it crossed, since alphaI ends one past it. Both bounds use this
	 * upward walk: pLevel 0.05 gives limits 0.025 and 0.975.
	 */
	private double calculateAlphaSmallLargeEst(double limit) {
		int alphaI = 0;
		double sum = 0;
		while (sum < limit) {
			if (bootstrapArray[alphaI] > 0)
				sum += (double) bootstrapArray[alphaI] / (double) getxIterations();
			alphaI++;
		}
		return (alphaI - 1 - 10000.0) / 10000.0;
	}

	private double calculateAlphaSmallest() {
		return calculateAlphaSmallLargeEst(getpLevel() / 2);
	}

	private double calculateAlphaLargest() {
		return calculateAlphaSmallLargeEst(1- getpLevel() / 2);
	}

}
