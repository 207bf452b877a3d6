/*
 * Computes an agreement coefficient over a corpus whose unit categories are collapsed into two
 * classes, NA and VALUED. measure works on a clone of the corpus. setCorpus rebuilds the
 * continuums, fills a symmetric 2×2 observed matrix from overlaps between units of different
 * annotators, and then derives an expected matrix from the observed totals, so the observed pass
 * must run first. measure takes the NA/VALUED disagreement, normalises it by the observed total
 * and by a denominator built from squared overlaps, and returns 1 minus their ratio. The
 * continuums, categories, matrices, counters and time are instance fields that every call
 * overwrites.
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

public class Alphaflu extends AlphaluBase implements IMeasure {

    public Alphaflu() {
    }

    public Alphaflu(Metric2013 metric) {
        super(metric);
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        time = new java.util.Date().getTime();
        // setCorpus must run before any total below is read, because every total comes from the
        // matrices it rebuilds.
        setCorpus(corpus.clone());
        total = 0;
        cluDe = 0;
        cluDo = 0;
        double observed = 0;
        double cluDeNumerator = 0;
        // Squared observed total minus the squared overlaps divided by m−1, where m is the number
        // of annotators.
        double cluDeDenominator = getCluDeDenominator(continuums);
        // Only the NA/VALUED pair carries disagreement here. The factor 2 covers both off-diagonal
        // cells, which recursiveObserved fills with equal amounts.
        cluDeNumerator += this.getObservedTotalLine(NA) * this.getObservedTotalLine(VALUED) * 2;
        observed = 2 * this.getObservedMatrix().getValue(NA, VALUED);

        cluDe = cluDeNumerator / cluDeDenominator;
        cluDo = observed / getObservedTotal();

        // Example with two annotators, where one NA unit overlaps one VALUED unit by 4 as
        // intersectSize reports it. Each off-diagonal cell is 4, both line totals are 4 and the
        // total is 8. The denominator is 64−32=32, so cluDe=32/32=1. cluDo=8/8=1, and the result
        // is 0. If cluDe is 0, double division yields an infinite or NaN result.
        total = 1 - (cluDo / cluDe);

        // time changes meaning here, from the start timestamp to the elapsed milliseconds.
        time = new java.util.Date().getTime() - time;
        return total;
    }

    @Override
    public AlphaluBase newOne(Metric2013 metric) {
        return new Alphaflu(metric);
    }

    /**
     * Rebuilds all per-measurement state. categories keeps the raw sorted category names, while
     * both matrices are keyed only by NA and VALUED.
     */
    private void setCorpus(ICorpus corpus) {
        continumSize = corpus.getTextSize();
        continuums = buildContinuum(corpus);
        // Flattens the continuums into one corpus so that units can be regrouped by author and by
        // category.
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
        ArrayList<IAnnotationSet<IUnit>> annotations = new ArrayList<IAnnotationSet<IUnit>>(c.getUnitSet().getAnnotationSetByAuthor().values());
        nbrUnits = 0;
        for (IAnnotationSet<IUnit> set : annotations) {
            nbrUnits += set.getAnnotations().size();
        }
        numberOfIntersections = 0;
        // Order matters: recursiveExpected reads line and column totals that recursiveObserved has
        // just accumulated.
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

    /**
     * Rewrites any category other than the two classes to VALUED in place, so later equality
     * checks against NA or VALUED match.
     */
    @Override
    protected void normalizeUnit(IUnit unit) {
        if (!(unit.getCategory().equals(NA) || unit.getCategory().equals(VALUED))) {
            unit.setCategory(Alphaflu.VALUED);
        }
    }

    /**
     * Visits every ordered pair of distinct author sets. An overlap between g and h is therefore
     * added to cell [g][h] and, on the reverse pass, to [h][g], which keeps the matrix symmetric
     * and counts numberOfIntersections twice per overlap. Dividing by m−1 means that with three
     * annotators an overlap of 6 adds 3 to each cell.
     */
    protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
        for (IAnnotationSet<IUnit> setAuthor : annotations) {
            for (IAnnotationSet<IUnit> otherAuthor : annotations) {
                // The sets are compared by reference, so only the same set object is excluded.
                if (setAuthor != otherAuthor) {
                    for (IUnit g : setAuthor.getAnnotations()) {
                        for (IUnit h : otherAuthor.getAnnotations()) {
                            double intersect = intersectSize(g, h);
                            if (intersect > 0) {
                                double v = observedMatrix.getValue(realCategory(g), realCategory(h));
                                v += intersect / (getNbrAnnotators() - 1);
                                observedMatrix.setValue(realCategory(g), realCategory(h), v);
                                numberOfIntersections += 1;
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
     * Diagonal cells come from getObservedNumeratorCEqualK and off-diagonal cells from the product
     * of the two line totals, each divided by the epsilon denominator. Keys are collapsed through
     * realCategory, so several raw categories write the same cell and the later one in sorted
     * order replaces the earlier.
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
     * Returns lc² minus the squared overlaps between units of the given category and units of any
     * category in other sets, divided by m−1. The raw category is compared, so only units already
     * normalised to NA or VALUED match.
     */
    protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations, String category) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (!g.getCategory().equals(category)) {
                    continue;
                }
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
        double lc = observedMatrix.getTotalColunm(category);
        double m = getNbrAnnotators();
        return Math.pow(lc, 2) - (result / (m - 1));
    }

    /**
     * Each overlapping pair is reached from both sides, so its squared size is added twice. With
     * an overlap of 4 and m=2, the sum is 32.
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
     * Computes l − Σ/(l(m−1)). For example, l=8, Σ=32 and m=2 give 8−32/8=4. An empty observed
     * matrix makes l 0, and the division produces NaN.
     */
    protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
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
        double l = observedMatrix.getTotal();
        double m = getNbrAnnotators();
        return l - (result / (l * (m - 1)));
    }

    @Override
    public String getName() {
        return "φ|u α";
    }
	
	/**
	 * Always throws UnsupportedOperationException.
	 */
	public boolean checkCorpus(ICorpus corpus) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
