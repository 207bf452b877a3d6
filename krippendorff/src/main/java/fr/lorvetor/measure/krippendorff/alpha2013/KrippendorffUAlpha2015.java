package fr.lorvetor.measure.krippendorff.alpha2013;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal;
import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class implements the measure presented in :<br/>
 * Klaus Krippendorff. On the reliability of unitizing continua: Further
 * developments. Quality &amp; Quantity, 41(5):701- 716, 2007.<br/>
 * DOI : 10.1007/s11135-006-9018-6</p>
 */
public class KrippendorffUAlpha2015 implements IMeasure {

    /**
     * Metric
     */
    private Metric2013 metric;
    
    private static final boolean varianteYann = false;
    private static final boolean varianteC = false;
    private static final boolean varianteD = true;

    /**
     * Category name given to the blank (unannotated) parts of a continuum.
     */
    public static String NA = " NA";

    // Continuum
    /**
     * Continuums for each annotator.
     */
    protected Map<String, IAnnotationSet<IUnit>> continuum = null;
    /**
     * Annotators
     */
    private List<String> authors = null;
    /**
     * Continuum begin offset.
     */
    private int continuumBegin = 0;
    /**
     * Continuum size.
     */
    private int continumSize = -1;

    // Values and computations 
    /**
     * A computed float value for the unitizing alpha.
     */
    double total;
    /**
     * A computed float, the observed disagreement.
     */
    double observed;
    /**
     * A computed float, the expected disagreement.
     */
    double expected;
    /**
     * Total time of evaluation.
     */
    double time;

    /**
     * Whether all non-blank units share the same category.
     */
    private boolean allCategoriesAreEqual;
    private ICorpus corpus;
    private int blanks;

    /**
     * Default constructor.
     */
    public KrippendorffUAlpha2015() {
        this(new Metric2013Nominal());
    }

    /**
     * Constructor.
     * @param metric
     */
    public KrippendorffUAlpha2015(Metric2013 metric) {
        this.metric = metric;
        this.continuum = new HashMap<>();
        this.authors = new ArrayList<>();
    }

    /**
     * Returns the metric of the measure.
     * @return the metric
     */
    public Metric2013 getMetric() {
        return metric;
    }

    /**
     * Merges all annotators' continuums and ignores blanks. The first non-blank unit sets the
     * reference category. With no non-blank unit at all, the flag stays true.
     */
    private void findIfAllCategoriesAreEqual() {
        allCategoriesAreEqual = true;
        IAnnotationSet<IUnit> units = new AnnotationSetImpl();
        for (IAnnotationSet<IUnit> set : continuum.values()) {
            units.addAnnotationsFrom(set);
        }
        String category = "";
        int count = 0;
        for (IUnit u : units.getAnnotations()) {
            if (u.getCategory().equals(NA)) {
                continue;
            } else if (count++ == 0) {
                category = u.getCategory();
                continue;
            }
            String c = u.getCategory();
            if (!c.equals(category)) {
                allCategoriesAreEqual = false;
                break;
            }
        }
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        // Every field is reset here, so one instance can measure several corpora in turn. time
        // holds the start in milliseconds until it is replaced by the elapsed time.
        this.corpus = corpus;
        time = new Date().getTime();
        this.continuum = new HashMap<>();
        this.authors = new ArrayList<>();
        this.continuumBegin = 0;
        this.continumSize = -1;

        // this.corpus keeps the argument, while the continuum is built from corpus.clone().
        buildContinuum(corpus.clone());
        // Must follow buildContinuum, because it reads the continuum.
        findIfAllCategoriesAreEqual();

        // getObserved also refreshes blanks, which getCovering reads afterwards.
        observed = getObserved();
        expected = getExpected();
        System.out.println("U expected=" + expected);
        System.out.println("U observed=" + observed);

        // Example: observed 0.2 and expected 0.8 give 0.75. A zero expected value (fewer than two
        // non-blank units) makes the result NaN or infinite.
        total = 1.0 - observed / expected;

        time = new Date().getTime() - time;
        return total;
    }

