/*
 * Computes a unitizing alpha. Each author's units are padded into a full continuum, overlaps
 * between units of different authors fill an observed coincidence matrix, and an expected matrix
 * is derived from that matrix's totals and from sums of overlaps. measure drives the whole run: it
 * rebuilds all state from a clone of the corpus through setCorpus, weights both matrices with the
 * metric to get cluDo and cluDe, and returns 1 − cluDo/cluDe. Expected values depend on the
 * observed totals, so the observed matrix must be complete before recursiveExpected runs. Results
 * stay in the inherited fields for the report and bootstrap getters.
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

public class AlphaluNew extends AlphaluBase implements IMeasure {

    public AlphaluNew() {
    }

    @Override
    public String getName() {
        // This string heads the first line of repport.
        return "NEW |u \u03b1";
    }

    public AlphaluNew(Metric2013 metric) {
        super(metric);
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        // Start timestamp in milliseconds; it is turned into an elapsed time once the measurement
        // ends.
        this.time = new Date().getTime();

        // Authors, categories, continuums and both matrices are rebuilt here, so nothing from an
        // earlier run carries over.
        this.setCorpus(corpus.clone());
        total = 0;
        cluDe = 0;
        cluDo = 0;

        double observed = 0;
        double cluDeNumerator = 0.0;
        double cluDeDenominator = getCluDeDenominator(continuums);

        double yannObserved = 0;
        double yannExpected = 0;

        // j starts at i, so each unordered category pair is visited once; with sorted categories
        // only the (c, k) cell where c does not sort after k is read, and pairs with a zero metric
        // add nothing.
        for (int i = 0; i < categories.size(); i++) {
            String c = categories.get(i);
            for (int j = i; j < categories.size(); j++) {
                String k = categories.get(j);
                double metricTotal = this.getMetric(c, k);
                if (metricTotal != 0) {
                    observed += metricTotal * observedMatrix.getValue(c, k);
                    yannObserved += metricTotal * observedMatrix.getValue(c, k);
                    yannExpected += metricTotal * expectedMatrix.getValue(c, k);
                    cluDeNumerator += 2.0 * getObservedTotalLine(c) * getObservedTotalLine(k) * metricTotal;
                }
            }
        }

        cluDe = cluDeNumerator / cluDeDenominator;
        cluDo = observed * 2.0 / getObservedTotal();
        cluDe = yannExpected / this.getObservedTotal();
        // Both disagreements are divided by the observed total; with total 20, a weighted observed
        // sum of 4 and a weighted expected sum of 10, cluDo = 0.2 and cluDe = 0.5, so alpha = 1 −
        // 0.2/0.5 = 0.6, and a zero cluDe yields an infinite or NaN alpha.
        cluDo = yannObserved / this.getObservedTotal();

        //Krippendorf
        total = 1 - (cluDo / cluDe);

        // Now the elapsed time in milliseconds, as repport expects.
        time = new Date().getTime() - time;
        return total;
    }

    private void setCorpus(ICorpus corpus) {
        continumSize = corpus.getTextSize();

        continuums = buildContinuum(corpus);
        // All continuum units, NA fillers included, go into one corpus, so the by-author and
        // by-category views treat NA as an ordinary category.
        ICorpus c = new CorpusImpl(corpus.getTextSize(), corpus.getCorpusType());
        for (IAnnotationSet<IUnit> ann : continuums.values()) {
            c.getUnitSet().addAnnotationsFrom(ann);
        }

        authors = new ArrayList<String>(c.getUnitSet().getAnnotationSetByAuthor().keySet());

        categories = new ArrayList<String>(c.getUnitSet().getAnnotationSetByCategory().keySet());
        // Sorted for the pair loop in measure; the matrices take their keys from the unsorted key
        // set.
        Collections.sort(categories);

        observedMatrix = new MatrixNumeric<String>(c.getUnitSet().getAnnotationSetByCategory().keySet(), false, 0.0);
        expectedMatrix = new MatrixNumeric<String>(c.getUnitSet().getAnnotationSetByCategory().keySet(), false, 0.0);

        ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());
        // The filler NA units are counted too.
        nbrUnits = 0;
        for (IAnnotationSet<IUnit> set : annotations) {
            nbrUnits += set.getAnnotations().size();
        }

        numberOfIntersections = 0;
        // Must run in this order, because recursiveExpected reads line and column totals of the
        // observed matrix.
        recursiveObserved(annotations);
        recursiveExpected(continuums);
    }

    /**
     * @param annotations
     */
    protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
        // for each paire of annotators
        for (IAnnotationSet<IUnit> setAuthor : annotations) {
            for (IAnnotationSet<IUnit> otherAuthor : annotations) {
                // Sets are compared by identity, so only an author's own set is skipped.
                if ((setAuthor == otherAuthor)) {
                    continue;
                }
                // find unit in intersection
                for (IUnit g : setAuthor.getAnnotations()) {
                    for (IUnit h : otherAuthor.getAnnotations()) {
                        //intersect pair of units
                        double intersect = intersectSize(g, h);
                        if (intersect > 0) {
                            //sum of intersection for annotator
                            double v = observedMatrix.getValue(g.getCategory(), h.getCategory());
                            // Every ordered author pair is visited, so an overlap between A and B
                            // is added once from each side; dividing by m − 1 gives, with 3
                            // authors and an overlap of 4, 2 added to (g, h) and 2 to (h, g).
                            v += intersect / (getNbrAnnotators() - 1);
                            observedMatrix.setValue(g.getCategory(), h.getCategory(), v);
                            // Counts ordered pairs, so each overlapping pair of units is counted
                            // twice.
                            numberOfIntersections++;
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

    protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {
        double m = getNbrAnnotators();
        double cell;
        // Computed once and shared as the divisor of every cell.
        double epsilonDemoninator = getEpsilonDenominator(annotations);

        for (String col : categories) {
            double totalCol = observedMatrix.getTotalLine(col);
            for (String row : categories) {
                if (col.equals(row)) {
                    cell = getObservedNumeratorCEqualK(annotations, col) / epsilonDemoninator;
                } else {
                    // Off the diagonal, the product of the two categories' line totals over the
                    // shared denominator.
                    double numerator = totalCol * observedMatrix.getTotalLine(row);
                    cell = numerator / epsilonDemoninator;
                }

                //table
                expectedMatrix.setValue(col, row, cell);
            }
        }
    }

    /**
     * for c==k
     */
    protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String category) {
        // Sums the overlaps between units of this category and any overlapping unit of another
        // author, whatever that unit's category is.
        double result = 0.0;
        //set sum
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                //only category
                if (!g.getCategory().equals(category)) {
                    continue;
                }
                
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    //other annotator
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        double intersect = intersectSize(g, h);
                        if (intersect <= 0) {
                            continue;
                        }
                        //NA or other category
                        if (category.equals(NA)) {
                            result += intersect;
                        } else {
                            result += Math.pow(intersect, 2);
                        }
                    }
                }
            }
        }
        //get final values
        double lc = observedMatrix.getTotalColunm(category);
        double m = getNbrAnnotators();
        // The squared column total minus the overlap sum per other annotator; lc = 10, result = 18
        // and m = 3 give 100 − 9 = 91.
        return Math.pow(lc, 2) - result / (m - 1);
    }

    /**
     * y.
     * temporary denoinator for cluDe
     */
    protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        // Adds each overlap between units of different authors, squared when both units are valued
        // and as a plain length when either one is NA.
        double result = 0.0;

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

                        if (!h.getCategory().equals(NA) && !g.getCategory().equals(NA)) { //both valued
                            result += Math.pow(intersect, 2);
                        } else {  //NA element
                            result += intersect;
                        }
                    }
                }
            }
        }
        double obsT = getObservedTotal();
        // With observed total 20, result 30 and 3 authors this gives 400 − 15 = 385.
        return Math.pow(obsT, 2) - result / (getNbrAnnotators() - 1);
    }

    /**
     * Get a temporary denominator for epsilon.
     */
    protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        // Adds overlaps between units of different authors, but here only h's category decides
        // between a squared and a plain length.
        double result = 0.0;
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

                        //for H != Na
                        if (h.getCategory().equals(NA)) {
                            result += intersect;
                        } else {
                            result += Math.pow(intersect, 2);
                        }
                    }
                }
            }
        }
        double l = observedMatrix.getTotal();
        double m = getNbrAnnotators();
        // l = 20, result = 40 and m = 3 give 20 − 40/(20 × 2) = 19; with a single author both l
        // and result are zero, so this gives NaN.
        return l - result / (l * (m - 1));
    }

    public boolean checkCorpus(ICorpus corpus) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AlphaluBase newOne(Metric2013 metric) {
        return new AlphaluNew(metric);
    }

}
