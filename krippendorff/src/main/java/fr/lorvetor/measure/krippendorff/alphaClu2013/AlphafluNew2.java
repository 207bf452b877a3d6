/*
 * Computes a variant of the same two-class agreement coefficient that weights cells by getMetric
 * and reads both the observed and the expected disagreement from the matrices. setCorpus builds
 * the continuums, fills the symmetric NA/VALUED observed matrix and then the expected matrix. Here
 * the expected diagonal and the epsilon denominator come from unit sizes instead of squared
 * overlaps. While filling the observed matrix, it also appends one metric-weighted value per
 * overlapping unit pair to eFunctionValues. measure sums the weighted cells over the category
 * pairs and returns 1 minus observed over expected.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlphafluNew2 extends AlphaluBase implements IMeasure {

    public AlphafluNew2() {
    }

    public AlphafluNew2(Metric2013 metric) {
        super(metric);
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        // time holds the start timestamp until it is replaced by the elapsed milliseconds further
        // down.
        time = new java.util.Date().getTime();
        setCorpus(corpus.clone());
        total = 0;
        cluDe = 0;
        cluDo = 0;
        double observed = 0;
        double cluDeNumerator = 0;
        // Feeds only the first cluDe assignment, not the returned value.
        double cluDeDenominator = getCluDeDenominator(continuums);
        double yannObserved = 0;
        double yannExpected = 0;

        // Because j starts at i, each unordered category pair is visited once with the diagonal
        // included. Since the observed matrix is symmetric, the orientation of off-diagonal cells
        // does not matter.
        for (int i = 0; i < categories.size(); i++) {
            String c = categories.get(i);
            for (int j = i; j < categories.size(); j++) {
                
                String k = categories.get(j);
                double metricTotal = getMetric(c, k);
                // Pairs with a metric of 0 would add nothing, so they are skipped.
                if (metricTotal != 0) {
                    // getValue is called with raw category names, while the matrices are keyed by
                    // NA and VALUED, so the categories must already be normalised to those names.
                    observed += metricTotal * observedMatrix.getValue(c, k);
                    yannObserved += metricTotal * observedMatrix.getValue(c, k);
                    yannExpected += metricTotal * expectedMatrix.getValue(c, k);
                    cluDeNumerator += 2 * this.getObservedTotalLine(c) * this.getObservedTotalLine(k) * metricTotal;
                }
            }
        }    
        cluDe = cluDeNumerator / cluDeDenominator;
        cluDo = 2 * observed / getObservedTotal();
        // the values from the expected/observed matrices override the ones above
        cluDe = 2 * yannExpected / getObservedTotal();
        cluDo = 2 * yannObserved / getObservedTotal();
        // cluDo and cluDe share the factor 2/observed total, so the result equals 1 −
        // yannObserved/yannExpected. For example, 4 and 8 give 0.5.
        total = 1 - (cluDo / cluDe);

        time = new java.util.Date().getTime() - time;
        return total;
    }

    @Override
    public AlphaluBase newOne(Metric2013 metric) {
        return new AlphafluNew2(metric);
    }

    private void setCorpus(ICorpus corpus) {
        continumSize = corpus.getTextSize();
        continuums = buildContinuum(corpus);
        ICorpus c = new CorpusImpl(corpus.getTextSize(), corpus.getCorpusType());
        for (IAnnotationSet<IUnit> ann : continuums.values()) {
            c.getUnitSet().addAnnotationsFrom(ann);
        }
        List<String> cats = Arrays.asList(NA, VALUED);
        authors = new ArrayList<String>(c.getUnitSet().getAnnotationSetByAuthor().keySet());
        categories = new ArrayList<String>(c.getUnitSet().getAnnotationSetByCategory().keySet());
        Collections.sort(categories);
        observedMatrix = new MatrixNumeric(cats, false, 0.0);
        expectedMatrix = new MatrixNumeric(cats, false, 0.0);
        // Sized by the raw categories and zero-filled. Nothing in this class fills it.
        countsOfObservedMatrix = new MatrixNumeric(categories, false, 0.0);
        ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());
        nbrUnits = 0;
        for (IAnnotationSet<IUnit> set : annotations) {
            nbrUnits += set.getAnnotations().size();
        }
        numberOfIntersections = 0;
        recursiveObserved(annotations);
        recursiveExpected(continuums);
        

    }

    private String realCategory(IUnit u) {
        return realCategory(u.getCategory());
    }

    // every category other than NA counts as VALUED
    private String realCategory(String c) {
        if (c.equals(NA)) {
            return NA;
        }
        return VALUED;
    }

    @Override
    protected void normalizeUnit(IUnit unit) {
        if (!(unit.getCategory().equals(NA) || unit.getCategory().equals(VALUED))) {
            unit.setCategory(Alphaflu.VALUED);
        }
    }

    /**
     * Fills the matrix exactly as in Alphaflu, with both directions of every overlap. Counting and
     * bootstrapping values are added for only one direction.
     */
    protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {

        for (IAnnotationSet<IUnit> setAuthor : annotations) {
            for (IAnnotationSet<IUnit> otherAuthor : annotations) {
                if (setAuthor != otherAuthor) {
                    for (IUnit g : setAuthor.getAnnotations()) {
                        for (IUnit h : otherAuthor.getAnnotations()) {
                            double intersect = intersectSize(g, h);
                            if (intersect > 0) {
                                double v = observedMatrix.getValue(realCategory(g), realCategory(h));
                                double value = intersect / (getNbrAnnotators() - 1);
                                v += value;
                                observedMatrix.setValue(realCategory(g), realCategory(h), v);
                                // each unordered pair of authors is counted only once
                                if (g.getAuthor().compareTo(h.getAuthor()) > 0) {
                                    // Counted once per overlapping unit pair, unlike Alphaflu,
                                    // which counts both directions.
                                    numberOfIntersections += 1;
                                    // The factor 2 stands for the skipped reverse direction. For
                                    // example, with m=2 and an overlap of 5, value is 5 and 10 ×
                                    // the metric of the two raw categories is appended.
                                    double valueForBootStrapping = 2 * value * getMetric(g.getCategory(), h.getCategory());
                                    eFunctionValues.add(valueForBootStrapping);
                                }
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
     * Same layout as in Alphaflu. The difference comes only from the size-based helpers it calls.
     */
    protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {

        double m = getNbrAnnotators();
        double total = getObservedTotal();
        double epsilonDemoninator = getEpsilonDenominator(annotations);
        double totalCol;
        double cell;
        for (String col : categories) {
            totalCol = observedMatrix.getTotalLine(realCategory(col));
            for (String row : categories) {
                if (col.equals(row)) {
                    cell = getObservedNumeratorCEqualK(annotations, realCategory(col)) / epsilonDemoninator;
                } else {
                    double numerator = totalCol * observedMatrix.getTotalLine(realCategory(row));
                    cell = numerator / epsilonDemoninator;
                }
                expectedMatrix.setValue(realCategory(col), realCategory(row), cell);
            }
        }
    }

    /**
     * NA units add their size and other units add their size squared. The result is lc² minus that
     * sum, with no division by m−1. For example, a VALUED column total of 8 with two VALUED units
     * of size 4 gives 64 − 32 = 32.
     */
    protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String category) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (!g.getCategory().equals(category)) {
                    continue;
                }
                if (category.equals(NA)) {
                    result += unitSize(g);
                } else {
                    result += Math.pow(unitSize(g), 2);
                }
            }
        }
        double lc = observedMatrix.getTotalColunm(category);
        return Math.pow(lc, 2) - result;
    }

    /**
     * Same computation as in Alphaflu: squared overlaps, counted from both sides, divided by m−1
     * and subtracted from the squared observed total.
     */
    protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        double intersect = intersectSize(g, h);
                        if (intersect <= 0) {
                            continue;
                        }
                        result += Math.pow(intersect, 2);
                    }
                }
            }
        }
        double obsT = getObservedTotal();
        return Math.pow(obsT, 2) - (result / (getNbrAnnotators() - 1));
    }

    /**
     * Uses the same size rule as getObservedNumeratorCEqualK over every unit. For example, l=8
     * with one NA unit of 4 and one VALUED unit of 4 gives Σ=4+16=20 and 8−20/8=5.5. If l is 0,
     * the result is NaN.
     */
    protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (g.getCategory().equals(NA)) {
                    result += unitSize(g);
                } else {
                    result += Math.pow(unitSize(g), 2);
                }
            }
        }
        double l = observedMatrix.getTotal();
        return l - (result / l);
    }

    @Override
    public String getName() {
        return "new-2 φ|u α";
    }
	
	/**
	 * Always throws UnsupportedOperationException.
	 */
	public boolean checkCorpus(ICorpus corpus) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
