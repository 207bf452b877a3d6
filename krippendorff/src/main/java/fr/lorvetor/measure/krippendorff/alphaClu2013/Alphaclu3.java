/*
 * Computes a c|u alpha agreement score for a corpus of annotated units. measure clones the corpus.
 * setCorpus rebuilds it from the continuum sets, sorts the categories and fills an observed
 * matrix. Each cell (c, k) of that matrix accumulates the overlap lengths between units of
 * category c and units of category k by different annotators, each divided by the annotator count
 * minus one. measure then compares metric-weighted observed cells against an expected value built
 * from row totals, and returns one minus their ratio. Matrices, category list and counters are
 * instance state, so each measure call overwrites the previous results.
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
import java.util.List;
import java.util.Map;

public class Alphaclu3 extends AlphaluBase implements IMeasure, Bootstrappable {

	public Alphaclu3() {
	}

	public Alphaclu3(Metric2013 metric) {
		super(metric);
	}

	/**
	 * Only category pairs with c not after k are visited, diagonal included, hence the factor 2 on
	 * the sums; with categories A and B the pairs read are (A,A), (A,B) and (B,B).
	 * getCluDeDenominator reads observedMatrix, so setCorpus must have run first. With no
	 * overlapping units the observed total is 0, so cluDo is 0/0 and the result is NaN.
	 */
	@Override
	public double measure(ICorpus corpus) throws MeasureException {
		// time first holds the start timestamp, then is replaced by the elapsed milliseconds.
		time = new Date().getTime();
		setCorpus(corpus.clone());
		total = 0.0d;
		cluDe = 0.0d;
		cluDo = 0.0d;

		double observed = 0.0d;
		double cluDeNumerator = 0.0d;
		double cluDeDenominator = getCluDeDenominator(continuums);

		for (int i = 0; i < categories.size(); i++) {
			String c = categories.get(i);

			for (int j = i; j < categories.size(); j++) {
				String k = categories.get(j);
				double metricTotal = getMetric(c, k);

				observed += metricTotal * observedMatrix.getValue(c, k);
				cluDeNumerator += (2d * (getObservedTotalLine(c) * getObservedTotalLine(k)) * metricTotal);
			}
		}
		cluDe = cluDeNumerator / cluDeDenominator;
		cluDo = 2.0d * observed / getObservedTotal();

		total = (1.0d - (cluDo / cluDe));
		time = new Date().getTime() - time;

		return total;
	}

	/**
	 * Authors and categories are read from the given corpus, but the units that are counted and
	 * compared come from the rebuilt corpus c, which holds the continuum sets. Sorting the
	 * categories fixes which cell of each pair measure reads. recursiveObserved must run before
	 * recursiveExpected, because the expected cells use observed row totals.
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
		countsOfObservedMatrix = new MatrixNumeric(categories, false, 0.0d);

		// nbrUnits counts every unit of every author, NA units included.
		ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());
		nbrUnits = 0;
		for (IAnnotationSet<IUnit> set : annotations) {
			nbrUnits += set.getAnnotations().size();
		}

		numberOfIntersections = 0;
		recursiveObserved(annotations);
		recursiveExpected(continuums);
	}

	/**
	 * Visits each ordered pair of distinct annotators, so an overlap is added on one pass to (cat
	 * g, cat h) and on the reverse pass to (cat h, cat g). Example: with three annotators, an
	 * overlap of 4 positions adds 4 / 2 = 2 to the cell. NA units never contribute.
	 */
	protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
		resetForBootstrapping();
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
								double valueForBootStrapping = intersect / (getNbrAnnotators() - 1);
								v += valueForBootStrapping;
								incrementCell(g.getCategory(), h.getCategory());
								// each unordered pair of annotators is recorded once for bootstrapping
								if (g.getAuthor().compareTo(h.getAuthor()) > 0) {
									numberOfIntersections++;
									// The stored value is weighted by the metric and doubled,
									// matching the factor 2 in measure's observed sum.
									valueForBootStrapping = 2.0d * valueForBootStrapping * getMetric(g.getCategory(), h.getCategory());
									eFunctionValues.add(valueForBootStrapping);
								}
								observedMatrix.setValue(g.getCategory(), h.getCategory(), v);
							}
						}
					}
				}
			}
		}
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
	 * Diagonal cells use getObservedNumeratorCEqualK and off-diagonal cells use the product of the
	 * two observed row totals; both are divided by the same epsilon denominator.
	 */
	protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {
		double m = getNbrAnnotators();
		double epsilonDemoninator = getEpsilonDenominator(annotations);
		for (String col : categories) {
			double totalCol = observedMatrix.getTotalLine(col);
			for (String row : categories) {
				double cell;
				if (col.equals(row)) {
					cell = getObservedNumeratorCEqualK(annotations, col) / epsilonDemoninator;
				} else {
					double numerator = totalCol * observedMatrix.getTotalLine(row);
					cell = numerator / epsilonDemoninator;
				}
				expectedMatrix.setValue(col, row, cell);
			}
		}
	}

	/**
	 * For every unit of the category, sums its overlaps with the non-NA units of each other
	 * annotator separately, whatever their category, and squares each per-annotator sum. The total
	 * of these squares, divided by (m - 1), is subtracted from the squared column total.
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

					double sum = 0.d;
					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA)) {
							continue;
						}

						double intersect = intersectSize(g, h);
						if (intersect <= 0d) {
							continue;
						}
						sum += intersect;
					}

					result += Math.pow(sum, 2d);
				}
			}
		}
		double lc = observedMatrix.getTotalColunm(category);
		double m = getNbrAnnotators();
		return Math.pow(lc, 2d) - result / (m - 1.0d);
	}

	/**
	 * Builds the same squared per-annotator overlap sums over every non-NA unit and returns the
	 * squared observed total minus their sum over (m - 1). It reads observedMatrix, so it needs
	 * recursiveObserved to have run.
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

					double sum = 0.d;
					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA)) {
							continue;
						}

						double intersect = intersectSize(g, h);
						if (intersect <= 0d) {
							continue;
						}
						sum += intersect;
					}

					result += Math.pow(sum, 2d);
				}
			}
		}
		double obsT = Math.pow(getObservedTotal(), 2.0d);
		return obsT - result / (getNbrAnnotators() - 1);
	}

	/**
	 * Uses the same overlap sums, but returns l minus their sum over l times (m - 1). Example: l =
	 * 10, m = 2 and a sum of squares of 20 give 10 - 20 / 10 = 8.
	 */
	protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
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

					double sum = 0.d;
					for (IUnit h : setJ.getAnnotations()) {
						if (h.getCategory().equals(NA)) {
							continue;
						}

						double intersect = intersectSize(g, h);
						if (intersect <= 0d) {
							continue;
						}
						sum += intersect;
					}

					result += Math.pow(sum, 2d);
				}
			}
		}
		double l = observedMatrix.getTotal();
		double m = getNbrAnnotators();
		return l - result / (l * (m - 1.0d));
	}

	public boolean checkCorpus(ICorpus corpus) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Gives a fresh instance bound to another metric; it holds no corpus state until measure is
	 * called.
	 */
	@Override
	public AlphaluBase newOne(Metric2013 metric) {
		return new Alphaclu3(metric);
	}

	@Override
	public String getName() {
		return "c|u α";
	}

	/**
	 * Observed total as a percentage of getTotalLength; a total of 30 over a length of 120 gives
	 * 25.0.
	 */
	public double getCovering() {
		return getObservedTotal() / getTotalLength() * 100.0d;
	}
}
