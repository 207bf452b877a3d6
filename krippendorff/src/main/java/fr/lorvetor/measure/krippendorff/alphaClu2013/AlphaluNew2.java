/*
 * Computes an alpha agreement score over annotated spans. setCorpus turns a clone of the corpus
 * into continuums, fills an observed coincidence matrix over sorted categories, then fills an
 * expected matrix derived from the observed totals. measure() returns one minus the ratio of
 * metric-weighted observed to expected disagreement. setCorpus must run before the sums because
 * they read the categories and matrices it rebuilds, and the expected matrix must come after the
 * observed one. Matrices, totals and timing are inherited fields overwritten on each call.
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

public class AlphaluNew2 extends AlphaluBase implements IMeasure {

    public AlphaluNew2() {
    }

    @Override
    public String getName() {
        return "NEW-2 |u α";
    }

    public AlphaluNew2(Metric2013 metric) {
        super(metric);
    }

    @Override
    public double measure(ICorpus c) throws MeasureException {
        // Start time in milliseconds; by the end the field holds the elapsed time of this call.
        time = new Date().getTime();

        //On clone corpus pour ne pas avoir d'effet de bord
        setCorpus(c.clone());
        total = 0;

        cluDe = 0;
        cluDo = 0;
        double observed = 0d;
        double cluDeNumerator = 0d;
        // Computed after setCorpus, since it squares the observed total built there.
        double cluDeDenominator = getCluDeDenominator(continuums);


        double yannObserved=0d;
        double yannExpected=0d;


        // cDo and cDe
        for (int i = 0; i < categories.size(); i++) {
            String c1 = categories.get(i);
            // j starts at i, so only the diagonal and upper triangle are visited; both matrices
            // are symmetric, so doubling the sums below counts each off-diagonal pair in both
            // directions.
            for (int j = i; j < categories.size(); j++) {
                String k1 = categories.get(j);
                double metricTotal = getMetric(c1, k1);
                if (metricTotal != 0) {
                    observed += metricTotal * observedMatrix.getValue(c1, k1);
                    yannObserved += metricTotal * observedMatrix.getValue(c1, k1);
                    yannExpected += metricTotal * expectedMatrix.getValue(c1, k1);
                    cluDeNumerator += 2d * getObservedTotalLine(c1) * getObservedTotalLine(k1) * metricTotal;
                }
            }
        }

        cluDe = cluDeNumerator / cluDeDenominator;
        cluDo = observed * 2 / getObservedTotal();

        // Twice the weighted sums over the observed total; e.g. weighted sums 3 and 1.5 with total
        // 20 give De 0.3 and Do 0.15.
        cluDe = 2*yannExpected / getObservedTotal();
        cluDo = 2*yannObserved / getObservedTotal();

        // In that example the result is 1 - 0.15/0.3 = 0.5; no observed disagreement gives 1.
        total = 1d - (cluDo / cluDe);
        time = (new Date()).getTime() - time;

        return total;
    }

    private void setCorpus(ICorpus c) {
        continumSize = c.getTextSize();
        continuums = buildContinuum(c);

        // The continuum annotations are merged into a fresh corpus of the same size and type, so
        // authors and categories come from the continuums.
        ICorpus newC = new CorpusImpl(c.getTextSize(), c.getCorpusType());

        for (IAnnotationSet<IUnit> ann : continuums.values()) {
            newC.getUnitSet().addAnnotationsFrom(ann);
        }

        authors = new ArrayList<String>(newC.getUnitSet().getAnnotationSetByAuthor().keySet());
        categories = new ArrayList<String>(newC.getUnitSet().getAnnotationSetByCategory().keySet());
        Collections.sort(categories);

        observedMatrix = new MatrixNumeric<String>(newC.getUnitSet().getAnnotationSetByCategory().keySet(),
                false, 0d);

        expectedMatrix = new MatrixNumeric<String>(newC.getUnitSet().getAnnotationSetByCategory().keySet(),
                false, 0d);

        countsOfObservedMatrix = new MatrixNumeric<String>(categories, false, 0d);

        ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(
                newC.getUnitSet().getAnnotationSetByAuthor().values());

        nbrUnits = 0;
        for (IAnnotationSet<IUnit> set : annotations) {
            nbrUnits += set.getAnnotations().size();
        }

        numberOfIntersections = 0;
        // Order matters: recursiveExpected reads line and column totals of the filled observed
        // matrix.
        recursiveObserved(annotations);
        recursiveExpected(continuums);
    }

    /**
     * For every ordered pair of distinct author sets (compared by reference) and every pair of
     * their units with a positive overlap, adds the overlap divided by getNbrAnnotators() - 1 to
     * cell (category of g, category of h). Both orderings are visited, so each overlap reaches
     * (c,k) and (k,c). Example: with 3 annotators an overlap of 6 adds 3 to each.
     */
    protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
        // used for bootstrapping, must be reset manually
        resetForBootstrapping();
        for (IAnnotationSet<IUnit> setAuthor : annotations) {
            for (IAnnotationSet<IUnit> otherAuthor : annotations) {
                if (setAuthor != otherAuthor) {
                    for (IUnit g : setAuthor.getAnnotations()) {
                        for (IUnit h : otherAuthor.getAnnotations()) {
                            double intersect = intersectSize(g, h);
                            if (intersect > 0) {
                                double v = observedMatrix.getValue(g.getCategory(), h.getCategory());

                                double value = intersect / (getNbrAnnotators() - 1);

                                v += value;
                                observedMatrix.setValue(g.getCategory(), h.getCategory(), v);

                                // used for the calculation of <E> a the observed matrix is symetric
                                // unused for the calculation of the measure itself
                                if (g.getAuthor().compareTo(h.getAuthor()) > 0) {
                                    numberOfIntersections++;
                                    // Only the ordering whose author sorts higher records the
                                    // pair, so the value is doubled to cover both cells.
                                    double valueForBootStrapping = 2 * value
                                            * getMetric(g.getCategory(), h.getCategory());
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
     * Off-diagonal cells are the product of the two categories' line totals, diagonal cells use
     * getObservedNumeratorCEqualK, all over one epsilon denominator; e.g. totals 4 and 6 over 17.4
     * give about 1.38 in both (c,k) and (k,c).
     */
    protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {
        double m = getNbrAnnotators();

        double totalObserved_M = getObservedTotal();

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
     * Square of c's column total less, over continuum units of category c, each size (for NA) or
     * squared size; e.g. total 10 with units of sizes 3 and 4 gives 100 - 25 = 75.
     */
    protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String c) {

        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (!g.getCategory().equals(c)) {
                    continue;
                }
                if (c.equals(NA)) {
                    result += unitSize(g);
                } else {
                    result += Math.pow(unitSize(g), 2d);
                }
            }
        }

        double lc = observedMatrix.getTotalColunm(c);
        return Math.pow(lc, 2) - result;
    }

    /**
     * Squared observed total minus, over overlapping units of different continuum sets, the
     * overlap (if either unit is NA) or its square, with only that sum divided by
     * getNbrAnnotators() - 1. Each pair is met from both sets; e.g. total 10, one overlap of 2, 3
     * annotators: 100 - 8/2 = 96.
     */
    protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {

        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue; // ne compare pas un annotateur avec lui-même
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        double intersect = intersectSize(g, h);
                        if (!(intersect > 0)) {
                            continue; // ne pas passer sur les coïncidences vides
                        }
                        if (h.getCategory().equals(NA) || g.getCategory().equals(NA)) {
                            result += intersect;
                        } else {
                            result += Math.pow(intersect, 2);
                        }
                    }
                }
            }
        }
        double obsT = getObservedTotal();
        return Math.pow(obsT, 2) - result / (getNbrAnnotators() - 1);
    }

    /**
     * Observed total l minus the sum of sizes (NA) or squared sizes over all continuum units,
     * divided by l; e.g. l = 20 and units of 4 and 6 give 20 - 52/20 = 17.4.
     */
    protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {

        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (g.getCategory().equals(NA)) {
                    result += unitSize(g);
                } else {
                    result += Math.pow(unitSize(g), 2d);
                }
            }
        }
        double l = observedMatrix.getTotal();
        return l - result / (l);
    }

    public boolean checkCorpus(ICorpus c) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Fresh instance of this class with the given metric.
     */
    @Override
    public AlphaluBase newOne(Metric2013 metric) {
        return new AlphaluNew2(metric);
    }
}
