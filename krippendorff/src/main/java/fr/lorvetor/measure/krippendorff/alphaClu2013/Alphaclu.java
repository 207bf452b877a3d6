/*
 * Computes Krippendorff's c|u alpha, the agreement on categories over stretches that several
 * annotators both marked. measure clones the corpus and passes it to setCorpus, which builds each
 * annotator's continuum, a sorted category list and a symmetric category-by-category matrix of
 * overlap lengths between non-blank units of different annotators; the expected matrix is then
 * derived from that matrix's totals. measure weights every category pair with the metric to get
 * observed and expected disagreement and returns 1 - Do/De. The matrices, continuums and totals
 * are inherited fields overwritten on each call, so an instance only holds its latest run.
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

/**
 * <pre>
 * This class implements the measure "c|u" presented in:<br/>
 * Klaus Krippendorff. On the reliability of unitizing continua: Further
 * developments. Quality &amp; Quantity, 41(5):701- 716, 2007.
 * DOI : 10.1007/s11135-006-9018-6
 * </pre>
 */
public class Alphaclu extends AlphaluBase implements IMeasure {

    /**
     * Default constructor.
     */
    public Alphaclu() {
        super();
    }

    /**
     * Constructor with the given metric.
     * @param metric 
     */
    public Alphaclu(Metric2013 metric) {
        super(metric);
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        // Timing starts before the clone, so the reported time includes building the matrices.
        time = new Date().getTime();

        // Must come first: it fills observedMatrix, which getCluDeDenominator and the line totals
        // below read.
        this.setCorpus(corpus.clone());

        this.total = 0.0;
        this.cluDe = 0.0;
        this.cluDo = 0.0;
        double observed = 0.0;
        double cluDeNumerator = 0.0;
        final double cluDeDenominator = getCluDeDenominator(continuums);
        for (int i = 0; i < this.categories.size(); i++) {
            final String c = this.categories.get(i);
            // Starting j at i visits each unordered category pair once, diagonal included; for
            // categories [A, B] the pairs are (A,A), (A,B) and (B,B). The factor 2 below stands
            // for the mirrored cell.
            for (int j = i; j < this.categories.size(); j++) {
                final String k = this.categories.get(j);
                double metricTotal = 1 * getMetric(c, k);

                observed += metricTotal * observedMatrix.getValue(c, k);
                cluDeNumerator += 2 * getObservedTotalLine(c) * getObservedTotalLine(k) * metricTotal;


            }
        }
        this.cluDe = cluDeNumerator / cluDeDenominator;// Expected disagreement
        // The observed total holds each overlap in both directions, so the doubled upper-triangle
        // sum is divided by the whole matrix total.
        this.cluDo = 2 * observed / getObservedTotal(); //Observed disagr.
        // A zero expected disagreement makes this division give a non-finite double rather than an
        // exception.
        this.total = 1 - cluDo / cluDe; // Alpha measure

        time = new Date().getTime() - time;
        return total;
    }