    @Override
    public String toString() {
        String out = "\u03b1 \t = " + total + '\n';
        out += "Do \t = " + observed + "\n";
        out += "De \t = " + expected + "\n";
        // time is in milliseconds.
        out += "In \t = " + time / 1000 + " sec";
        return out;
    }

    /**
     * @return a double, the expected disagreements D<sub>exp</sub>.
     */
    public double getExpected() {
        return getExpectedNumerator() / getExpectedDenominator();
    }

    /**
     * The numerator of the expected disagreement, summed over all ordered
     * pairs of distinct non-blank units.
     *
     * @return an double, the numerator term.
     */
    protected double getExpectedNumerator() {
        double numerator = 0.0;
        IAnnotationSet<IUnit> units = new AnnotationSetImpl();
        for (IAnnotationSet<IUnit> set : continuum.values()) {
            units.addAnnotationsFrom(set);
        }
        // Both loops run over the same merged set, so every unordered pair is visited twice, once
        // in each order.
        for (IUnit g : units.getAnnotations()) {
            for (IUnit h : units.getAnnotations()) {
                // Skips any pair that IUnit.equals reports as equal, not only a unit paired with
                // itself.
                if (g.equals(h)) {
                    continue;
                }
                String ic = g.getCategory();
                String jc = h.getCategory();
                // Lengths are long, so li * li does not overflow for long units.
                long li = g.getEndIndex() - g.getStartIndex();
                long lj = h.getEndIndex() - h.getStartIndex();
                if (!ic.equals(NA) && !jc.equals(NA)) {
                    // Example: lengths 3 and 5 with metric 1 give 9 + 25 + 15 = 49.
                    double value = (li * li) +
                            (lj * lj) +
                            (li * lj * metric.getMetric(ic, jc));
                    numerator += value;
                }
            }
        }
        return numerator;
    }

    /**
     * The denominator of the expected disagreement; pairs involving a blank
     * unit count for nothing.
     *
     * @return a double, the expected denominator term.
     */
    protected double getExpectedDenominator() {
        double denominator = 0.0;
        IAnnotationSet<IUnit> units = new AnnotationSetImpl();
        for (IAnnotationSet<IUnit> set : continuum.values()) {
            units.addAnnotationsFrom(set);
        }
        for (IUnit g : units.getAnnotations()) {
            for (IUnit h : units.getAnnotations()) {
                if (g.equals(h)) {
                    continue;
                }
                String ic = g.getCategory();
                String jc = h.getCategory();
                int li = g.getEndIndex() - g.getStartIndex();
                int lj = h.getEndIndex() - h.getStartIndex();
                // A pair with a blank adds 0. Example: two non-blank units of lengths 3 and 5 add
                // 8 in each order, 16 in all.
                if (ic.equals(NA) || jc.equals(NA)) {
                    li = lj = 0;
                }
                double value = li + lj;
                denominator += value;
            }
        }
        return denominator;
    }

    /**
     * Returns the observed disagreement <code>D<sub>o</sub></code>
     *
     * @return the observed disagreement D<sub>o</sub>
     */
    public double getObserved() {
        return getObservedNumerator() / getObservedDenominator();
    }

    /**
     * Number of intersecting unit pairs taken into account in D<sub>o</sub>.
     *
     * @return the denominator of Do.
     */
    protected double getObservedDenominator() {
        // Starts at the first annotator with a count of zero. Pairs only run from each annotator
        // to the later ones, so the map's iteration order does not change the sum.
        return countNumberRecursiveObserved(
                new ArrayList<>(continuum.values()), 0, 0);
    }

    /**
     * Sum of the disagreements over all pairs of annotators.
     *
     * @return the numerator of Do.
     */
    protected double getObservedNumerator() {
        return recursiveObserved(
                new ArrayList<>(continuum.values()), 0, 0.0);
    }

