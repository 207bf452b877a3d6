/*
 * Computes one agreement value for all categories together. measure clones the corpus, and
 * setCorpus rebuilds the units from the base continuum, fills the observed matrix from overlaps
 * between units of different annotators, then derives the expected matrix from it. NA units are
 * not skipped here. The result compares a metric-weighted observed disagreement with one built
 * from the observed row totals.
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
import java.util.List;
import java.util.Map;

public class Alphalu extends AlphaluBase implements IMeasure {

	public Alphalu() {
	}

	public String getName() {
		return "|u \u03b1";
	}

	public Alphalu(Metric2013 metric) {
		super(metric);
	}

	public double measure(ICorpus corpus) throws MeasureException {
		// The elapsed wall-clock milliseconds are left in time.
		time = new java.util.Date().getTime();
		setCorpus(corpus.clone());
		total = 0;
		cluDe = 0;
		cluDo = 0;

		double observed = 0, cluDeNumerator = 0;
        // Equals the observed total times getEpsilonDenominator's value: a total of 10, a
        // squared-overlap sum of 40 and three annotators give 100 − 40/2 = 80 here and 10 − 40/20
        // = 8 there.
        double cluDeDenominator = getCluDeDenominator(this.continuums);

		double yannObserved = 0, yannExpected = 0;
		// Only cells with j ≥ i are visited, in sorted category order; the factor 2 on both sums
		// stands for the mirrored cells (k, c), which recursiveObserved fills with the same
		// values.
		for (int i = 0; i < this.categories.size(); i++) {
			String c = categories.get(i);
			for (int j = i; j < this.categories.size(); j++) {
				String k = categories.get(j);

				double metricTotal = getMetric(c, k);

				// Pairs with zero metric weight would add nothing, so they are skipped.
				if (metricTotal != 0) {
					observed += metricTotal * observedMatrix.getValue(c, k);

					yannObserved += metricTotal * observedMatrix.getValue(c, k);

					cluDeNumerator += 2 * (getObservedTotalLine(c) * getObservedTotalLine(k) * metricTotal);
					yannExpected += metricTotal * expectedMatrix.getValue(c, k);
				}

			}
		}

		// A zero denominator or a zero observed total gives NaN or Infinity through double
		// division instead of an exception.
		cluDe = cluDeNumerator / cluDeDenominator;
		cluDo = (2 * observed) / getObservedTotal();

		total = 1 - (cluDo / cluDe);
		time = new java.util.Date().getTime() - time;
		
		return total;
	}

	/**
	 * build the continuum and the matrices
	 */
	private void setCorpus(ICorpus corpus) {
		this.continumSize = corpus.getTextSize();
		this.continuums = this.buildContinuum(corpus);

		ICorpus c = new CorpusImpl(corpus.getTextSize(), corpus.getCorpusType());
		for (IAnnotationSet<IUnit> ann : this.continuums.values()) {
			c.getUnitSet().addAnnotationsFrom(ann);
		}

		this.authors = new ArrayList<String>(c.getUnitSet().getAnnotationSetByAuthor().keySet());
		this.categories = new ArrayList<String>(c.getUnitSet().getAnnotationSetByCategory().keySet());
		// Sorting fixes the pair order that the loop in measure walks.
		Collections.sort(this.categories);

		this.observedMatrix = new MatrixNumeric(c.getUnitSet().getAnnotationSetByCategory().keySet(), false, 0d);
		this.expectedMatrix = new MatrixNumeric(c.getUnitSet().getAnnotationSetByCategory().keySet(), false, 0d);

		ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());

		this.nbrUnits = 0;
		for (IAnnotationSet<IUnit> set : annotations)
			nbrUnits += set.getAnnotations().size();

		this.numberOfIntersections = 0;
		// Observed must be filled first, because recursiveExpected and the denominators read its
		// totals.
		recursiveObserved(annotations);
		recursiveExpected(continuums);

	}

	protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {

		// Every ordered pair of distinct annotators and every unit, NA included, is visited, so an
		// overlap of g and h lands once in (cat g, cat h) and once in (cat h, cat g), each time
		// divided by m − 1.
		for (IAnnotationSet<IUnit> setAuthor : annotations) { // iteration over annotators
			for (IAnnotationSet<IUnit> otherAuthor : annotations) { // iteration over annotators
				if (setAuthor == otherAuthor)
					continue;
				for (IUnit g : setAuthor.getAnnotations()) { // iteration over annotations

					for (IUnit h : otherAuthor.getAnnotations()) { // iteration over annotations
						double intersect = intersectSize(g, h);
						if (intersect > 0)
						{
							double v = this.observedMatrix.getValue(g.getCategory(), h.getCategory());
							v += intersect / (getNbrAnnotators() - 1);
							this.observedMatrix.setValue(g.getCategory(), h.getCategory(), v);
							this.numberOfIntersections++;

						}
					}
				}
			}
		}

	}

	/**
	 * getting the observed matrix total on a line
	 */
	protected double getObservedTotalLine(String category) {
		return observedMatrix.getTotalLine(category);
	}

	protected double getObservedTotalColumn(String category) {
		return observedMatrix.getTotalColunm(category);
	}

	/**
	 * getting the observed matrix total
	 */
	protected double getObservedTotal() {
		return observedMatrix.getTotal();
	}

	/**
	 * Off-diagonal cells are the product of the two row totals over the epsilon denominator.
	 * Diagonal cells use getObservedNumeratorCEqualK, which removes squared overlaps from the
	 * squared column total.
	 */
	protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {

		double l = getObservedTotal();
		double m = getNbrAnnotators();

		double epsilonDemoninator = getEpsilonDenominator(annotations);

		for (String col : categories) {
			double totalCol = observedMatrix.getTotalLine(col); // col total
			for (String row : categories) {

				double cell;
				if (col.equals(row))
					cell = getObservedNumeratorCEqualK(annotations, col) / epsilonDemoninator;
				else {
					double numerator = totalCol * observedMatrix.getTotalLine(row);
					cell = numerator / epsilonDemoninator;
				}
				expectedMatrix.setValue(col, row, cell);

			}
		}
	}

	/**
	 * Sums the squared overlaps of this category's units with units of any category from other
	 * annotators.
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

	protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
		double result = 0;
		
		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				for (IAnnotationSet<IUnit> setJ : annotations.values()) {
					if (setI == setJ)
						continue;
					for (IUnit h : setJ.getAnnotations()) {
						double intersect = intersectSize(g, h);
						if (intersect <= 0)
							continue;
						result += Math.pow(intersect, 2);
					}
				}
			}
		}

		double obsT = getObservedTotal();
		return Math.pow(obsT,2) - (result / (getNbrAnnotators() - 1));
	}

	/**
	 * Returns l − Σoverlap²/(l·(m − 1)), which is getCluDeDenominator divided by l; an empty
	 * observed matrix gives l = 0 and a NaN result.
	 */
	protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
		double result = 0;
		for (IAnnotationSet<IUnit> setI : annotations.values()) {
			for (IUnit g : setI.getAnnotations()) {
				for (IAnnotationSet<IUnit> setJ : annotations.values()) {
					if (setI == setJ)
						continue;
					for (IUnit h : setJ.getAnnotations()) {
						double intersect = intersectSize(g, h);
						if (intersect <= 0)
							continue;
						result += Math.pow(intersect, 2);
					}
				}
			}
		}
		double l = observedMatrix.getTotal();
		double m = getNbrAnnotators();

		return l - (result / (l * (m - 1)));
	}

	public boolean checkCorpus(ICorpus corpus) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns a new instance built with the given metric.
	 */
	@Override
	public AlphaluBase newOne(Metric2013 metric) {
		return new Alphalu(metric);
	}

}