    private void setCorpus(ICorpus corpus) {
        this.continumSize = corpus.getTextSize();
        this.continuums = buildContinuum(corpus);

        // Gathers the units of every continuum into one corpus of the same text size and type, so
        // the per-author sets read at 668 are the continuum units.
        ICorpus c = new CorpusImpl(corpus.getTextSize(), corpus.getCorpusType());
        for (IAnnotationSet<IUnit> ann : continuums.values()) {
            c.getUnitSet().addAnnotationsFrom(ann);
        }

        // Authors and categories come from the original corpus, not from the continuums.
        this.authors = new ArrayList<>(corpus.getUnitSet().getAnnotationSetByAuthor().keySet());
        categories = new ArrayList<>(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
        // Sorting fixes the row and column order of the three matrices created next, whatever
        // order the map returned.
        Collections.sort(this.categories);
        this.observedMatrix = new MatrixNumeric(this.categories, false, 0.0);
        this.countsOfObservedMatrix = new MatrixNumeric(this.categories, false, 0.0);
        this.expectedMatrix = new MatrixNumeric(this.categories, false, 0.0);

        final ArrayList<IAnnotationSet<IUnit>> annotations =
                new ArrayList<>(c.getUnitSet().getAnnotationSetByAuthor().values());

        // nbrUnits counts the units of every continuum set.
        this.nbrUnits = 0;
        for (IAnnotationSet<IUnit> set : annotations) {
            nbrUnits += set.getAnnotations().size();
        }

        // Reset here because recursiveObserved increments it once per positive overlap.
        this.numberOfIntersections = 0;
        // Build observed co-occurrence matrix
        recursiveObserved(annotations);

        // Build expected co-occurrence matrix
        recursiveExpected(continuums);
    }

    /**
     * Builds the observed co-occurrence matrix from the intersections of
     * non-blank units of every pair of distinct annotators.
     *
     * @param annotations the annotations of each annotator.
     */
    protected void recursiveObserved(List<IAnnotationSet<IUnit>> annotations) {
        for (IAnnotationSet<IUnit> setAuthor : annotations) {
            for (IAnnotationSet<IUnit> otherAuthor : annotations) {
                // Sets are compared by reference, so every ordered pair of distinct sets is
                // visited; each overlap is therefore added twice, to (c,k) and (k,c), keeping the
                // matrix symmetric.
                if (setAuthor == otherAuthor) {
                    continue;
                }
                for (IUnit g : setAuthor.getAnnotations()) {
                    if (g.getCategory().equals(NA)) {
                        continue;
                    }
                    for (IUnit h : otherAuthor.getAnnotations()) {
                        if (h.getCategory().equals(NA)) {
                            continue;
                        }
                        final double intersect = intersectSize(g, h);
                        if (intersect > 0) {
                            double v = observedMatrix.getValue(g.getCategory(), h.getCategory());
                            // Each overlap is shared out over the m - 1 other annotators: with 3
                            // annotators an overlap of 4 adds 2 to a cell. With a single annotator
                            // set no pair exists and nothing is added.
                            v += intersect / (getNbrAnnotators() - 1);
                            observedMatrix.setValue(g.getCategory(), h.getCategory(), v);

                            ++numberOfIntersections;
                        }
                    }
                }
            }
        }
    }

    /**
     * @param category the category
     * @return the line total of the observed matrix for the category
     */
    protected double getObservedTotalLine(String category) {
        // Because the matrix is filled symmetrically, a line total equals the matching column
        // total.
        return observedMatrix.getTotalLine(category);
    }

    protected double getObservedTotalColumn(String category) {
        return observedMatrix.getTotalColunm(category);
    }

    protected double getObservedTotal() {
        return observedMatrix.getTotal();
    }

    /**
     * Ponderate the co-occurrence matrix to account for probability of
     * combinations
     *
     * @param annotations the continuum of each annotator.
     */
    protected void recursiveExpected(Map<String, IAnnotationSet<IUnit>> annotations) {
        final double m = getNbrAnnotators();
        // Computed once, since every cell below is divided by the same value.
        double epsilonDemoninator = getEpsilonDenominator(annotations);
        for (String col : categories) {
            double totalCol = observedMatrix.getTotalLine(col);
            for (String row : categories) {
                double cell;
                if (col.equals(row)) {
                    // Diagonal cells use the squared-length correction; off-diagonal cells are the
                    // product of the two categories' line totals.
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
     * Sums the squared overlaps of units of the given category with non-blank units of other
     * annotators, then subtracts that sum over m - 1 from the squared column total; with total 6,
     * squared overlaps 8 and 3 annotators the result is 36 - 4 = 32.
     */
    protected double getObservedNumeratorCEqualK(Map<String, IAnnotationSet<IUnit>> annotations,
            String category) {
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
                        if (h.getCategory().equals(NA)) {
                            continue;
                        }
                        final double intersect = intersectSize(g, h);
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
        return Math.pow(lc, 2) - result / (m - 1);
    }

    /**
     * Calcul du dénominateur de l'expected disagreement.
     *
     * @param annotations toutes les annotations de l'ensemble des annotators
     *
     * @return le dénominateur de l'expected disagreement.
     */
    protected double getCluDeDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        // Same squared-overlap sum over all non-blank units, subtracted over m - 1 from the
        // squared matrix total: total 10, sum 20 and 3 annotators give 100 - 10 = 90. Read after
        // recursiveObserved, since it needs the filled matrix.
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (g.getCategory().equals(NA)) {
                    continue;
                }
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        if (h.getCategory().equals(NA)) {
                            continue;
                        }
                        final double intersect = intersectSize(g, h);
                        if (intersect <= 0) {
                            continue;
                        }
                        result += Math.pow(intersect, 2);
                    }
                }
            }
        }
        double obsT = Math.pow(getObservedTotal(), 2);
        return obsT - result / (getNbrAnnotators() - 1);
    }

    /**
     * Calcul du epsi denominateur terme  (dont le contenu se retrouve en score)
     *
     *
     * @return le résultat final du epsi denominateur terme.
     */
    protected double getEpsilonDenominator(Map<String, IAnnotationSet<IUnit>> annotations) {
        double result = 0;
        for (IAnnotationSet<IUnit> setI : annotations.values()) {
            for (IUnit g : setI.getAnnotations()) {
                if (g.getCategory().equals(NA)) {
                    continue;
                }
                for (IAnnotationSet<IUnit> setJ : annotations.values()) {
                    if (setI == setJ) {
                        continue;
                    }
                    for (IUnit h : setJ.getAnnotations()) {
                        if (h.getCategory().equals(NA)) {
                            continue;
                        }
                        final double intersect = intersectSize(g, h);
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
        // With total 10, squared-overlap sum 20 and 3 annotators this is 10 - 20/20 = 9; a zero
        // total makes the division non-finite or NaN.
        return l - result / (l * (m - 1));
    }

    public boolean checkCorpus(ICorpus corpus) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AlphaluBase newOne(Metric2013 metric) {
        // Returns a fresh instance with the given metric, so nothing computed by this instance is
        // shared with it.
        return new Alphaclu(metric);
    }

    @Override
    public String getName() {
        return "c|u α";
    }
}