    /**
     * Counts the intersecting unit pairs between the annotator at index k and
     * every following annotator, then recurses on the next annotator.
     *
     * @param annotations all the annotators layers annotations
     * @param k index of the current annotator
     * @param x the current pair count.
     * @return the updated pair count.
     */
    protected int countNumberRecursiveObserved(
            List<IAnnotationSet<IUnit>> annotations, int k, int x) {
        // With a single annotator no pair exists and the count stays 0, so getObserved divides by
        // zero.
        for (IUnit g : annotations.get(k).getAnnotations()) {

            for (int i = k + 1; i < annotations.size(); i++) {

                for (IUnit h : annotations.get(i).getAnnotations()) {
                    // Disjoint units give a negative size and touching units give zero; neither
                    // counts.
                    if (intersectSize(g, h) > 0) {
                        String gc = g.getCategory();
                        String hc = h.getCategory();
                        if (!gc.equals(NA) && !hc.equals(NA)) {
                            x++;
                        }
                        // A non-blank unit against a blank unit counts only when it lies wholly
                        // inside the blank.
                        if (!gc.equals(NA) && hc.equals(NA)) {
                            if (isFirstContainedBySecond(g, h)) {
                                x++;
                            }
                        }
                        if (!hc.equals(NA) && gc.equals(NA)) {
                            if (isFirstContainedBySecond(h, g)) {
                                x++;
                            }
                        }
                    }
                }
            }
        }
        // The last annotator has no later annotator to pair with, so recursion stops at size - 2.
        if (k < annotations.size() - 2) {
            x = countNumberRecursiveObserved(annotations, k + 1, x);
        }
        return x;
    }

    /**
     * Sums the disagreements between the annotator at index k and every
     * following annotator, then recurses on the next annotator. Also counts
     * the overlap of blank units.
     *
     * @param annotations all the annotators layers annotations
     * @param k index of the current annotator
     * @param x the current value of the numerator.
     * @return the updated numerator.
     */
    protected double recursiveObserved(List<IAnnotationSet<IUnit>> annotations, int k, double x) {
        if (k == 0) {
            blanks = 0;
        }
        for (IUnit g : annotations.get(k).getAnnotations()) {

            for (int i = k + 1; i < annotations.size(); i++) {

                for (IUnit h : annotations.get(i).getAnnotations()) {
                    if (intersectSize(g, h) > 0) {
                        String gc = g.getCategory();
                        String hc = h.getCategory();

                        if (gc.equals(NA) && hc.equals(NA)) {
                            // Records the length of blank shared by two annotators; getCovering
                            // uses it.
                            blanks += intersectSize(g, h);
                        }

                        if (!gc.equals(NA) && !hc.equals(NA)) {
                            // Example: [0,10) against [5,15) has union 15 and intersection 5. This
                            // adds 10 with metric 0 and 15 with metric 1.
                            x += unionSize(g, h) - (intersectSize(g, h) * (1 - metric.getMetric(gc, hc)));
                        }
                        if (!gc.equals(NA) && hc.equals(NA)) {
                            if (isFirstContainedBySecond(g, h)) {
                                // A non-blank unit lying wholly inside the other annotator's blank
                                // adds twice its length: length 4 adds 8.
                                x += 2 * (g.getEndIndex() - g.getStartIndex());
                            }
                        }
                        if (!hc.equals(NA) && gc.equals(NA)) {
                            if (isFirstContainedBySecond(h, g)) {
                                x += 2 * (h.getEndIndex() - h.getStartIndex());
                            }
                        }
                    }
                }
            }
        }
        if (k < annotations.size() - 2) {
            x = recursiveObserved(annotations, k + 1, x);
        }
        return x;
    }

    /**
     * <code>true</code> if the first unit is contained in the second unit
     *
     * @param g the <i>contained unit</i>.
     * @param h the <i>containing unit</i>.
     * @return true if g contained in h.
     */
    protected boolean isFirstContainedBySecond(IUnit g, IUnit h) {
        // Both bounds are inclusive, so units with identical bounds count as contained.
        return g.getStartIndex() >= h.getStartIndex() && g.getEndIndex() <= h.getEndIndex();
    }

