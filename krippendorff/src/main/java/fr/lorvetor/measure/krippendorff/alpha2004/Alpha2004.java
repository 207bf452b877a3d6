/*
 * Computes an alpha agreement coefficient, 1 minus observed over expected disagreement, for units
 * that several authors mark on a shared integer continuum. measure first calls setCorpus, which
 * stores, per category and per author, a unit sequence in which every stretch not covered by a
 * unit is filled with a gap unit of category NA. getAlphaReliability then asks each category for
 * getObservedDisagreement (the pairwise deltaCigjh sum walked by calculateAlphaC) and
 * getExpectedDisagreement (a closed form over unit and gap lengths), sums both across categories
 * and stores the totals for measureRepport. The category-based methods read the continuums map, so
 * setCorpus must run first; the overloads taking two sets build their own continuums and need no
 * corpus.
 */
package fr.lorvetor.measure.krippendorff.alpha2004;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Alpha2004 implements IMeasure {

    /**
     * While true, log prints every message to standard output.
     */
    private boolean VERBOSE = true;
    private List<String> authors;
    private List<String> categories;
    private ICorpus corpus;

    private void log(Object o) {
        if (VERBOSE) {
            System.out.println(o);
        }
    }

    /**
     * The continuum is the half-open range [beginContinuum, endContinum); its length, end minus
     * begin, is the L in every divisor.
     */
    private int beginContinuum = -1, endContinum = -1;
    /**
     * Per-category disagreements, replaced by fresh maps on each getAlphaReliability call.
     */
    private Map<String, Double> observedDetails, expectedDetails;
    /**
     * Sums over all categories, set by getAlphaReliability and read by measureRepport and the
     * getters.
     */
    private double totalObserved = 0;
    private double totalExpected = 0;
    /**
     * Category, then author, to that author's gap-filled unit sequence; filled only by setCorpus.
     */
    private Map<String, Map<String, IAnnotationSet<IUnit>>> continuums;
    private static final int CONTINUUM_UNDEFINED = -1;

    public double getTotalObserved() {
        return totalObserved;
    }

    public double getTotalExpected() {
        return totalExpected;
    }

    /**
     * Category label that marks a gap unit, one covering positions no author unit covers.
     */
    public static String NA = "N-A";
    /**
     * vCig returns these values, and the formulas multiply by them, so a GAP of 0 drops a term and
     * 1 - vCig keeps only gaps.
     */
    private static final int GAP = 0;
    private static final int IDENTIFIED_UNIT = 1;

    public Alpha2004() {
        this(0, 300);
    }

    /**
     * The second argument is a length, not an end: (10, 50) gives the continuum [10, 60). The
     * lists stay empty until setCorpus runs.
     */
    public Alpha2004(int continuumBegin, int continuumLength) {

        authors = new ArrayList<String>();
        categories = new ArrayList<String>();
        continuums = new HashMap<String, Map<String, IAnnotationSet<IUnit>>>();

        this.beginContinuum = continuumBegin;
        this.endContinum = beginContinuum + continuumLength;
    }

    /**
     * Builds a gap-filled continuum for each set, sums deltaCigjh over every unit pair across the
     * two, and divides by cLength squared; for example a sum of 20 over length 10 gives 0.2. Both
     * sets must hold at least one unit, and the two authors must differ or deltaCigjh throws.
     */
    public double getObservedDisagreement(IAnnotationSet<IUnit> cig, IAnnotationSet<IUnit> cjh, int cBegin, int cLength) throws KrippendorffException {
        double result = 0;
        IAnnotationSet<IUnit> cigContiniuum = buidContinuum(cig, cBegin, cBegin + cLength);
        IAnnotationSet<IUnit> cjhContiniuum = buidContinuum(cjh, cBegin, cBegin + cLength);
        for (IUnit unitG : cigContiniuum.getAnnotations()) {
            for (IUnit unitH : cjhContiniuum.getAnnotations()) {
                result += deltaCigjh(unitG, unitH);
            }
        }
        // The factors of 2 cancel, so doc is result / cLength^2.
        double doc = (2 * result) / (2 * Math.pow(cLength, 2));

        log("--- OBSERVED DISAGREEMENT ---\n Cig:  " + cigContiniuum + "\n Cjh: " + cjhContiniuum);
        log("Doc = " + doc);
        log("-----------------------------");
        return doc;

    }

    /**
     * Sums deltaCigjh over ordered pairs of units from different authors, so each unordered pair
     * counts twice, and divides by m(m-1)L^2. With fewer than two authors the divisor is 0.
     */
    public double getObservedDisagreement_v2(String category) throws KrippendorffException {
        Map<String, IAnnotationSet<IUnit>> annotations = getContinuum(category);

        double result = 0;
        double m = annotations.size();

        for (IAnnotationSet<IUnit> setA : annotations.values()) {
            for (IUnit unitA : setA.getAnnotations()) {
                for (IAnnotationSet<IUnit> setB : annotations.values()) {
                    // Identity comparison skips a set paired with itself, so only units from
                    // different authors reach deltaCigjh, which throws on a shared author.
                    if (setA == setB) {
                        continue;
                    }
                    for (IUnit unitB : setB.getAnnotations()) {
                        double delta = deltaCigjh(unitA, unitB);
                        result += delta;
                    }
                }
            }
        }

        double divisor = m * (m - 1) * Math.pow(this.endContinum - this.beginContinuum, 2);
        double observed = result / (m * (m - 1) * Math.pow(this.endContinum - this.beginContinuum, 2));

        log("\n--- OBSERVED DISAGREEMENT ---");
        log("Delta sum : " + result);
        log("Continuum from " + beginContinuum + "; size = " + (endContinum - beginContinuum));
        log("Divisor (m(m-1)L^2) : " + divisor);
        log("Observers : " + m);
        log("Doc = " + observed);
        log("-----------------------------");
        return observed;
    }

    /**
     * The category must be one recorded by setCorpus, and it needs at least two authors, because
     * calculateAlphaC starts at set index 1. Since deltaCigjh gives the same value for (g, h) and
     * (h, g), doubling the unordered sum gives the same result as getObservedDisagreement_v2.
     */
    public double getObservedDisagreement(String category) throws KrippendorffException {

        Map<String, IAnnotationSet<IUnit>> annotations = getContinuum(category);
        double result = calculateAlphaC(new ArrayList<IAnnotationSet<IUnit>>(annotations.values()));
        double m = annotations.size();

        // Each unordered pair is counted once, hence the factor 2
        double observed = result / (m * (m - 1) * Math.pow(this.endContinum - this.beginContinuum, 2));
        return observed * 2;

    }

    /**
     * Adds the delta of every unit pair drawn from two different sets, each unordered pair of sets
     * once (setA < setB). Advance order: indexB, then setB, then indexA with setB reset to setA +
     * 1, then setA. The pairs are visited in a loop, so no stack frame is added per pair.
     */
    protected double calculateAlphaC(List<IAnnotationSet<IUnit>> annotations, double value, int setA, int indexA, int setB, int indexB) throws KrippendorffException {

        while (true) {
            // The current position is counted before it advances, so the starting position passed
            // in is itself included. Every set must hold at least one unit, since indexA and
            // indexB start at 0.
            value += deltaCigjh(annotations.get(setA).getAnnotations().get(indexA), annotations.get(setB).getAnnotations().get(indexB));
            if (indexB + 1 < annotations.get(setB).getAnnotations().size()) {
                //Increment B index
                indexB++;
            } else if (setB + 1 < annotations.size()) {
                //Increment set index
                setB++;
                // Moving to the next set restarts at its first unit.
                indexB = 0;
            } else if (indexA + 1 < annotations.get(setA).getAnnotations().size()) {
                //Increment A index
                indexA++;
                // Restarting setB just above setA, never below it, is what keeps each unordered
                // pair of sets from being visited twice.
                setB = setA + 1;
                indexB = 0;
            } else if (setA + 2 < annotations.size()) {
                //Increment set index
                setA++;
                indexA = 0;
                setB = setA + 1;
                indexB = 0;
            } else {
                //On s'arrete la
                return value;
            }
        }
    }

    /**
     * Starts with the first unit of set 0 against the first unit of set 1. Two sets of two units
     * each give 4 pairs before returning.
     */
    protected double calculateAlphaC(List<IAnnotationSet<IUnit>> annotations) throws KrippendorffException {
        return calculateAlphaC(annotations, 0, 0, 0, 1, 0);
    }

    /**
     * Pools every author's continuum, counts its non-gap units as nc, and adds one term per
     * identified unit g. The first part is (nc-1)/3 * (2l^3 - 3l^2 + l), which equals (nc-1) times
     * twice the sum of k^2 for k below l; for l = 3 that is (nc-1) * 10. The sum is then scaled by
     * 2/L and divided by mL(mL-1) less the sum of l(l-1) over identified units.
     */
    public double getExpectedDisagreement(String category) {
        double result = 0;

        Map<String, IAnnotationSet<IUnit>> annotations = getContinuum(category);
        IAnnotationSet<IUnit> all = new AnnotationSetImpl();
        for (IAnnotationSet<IUnit> set : annotations.values()) {
            all.addAnnotationsFrom(set);
        }

        int nc = 0;
        for (IUnit u : all.getAnnotations()) {
            if (!u.getCategory().equals(NA)) {
                nc++;
            }
        }

        int m = annotations.size();
        double divisor = 0;

        for (IUnit unitG : all.getAnnotations()) {
            if (unitG.getCategory().equals(NA)) {
                continue;
            }
            divisor += vCig(unitG) * l(unitG) * (l(unitG) - 1);

            // y depends only on nc, so it is the same for every unit.
            double y = (nc - 1);
            double resultG = (y / 3) * (2 * Math.pow(l(unitG), 3) - 3 * Math.pow(l(unitG), 2) + l(unitG));

            double resultIff = 0;
            for (IUnit unitH : all.getAnnotations()) {
                // Skips g itself, as judged by equals.
                if (unitG.equals(unitH)) {
                    continue;
                }
                // Only gap units at least as long as g count. l_h - l_g + 1 is the number of
                // positions at which g fits inside h; a gap of 5 and a unit of 3 give 3. vCig(h)
                // is 0 here, so the factor 1 - vCig(h) is 1.
                if (l(unitH) >= l(unitG) ? unitH.getCategory().equals(NA) : false) {
                    resultIff += (1 - vCig(unitH)) * (l(unitH) - l(unitG) + 1);
                }
            }

            double resultIffF = Math.pow(l(unitG), 2) * resultIff;
            resultG += resultIffF;

            result += resultG;
        }

        // Multiplies the summed terms by 2/L.
        double dec = (2.0 / getCLenght()) * result;
        // mL(mL - 1), m observers over a continuum of length L, minus l(l - 1) for every
        // identified unit.
        double dividedBy = m * getCLenght() * (m * getCLenght() - 1) - divisor;

        dec = dec / dividedBy;
        return dec;
    }

    /**
     * Continuum length L, end minus begin.
     */
    protected int getCLenght() {
        return this.endContinum - this.beginContinuum;
    }

    /**
     * Two-observer version of getExpectedDisagreement(String) with m fixed at 2. nc is the number
     * of units in the two sets as passed in, before gaps are filled. Both sets must hold at least
     * one unit.
     */
    public double getExpectedDisagreement(IAnnotationSet<IUnit> cig, IAnnotationSet<IUnit> cjh, int cBegin, int cLength) throws KrippendorffException {

        int nc = cig.getAnnotations().size() + cjh.getAnnotations().size();
        int m = 2;

        IAnnotationSet<IUnit> all = new AnnotationSetImpl();

        IAnnotationSet<IUnit> cigContiniuum = buidContinuum(cig, cBegin, cBegin + cLength);
        all.addAnnotationsFrom(cigContiniuum);
        IAnnotationSet<IUnit> cjhContiniuum = buidContinuum(cjh, cBegin, cBegin + cLength);
        all.addAnnotationsFrom(cjhContiniuum);

        // Prints the pooled continuum whatever the value of VERBOSE.
        System.out.println(all);
        double result = 0;
        double resultG, resultIff;
        double divisor = 0;
        String divisorLog = "";
        for (IUnit unitG : all.getAnnotations()) {
            if (unitG.getCategory().equals(NA)) {
                continue;
            }
            divisor += vCig(unitG) * l(unitG) * (l(unitG) - 1);

            double y = (nc - 1);
            resultG = (y / 3) * (2 * Math.pow(l(unitG), 3) - 3 * Math.pow(l(unitG), 2) + l(unitG));

            resultIff = 0;
            for (IUnit unitH : all.getAnnotations()) {
                if (unitG.equals(unitH)) {
                    continue;
                }
                if (l(unitH) >= l(unitG) ? unitH.getCategory().equals(NA) : false) {
                    resultIff += (1 - vCig(unitH)) * (l(unitH) - l(unitG) + 1);
                }

            }

            double resultIffF = Math.pow(l(unitG), 2) * resultIff;
            resultG += resultIffF;

            result += resultG;
        }

        double dec = (2.0 / cLength) * result;
        // mL(mL - 1) with m = 2, less the l(l-1) sum over identified units.
        double dividedBy = 2 * cLength * (2 * cLength - 1) - divisor;

        dec = dec / dividedBy;
        return dec;
    }

    public double getDoc(IAnnotationSet<IUnit> annotation, int continuumSize) throws KrippendorffException {
        Map<String, IAnnotationSet<IUnit>> byCategory = annotation.getAnnotationSetByCategory();

        Map<String, Integer> annotatedUnits = new HashMap<String, Integer>();
        for (String category : byCategory.keySet()) {
            System.out.println("category : " + category);
            Map<String, IAnnotationSet<IUnit>> byAuthor = byCategory.get(category).getAnnotationSetByAuthor();

            System.out.println("Nb author: " + byAuthor.size());
            IAnnotationSet[] sets = new IAnnotationSet[byAuthor.size()];

            int i = 0, identifiedUnits = 0;
            for (String author : byAuthor.keySet()) {
                System.out.println(" +--- > author : " + author);
                identifiedUnits += byAuthor.get(author).getAnnotations().size();
                sets[i++] = byAuthor.get(author);
            }
            getDoCategory(sets, 0, 0);
            System.out.println(" +--- Nombre d'unité annotée : " + identifiedUnits);

        }

        double disagreement = 0;

        return disagreement;
    }

    protected double getDoCategory(IAnnotationSet<IUnit>[] sets, int index, double value) {
        for (int i = index; i < sets.length; i++) {
            System.out.println(index + " ---> " + i);
            value += getDoCategory(sets, index + 1, value);
        }
        return value;
    }

    /**
     * 1 - Do/De for a single category; needs setCorpus to have run.
     */
    public double getAlphaReliabilityCategory(String category) throws KrippendorffException {
        return 1 - (getObservedDisagreement(category) / getExpectedDisagreement(category));
    }

    /**
     * Disagreements are pooled across categories before dividing, not averaged as alphas. Category
     * A with Do 0.1 and De 0.4 and category B with Do 0.3 and De 0.4 give 1 - 0.4/0.8 = 0.5.
     */
    public double getAlphaReliability() throws KrippendorffException {
        this.totalObserved = 0;
        this.totalExpected = 0;
        double cObserved, cExpected;
        this.observedDetails = new HashMap<String, Double>();
        this.expectedDetails = new HashMap<String, Double>();
        for (String category : this.categories) {
            cObserved = getObservedDisagreement(category);
            cExpected = getExpectedDisagreement(category);
            this.observedDetails.put(category, cObserved);
            this.expectedDetails.put(category, cExpected);
            this.totalExpected += cExpected;
            this.totalObserved += cObserved;
        }
        return 1 - (totalObserved / totalExpected);
    }

    public String measureRepport(ICorpus c) {
        String out = "++++++++++++++++++++++++++++++++++++++++++++++ Krippendorff measure +++\n";
        try {
            double total = measure(c);
            // Six decimal places for both totals and alpha.
            DecimalFormat df = new DecimalFormat("0.000000");
            out = " // --------------- Krippendorff 2004 \n";
            out += " \u03b1 = 1 - (" + df.format(this.totalObserved) + "/" + df.format(this.totalExpected) + ")\t  = " + df.format(total) + "\n";

        } catch (Exception ex) {
            // Any exception, checked or not, ends up as text, so the report method itself throws
            // nothing.
            out += "/!\\ ERROR : " + ex.getMessage();
        }
        return out;

    }

    /**
     * Returns the field itself; setCorpus swaps in a new list, so a reference held across a
     * measure call keeps the old authors.
     */
    public List<String> getAuthors() {
        return this.authors;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    /**
     * Resets all state, then records every author in the whole corpus. For each category it builds
     * a continuum for each of those authors, so every category has the same m.
     */
    protected void setCorpus(ICorpus corpus) {
        this.corpus = corpus;
        this.authors = new ArrayList<String>();
        this.categories = new ArrayList<String>();
        this.continuums = new HashMap<String, Map<String, IAnnotationSet<IUnit>>>();

        Map<String, IAnnotationSet<IUnit>> annotationsCategories = corpus.getUnitSet().getAnnotationSetByCategory();
        for (String author : corpus.getUnitSet().getAnnotationSetByAuthor().keySet()) {
            this.authors.add(author);
        }

        IAnnotationSet<IUnit> continuumAuthor;
        Map<String, IAnnotationSet<IUnit>> continuumsCategory, annotationsAuthorForCategory;
        for (String category : annotationsCategories.keySet()) {
            this.categories.add(category);
            continuumsCategory = new HashMap<String, IAnnotationSet<IUnit>>();
            annotationsAuthorForCategory = annotationsCategories.get(category).getAnnotationSetByAuthor();
            for (String author : this.authors) {
                // An author with no units in this category gets null from the map; the
                // five-argument overload accepts null and yields a single gap covering the whole
                // continuum.
                continuumAuthor = buidContinuum(annotationsAuthorForCategory.get(author), author, category, beginContinuum, endContinum);
                continuumsCategory.put(author, continuumAuthor);
            }
            this.continuums.put(category, continuumsCategory);
        }
    }

    protected IAnnotationSet<IUnit> getContinuum(String category, String author) {
        return getContinuum(category).get(author);
    }

    protected Map<String, IAnnotationSet<IUnit>> getContinuum(String category) {
        return continuums.get(category);
    }

    @Override
    public double measure(ICorpus corpus) throws MeasureException {
        setCorpus(corpus);
        try {
            return getAlphaReliability();
        } catch (KrippendorffException ex) {
            throw new MeasureException(ex.getMessage());
        }
    }

    public boolean checkCorpus(ICorpus corpus) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Its constructor is private, so only code in Alpha2004 can create one.
     */
    class KrippendorffException extends Exception {

        private KrippendorffException(String message) {
            super(message);
        }
    }

    /**
     * For example 0.2 observed and 0.8 expected give 0.75.
     */
    public double getAlpha(double observedDisagreement, double expectedDisagreement) {
        return 1.0 - (observedDisagreement / expectedDisagreement);
    }

    /**
     * Two overlapping identified units give squared start difference plus squared end difference;
     * g at [2,7) and h at [4,10) give 4 + 9 = 13. An identified unit lying wholly inside a gap of
     * the other author gives its length squared, in either order. Every other case, such as two
     * gaps or a partial overlap with a gap, gives 0. Throws when both units share an author, or
     * when both are identified with different categories.
     */
    protected double deltaCigjh(IUnit unitG, IUnit unitH) throws KrippendorffException {

        if (unitG.getAuthor().equals(unitH.getAuthor())) {
            throw new KrippendorffException("unit G and H have same author.");
        }

        if (!(unitG.getCategory().equals(unitH.getCategory()) || unitG.getCategory().equals(NA) || unitH.getCategory().equals(NA))) {
            throw new KrippendorffException("DELTA cigjh require unit GAP or Same category");
        }

        // The range -l_g < b_g - b_h < l_h holds exactly when the two spans overlap.
        if (!(unitG.getCategory().equals(NA) || unitH.getCategory().equals(NA)) && (-l(unitG)) < (b(unitG) - b(unitH)) && (b(unitG) - b(unitH)) < l(unitH)) {
            return Math.pow((b(unitG) - b(unitH)), 2) + Math.pow(((b(unitG) + l(unitG)) - b(unitH) - l(unitH)), 2);
        } else if ((!unitG.getCategory().equals(NA) && (unitH.getCategory().equals(NA)))
                && ((l(unitH) - l(unitG)) >= (b(unitG) - b(unitH)) && (b(unitG) - b(unitH)) >= 0)) {
            return Math.pow(l(unitG), 2);
        } else if ((!unitH.getCategory().equals(NA) && (unitG.getCategory().equals(NA)))
                && ((l(unitH) - l(unitG)) <= (b(unitG) - b(unitH)) && (b(unitG) - b(unitH)) <= 0)) {
            return Math.pow(l(unitH), 2);
        } else {
            return 0;
        }
    }

    /**
     * Walks the units in list order, adding a gap from the current position up to each unit's
     * start where there is room, then the unit, then a trailing gap up to maxSize, which is an end
     * position. From 0 to 10 with units [2,4) and [6,8) it yields gap [0,2), [2,4), gap [4,6),
     * [6,8), gap [8,10). Units must be sorted by start; a unit starting before the current
     * position gets no gap in front of it.
     */
    protected IAnnotationSet<IUnit> buidContinuum(IAnnotationSet<IUnit> as, String author, String category, int begin, int maxSize) {
        IAnnotationSet<IUnit> set = new AnnotationSetImpl();
        int indexContinuum = begin;
        if (as != null) {
            if (as.getAnnotations() != null) {
                for (IUnit u : as.getAnnotations()) {
                    if (u.getStartIndex() > indexContinuum) {
                        // Gaps carry the given author, so deltaCigjh can tell them apart from
                        // other authors' units.
                        set.addAnnotation(new UnitImpl(author, NA, indexContinuum, u.getStartIndex()));
                    }
                    set.addAnnotation(u);
                    indexContinuum = u.getEndIndex();
                }
            }
        }
        if (indexContinuum < maxSize) {
            set.addAnnotation(new UnitImpl(author, NA, indexContinuum, maxSize));
        }

        return set;
    }

    /**
     * Takes author and category from the first unit, so the set needs at least one unit.
     */
    protected IAnnotationSet<IUnit> buidContinuum(IAnnotationSet<IUnit> annotationSet, int beginContinuum, int endContinum) {

        String author = annotationSet.getAnnotations().get(0).getAuthor(), category = annotationSet.getAnnotations().get(0).getCategory();
        return buidContinuum(annotationSet, author, category, beginContinuum, endContinum);

    }

    /**
     * True only when both units are identified, neither being a gap.
     */
    protected boolean areSameNoGap(IUnit unitG, IUnit unitH) {
        return (vCig(unitG) == vCig(unitH) && vCig(unitH) == IDENTIFIED_UNIT);
    }

    protected double getNonOverlappingSize(IUnit unitG, IUnit unitH) {

        return 0.0;
    }

    /**
     * Gap units give 0, all others 1.
     */
    protected int vCig(IUnit cig) {
        return cig.getCategory().equals(NA) ? GAP : IDENTIFIED_UNIT;
    }

    /**
     * Span length, end minus start, as a double.
     */
    protected double l(IUnit unit) {
        return unit.getEndIndex() - unit.getStartIndex();
    }

    /**
     * Start position of the unit.
     */
    protected double b(IUnit unit) {
        return unit.getStartIndex();
    }
}
