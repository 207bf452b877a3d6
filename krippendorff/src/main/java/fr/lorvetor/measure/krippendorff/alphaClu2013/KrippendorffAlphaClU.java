/*
 * Computes an agreement coefficient for segmented annotations. Each call clones the corpus and
 * collects overlap lengths between units of different authors into an observed category matrix. It
 * then pads each author's units with NA units into a gap-free continuum, and returns 1 minus the
 * ratio of observed to expected disagreement. setCorpus rebuilds every shared field (authors,
 * categories, matrices, continuums) and must run before the sums, which all read those fields.
 * Pair distances come from the Metric2013 given to the constructor. Results stay in fields, so the
 * getters report the most recent measure call.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal;
import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KrippendorffAlphaClU implements IMeasure {

    /**
     * Category-by-category sums of overlap lengths. Each overlapping pair of units from two
     * authors adds to both (g, h) and (h, g), so the matrix is symmetric.
     */
    private MatrixNumeric<String> observedMatrix;
    /**
     * Filled by recursiveExpected from observed line totals; measure itself does not read it.
     */
    private MatrixNumeric<String> expectedMatrix;
    private List<String> categories;
    private List<String> authors;
    private Metric2013 metric;
    /**
     * NA-padded unit sets keyed by author, read by both denominators and by the diagonal expected
     * cells.
     */
    private Map<String, IAnnotationSet<IUnit>> continuums;
    protected int continumSize;
    /**
     * The continuum runs from continuumBegin to continuumBegin plus the corpus text size.
     */
    protected int continuumBegin = 0;
    protected int numberOfIntersections = 0;
    public static String NA = "n-a";
    private double cluDo;
    private double cluDe;
    private double total;
    /**
     * Count of units summed over authors, taken before NA padding is added.
     */
    private int nbrUnits;

    /**
     * The empty lists only serve until setCorpus replaces them on the first measure call.
     */
    public KrippendorffAlphaClU(Metric2013 metric) {
        this.metric = metric;
        this.authors = new ArrayList<String>();
        this.categories = new ArrayList<String>();
    }

    /**
     * The nominal metric gives 0 for equal categories and 1 otherwise.
     */
    public KrippendorffAlphaClU() {
        this(new Metric2013Nominal());
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        // Rebuilding from a clone on every call means no matrix or count carries over from an
        // earlier call.
        setCorpus(corpus.clone());
        total = 0;
        cluDe = 0;
        cluDo = 0;

        double o = 0;
        double e = 0;
        // Computed before the loop, but it depends only on continuums and the observed total, both
        // already set by setCorpus.
        double cluDeDenominator = this.getCluDeDenominator(continuums);
        for (int i = 0; i < categories.size(); i++) {
            String c = categories.get(i);
            // j starts at i, so each unordered pair of categories is visited once, the diagonal
            // included. The factors of 2 below restore the other half of the symmetric
            // off-diagonal sum.
            for (int j = i; j < categories.size(); j++) {
                String k = categories.get(j);
                double metricTotal = this.getMetric(c, k);
                // A zero distance adds nothing, so this only spares the line-total lookups; under
                // the nominal metric it skips the whole diagonal.
                if (metricTotal != 0) {
                    o += metricTotal * this.observedMatrix.getValue(c, k);
                    e += this.getObservedTotalLine(c)
                            * this.getObservedTotalLine(k) * metricTotal;
                }
            }
        }

        this.cluDe = 2 * e / cluDeDenominator;
        this.cluDo = 2 * o / this.getObservedTotal();

        // Worked case with text size 10: author A has X [0,4) and author B has Y [2,6). The
        // overlap is 2, so observed X-Y and Y-X are 2 each and the total is 4; o = 2 gives cluDo =
        // 4/4 = 1. e = 2*2 = 4, and the denominator is 4^2 minus the two squared overlaps, 16 - 8
        // = 8, so cluDe is 1. The result is 1 - 1 = 0. If cluDe is 0, double division yields
        // infinity or NaN rather than an exception.
        this.total = 1 - (cluDo / cluDe);

        return this.total;
    }

    public MatrixNumeric<String> getObservedMatrix() {
        return this.observedMatrix;
    }

    public MatrixNumeric<String> getExpectedMatrix() {
        return this.expectedMatrix;
    }

    public double getMetric(String c, String k) {
        return metric.getMetric(c, k);
    }

    public Metric2013 getMetric() {
        return metric;
    }

    public double getTotal() {
        return total;
    }

    public double getCluDo() {
        return this.cluDo;
    }

    public double getCluDe() {
        return this.cluDe;
    }

    public int getNbrAnnotators() {
        return this.authors.size();
    }

    public int getNbrCategories() {
        return this.categories.size();
    }

    public int getNbrUnits() {
        return this.nbrUnits;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    /**
     * Categories are sorted so measure visits pairs in name order; authors keep the map's key
     * order.
     */
    private void setCorpus(ICorpus corpus) {
        this.authors = new ArrayList<String>(corpus.getUnitSet()
                .getAnnotationSetByAuthor().keySet());
        this.categories = new ArrayList<String>(corpus.getUnitSet()
                .getAnnotationSetByCategory().keySet());
        Collections.sort(this.categories);
                // Writes a trace line to standard output on every measure call.
                System.out.println("SetSorpus(KK)");
        this.observedMatrix = new MatrixNumeric<String>(corpus.getUnitSet()
                .getAnnotationSetByCategory().keySet(), 0.);

        this.expectedMatrix = new MatrixNumeric<String>(corpus.getUnitSet()
                .getAnnotationSetByCategory().keySet(), false, 0.);

        ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(
                corpus.getUnitSet().getAnnotationSetByAuthor().values());

        this.continuums = new HashMap<String, IAnnotationSet<IUnit>>();
        this.nbrUnits = 0;
          for (IAnnotationSet<IUnit> set : annotations) {
            nbrUnits += set.getAnnotations().size();
        }
        // Must precede recursiveExpected, which reads continuums.
        this.buildContinuum(corpus);

        this.numberOfIntersections = 0;

        // Uses the raw author sets, so padding units never enter the observed matrix.
        this.recursiveObserved(annotations);
        // Must follow recursiveObserved, since every expected cell uses observed line totals.
        this.recursiveExpected(continuums);
    }

    public MatrixNumeric<String> getObservedCoincidencesMatrix() {
        return this.observedMatrix;
    }

    public MatrixNumeric<String> getExpectedCoincidencesMatrix() {
        return this.expectedMatrix;
    }

    /**
     * Overlap length is the smaller end minus the larger start. Units [0,4) and [4,8) give 0 and
     * disjoint units give a negative value, so callers keep only positive results.
     */
    protected double intersectSize(IUnit unitG, IUnit unitH) {
        return Math.min(unitH.getEndIndex(), unitG.getEndIndex())
                - Math.max(unitG.getStartIndex(), unitH.getStartIndex());
    }

    protected double unitSize(IUnit u) {
        return u.getEndIndex() - u.getStartIndex();
    }

    /**
     * Authors are told apart by reference, so a set is never paired with itself and overlaps among
     * one author's own units are ignored. Both orders of each author pair are visited, so
     * numberOfIntersections grows by two for each overlapping unit pair.
     */
    protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
        for (IAnnotationSet<IUnit> setAuthor : annotations) {
            for (IAnnotationSet<IUnit> otherAuthor : annotations) {
                if (setAuthor != otherAuthor) {
                    for (IUnit g : setAuthor.getAnnotations()) {
                        for (IUnit h : otherAuthor.getAnnotations()) {
                            double intersect = this.intersectSize(g, h);
                            if (intersect > 0) {
                                double v = this.observedMatrix.getValue(
                                        g.getCategory(), h.getCategory())
                                        + intersect;
                                this.observedMatrix.setValue(g.getCategory(),
                                        h.getCategory(), v);
                                numberOfIntersections++;

                            }
                        }
                    }
                }
            }
        }
    }

    protected double getObservedTotalLine(String category) {
        return this.observedMatrix.getTotalLine(category);
    }

    protected double getObservedTotalColumn(String category) {
        return this.observedMatrix.getTotalColunm(category);
    }

    protected double getObservedTotal() {
        return this.observedMatrix.getTotal();
    }

    /**
     * Diagonal cells take their numerator from getObservedNumeratorCEqualK, and off-diagonal cells
     * use the product of the two observed line totals; both share the epsilon denominator. In the
     * worked case that denominator is 2, so expected X-Y is 2*2/2 = 2.
     */
    protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {
        double m = this.getNbrAnnotators();
        double epsilonDemoninator = this.getEpsilonDenominator(annotations);

        for (String col : categories) {
            double totalCol = this.observedMatrix.getTotalLine(col);
            for (String row : categories) {
                double cell;
                if (col.equals(row)) {
                    cell = this.getObservedNumeratorCEqualK(annotations, col) / epsilonDemoninator;
                } else {
                    double numerator = totalCol * this.observedMatrix.getTotalLine(row);
                    cell = numerator / epsilonDemoninator;
                }
                this.expectedMatrix.setValue(col, row, cell);
            }
        }

    }

    /**
     * For each unit of the category in the continuums, its length is cut by its overlap with every
     * other author's NA units, then squared and summed. Worked case: A's X [0,4) loses 2 to B's NA
     * [0,2), giving 2^2 = 4; with X's line total 2 and two annotators the result is 4 - 4/1 = 0.
     * With one annotator m - 1 is 0 and the division gives infinity or NaN.
     */
    protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String category) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (!g.getCategory().equals(category)) {
                    continue;
                }
                double lengthG = unitSize(g);
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        if (!h.getCategory().equals(NA)) {
                            continue;
                        }

                        double intersect = intersectSize(g, h);
                        if (intersect <= 0) {
                            continue;
                        }
                        lengthG -= intersect;
                    }
                }

                result += Math.pow(lengthG, 2);
            }
        }
        double lc = this.observedMatrix.getTotalLine(category);
        double m = this.getNbrAnnotators();
        return Math.pow(lc, 2) - result / (m - 1);
    }

    /**
     * Sums the squared overlaps between non-NA units of different authors over both author orders,
     * so each overlapping pair counts twice. That sum is subtracted from the squared observed
     * total; in the worked case this gives 16 - (4 + 4) = 8.
     */
    protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (g.getCategory().equals(NA)) {
                    continue;
                }
                double lengthG = unitSize(g);
                double substract = 0;
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        if (h.getCategory().equals(NA)) {
                            continue;
                        }
                        double intersect = intersectSize(g, h);
                        if (intersect <= 0) {
                            continue;
                        }
                        result += Math.pow(intersect, 2);

                    }
                }

            }
        }
        return Math.pow(this.getObservedTotal(), 2) - result;
    }

    // == epsilonDemoninator
    protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (g.getCategory().equals(NA)) {
                    continue;
                }
                double lengthG = unitSize(g);
                double substract = 0;
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        if (!h.getCategory().equals(NA)) {
                            continue;
                        }
                        double intersect = intersectSize(g, h);
                        if (intersect <= 0) {
                            continue;
                        }
                        substract += intersect;

                    }
                }
                lengthG -= substract;
                result += Math.pow(lengthG, 2);
            }
        }

        double l = this.observedMatrix.getTotal();
        double m = this.getNbrAnnotators();
        return l - result / (l * (m - 1));
    }

    // Complète les annotations de chaque annotateur par des unités NA
    // afin de couvrir tout le texte
    protected void buildContinuum(ICorpus corpus) {
        // Units are walked in the order getAnnotations returns them, and the caret moves to each
        // unit's end. An NA unit is therefore added only for a gap before a unit that starts after
        // the caret. Example with text size 10 and units [2,5), [5,8): NA [0,2), the two units,
        // then NA [8,10).
        Map<String, IAnnotationSet<IUnit>> byAuthor = corpus.getUnitSet()
                .getAnnotationSetByAuthor();
        this.continumSize = corpus.getTextSize();
        int continuumEnd = this.continuumBegin + this.continumSize;
        for (String author : byAuthor.keySet()) {
            IAnnotationSet<IUnit> continuumAuthor = new AnnotationSetImpl();
            int caret = this.continuumBegin;
            for (IUnit unit : byAuthor.get(author).getAnnotations()) {
                if (unit.getStartIndex() > caret) {
                    continuumAuthor.addAnnotation(new UnitImpl(author, NA, caret,
                            unit.getStartIndex()));
                }
                continuumAuthor.addAnnotation(unit);
                caret = unit.getEndIndex();

            }
            // The trailing NA unit covers whatever remains up to the continuum end.
            if (caret < continuumEnd) {
                continuumAuthor.addAnnotation(new UnitImpl(author, NA, caret,
                        continuumEnd));
            }
            this.continuums.put(author, continuumAuthor);
        }

    }

    public boolean checkCorpus(ICorpus corpus) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