    /**
     * intersection iff sizeOfIntersection &gt; 0
     *
     * @param unitG a unit on the y-axis.
     * @param unitH A unit on the x-axis.
     * @return the size of the intersection between unitG and unitH
     */
    protected double intersectSize(IUnit unitG, IUnit unitH) {
        // Negative for disjoint units and zero for touching ones. Example: [0,10) and [12,20) give
        // -2; [0,5) and [5,9) give 0.
        return Math.min(unitH.getEndIndex(), unitG.getEndIndex()) -
                Math.max(unitG.getStartIndex(), unitH.getStartIndex());
    }

    /**
     * size of union of two units.
     *
     * @param unitG a unit on the y-axis.
     * @param unitH A unit on the x-axis.
     * @return the size of the union between unitG and unitH
     */
    protected double unionSize(IUnit unitG, IUnit unitH) {
        // Spans from the earliest start to the latest end, including any gap: [0,5) and [8,10)
        // give 10. Only intersecting pairs are passed here.
        return Math.max(unitH.getEndIndex(), unitG.getEndIndex()) -
                Math.min(unitG.getStartIndex(), unitH.getStartIndex());
    }

    /**
     * size of minimum of two units
     *
     * @param g a unit on the y-axis.
     * @param h A unit on the x-axis.
     * @return the minimum size between unitG and unitH
     */
    protected double minSize(IUnit g, IUnit h) {
        return Math.min(unitSize(h), unitSize(g));
    }

    /**
     * size of maximum of two units
     *
     * @param g a unit on the y-axis.
     * @param h A unit on the x-axis.
     * @return the maximum size between unitG and unitH
     */
    protected double maxSize(IUnit g, IUnit h) {
        return Math.max(unitSize(h), unitSize(g));
    }

    /**
     * @param u the unit
     * @return the unit size.
     */
    protected double unitSize(IUnit u) {
        return u.getEndIndex() - u.getStartIndex();
    }

    /**
     * @return the continuum size.
     */
    public int getContinuumSize() {
        return continumSize;
    }

    /**
     * @return the continuum start offset.
     */
    public int getContinuumStart() {
        return continuumBegin;
    }

    /**
     * @return the continuum end offset.
     */
    public int getContinuumEnd() {
        // Before the first measure, the size is -1, so the end is continuumBegin - 1.
        return continuumBegin + continumSize;
    }

    /**
     * Return the annotations of the given annotator.
     *
     * @param author annotator identifier
     * @return the continuum of the annotator
     */
    public IAnnotationSet<IUnit> getContinuum(String author) {
        return continuum.get(author);
    }

    /**
     * @return the whole continuum.
     */
    public Map<String, IAnnotationSet<IUnit>> getContinuum() {
        return continuum;
    }

    /**
     * Builds, for each annotator, a continuum where the gaps between units are
     * filled with blank (NA) units.
     *
     * @param corpus the corpus
     * @throws MeasureException if the corpus contains no annotations
     */
    protected void buildContinuum(ICorpus corpus) throws MeasureException {
        this.continuum = new HashMap<>();
        Map<String, IAnnotationSet<IUnit>> byAuthor =
                corpus.getUnitSet().getAnnotationSetByAuthor();
        // The continuum runs from continuumBegin over the text size. Units that end past it are
        // not clipped.
        this.continumSize = corpus.getTextSize();

        if (!byAuthor.isEmpty()) {
            for (String author : byAuthor.keySet()) {
                this.authors.add(author);
                IAnnotationSet<IUnit> continuumAuthor =
                        new AnnotationSetImpl();

                // Gaps are filled only when a unit starts after caret, so this relies on units
                // arriving in start order. An overlapping or earlier unit adds no blank and moves
                // caret to its own end.
                int caret = continuumBegin;
                for (IUnit unit : byAuthor.get(author).getAnnotations()) {
                    // Example: units [3,5) and [8,10) in a text of 12 give NA[0,3), [3,5),
                    // NA[5,8), [8,10), NA[10,12).
                    if (unit.getStartIndex() > caret) {
                        // NA for "what is before"
                        continuumAuthor.addAnnotation(
                                new UnitImpl(author, NA, caret, unit.getStartIndex()));
                    }
                    // add the current unit
                    continuumAuthor.addAnnotation(new UnitImpl(
                            unit.getAuthor(), unit.getCategory(), unit.getStartIndex(),
                            unit.getEndIndex()));
                    caret = unit.getEndIndex();
                }

                if (caret < this.getContinuumEnd()) {
                    // NA for "nothing after"
                    continuumAuthor.addAnnotation(
                            new UnitImpl(author, NA, caret, this.getContinuumEnd()));
                }
                continuum.put(author, continuumAuthor);
            }
        } else {
            // An empty corpus stops here, so later code can assume at least one annotator, but not
            // two.
            throw new MeasureException("Corpus doesn't " +
                    "contain annotations...");
        }
    }

    /**
     * @return the number of observers.
     */
    private int numObservers() {
        return authors.size();
    }

    public String measureRepport(ICorpus c) {
        String out = " // --------------- Krippendorff 2013 \n";
        DecimalFormat df = new DecimalFormat("0.000000");
        try {
            // This local shadows the field. getObserved and getExpected below recompute from the
            // same continuum. Any error is appended to the report instead of being thrown.
            double total = measure(c);
            out += " \u03b1 = 1 - (" + df.format(getObserved()) + "/" + df.format(getExpected()) + ")\t  = " + df.format(total) + "\n";
        } catch (Exception ex) {
            ex.printStackTrace();
            out += "/!\\ ERROR : " + ex.getMessage();
        }
        return out;
    }

    public boolean checkCorpus(ICorpus corpus) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sums, over all pairs of non-blank units of the corpus, the product of
     * their lengths, optionally weighted by the metric.
     *
     * @param corpus the corpus.
     * @param withMetric Defines whether the metric is included (true) or not
     * (false)
     * @return the computed sum for the given corpus.
     */
    protected double computeExpectedMetricDifference(ICorpus corpus,
            boolean withMetric) {
        // Works on the corpus unit set, not on the continuum, and visits each unordered pair once
        // (j > i). Example: lengths 3 and 5 with metric 1 add 15.
        double value = 0.0;
        IAnnotationSet<IUnit> set = corpus.getUnitSet();
        List<IUnit> list = set.getAnnotations();
        for (int i = 0; i < list.size(); i++) {
            IUnit g = list.get(i);
            for (int j = i + 1; j < list.size(); j++) {
                IUnit h = list.get(j);
                String gc = g.getCategory();
                String hc = h.getCategory();
                if (!gc.equals(NA) && !hc.equals(NA)) {
                    value += ((g.getEndIndex() - g.getStartIndex()) *
                            (h.getEndIndex() - h.getStartIndex()) *
                            (withMetric ? metric.getMetric(gc, hc) : 1));
                }
            }
        }
        return value;
    }

    /**
     * Covering percentage, derived from the blank overlap counted in the last
     * observed disagreement computation.
     *
     * @return the covering, as a rounded percentage.
     */
    public int getCovering() {
        System.out.println("Covering U blanks=" + blanks + " contSize=" + continumSize);
        System.out.println(100 * (1 - (double) blanks / continumSize / authors.size() / (authors.size() - 1)));
        // Example: 30 blanks, size 100 and 2 annotators give 100 * (1 - 30 / 200) = 85. This needs
        // a prior measure, at least two annotators and a positive size; otherwise the divisor is
        // zero or negative.
        return (int) Math.round(100 * (1 - (double) blanks / continumSize / authors.size() / (authors.size() - 1)));
    }
    
    
}
