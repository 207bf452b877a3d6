/*
 * Holds the shared state and helpers for unitizing alpha measures: per-author continuums, observed
 * and expected coincidence matrices keyed by category, a category distance metric, and the
 * resulting disagreement values. Subclasses fill the matrices and the cluDo, cluDe and total
 * fields during a measurement. The getters, text dumps and repport only read those fields, so they
 * give meaningful output only after a measurement. buildContinuum turns each author's units into a
 * cover of the whole text by inserting NA gap units, and intersectSize supplies the overlap
 * lengths that subclasses accumulate. The remaining getters expose counts and totals for
 * bootstrapping.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal;
import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AlphaluBase
        implements IMeasure, Bootstrappable {

    protected int[] countByCategory;
    /**
     * Exposed through getEfunctionValues and emptied by resetForBootstrapping; nothing in this
     * class adds values to it.
     */
    protected ArrayList<Double> eFunctionValues;

    protected MatrixNumeric<String> observedMatrix;
    /**
     * Incremented cell by cell through incrementCell, so it must be assigned before that method is
     * called; no constructor here creates it.
     */
    protected MatrixNumeric<String> countsOfObservedMatrix;
    protected MatrixNumeric<String> expectedMatrix;
    protected List<String> categories;
    protected List<String> authors;
    protected Metric2013 metric;
    /**
     * Gap-filled unit sets from buildContinuum, one per author key.
     */
    protected Map<String, IAnnotationSet<IUnit>> continuums;
    /**
     * Text length of the measured corpus; getTotalLength multiplies it by the author count.
     */
    protected int continumSize;
    protected int continuumBegin = 0;
    /**
     * Count of overlapping unit pairs found while filling the observed matrix, reported by getNo
     * and zeroed by resetForBootstrapping.
     */
    protected int numberOfIntersections = 0;

    /**
     * Category label of the filler units buildContinuum inserts where an author marked nothing;
     * the leading space is part of the label, so every comparison must use this exact string.
     */
    public static String NA = " NA";

    public static String VALUED = " V";
    /**
     * CuDo . Measure given authors observations.
     */
    protected double cluDo;
    /**
     * CuDe . Measure given authors expected results.
     */
    protected double cluDe;
    /**
     * Alpha value.
     */
    protected double total;

    protected int nbrUnits;
    /**
     * Timer in ms
     */
    protected double time;

    /**
     * Lists start empty and the matrices stay null until a subclass runs a measurement.
     */
    public AlphaluBase(Metric2013 metric) {
        this.metric = metric;
        this.authors = new ArrayList<String>();
        this.categories = new ArrayList();
        this.eFunctionValues = new ArrayList<Double>();
    }

    /**
     * Falls back to the nominal metric.
     */
    public AlphaluBase() {
        this(new Metric2013Nominal());
    }

    /**
     * Clears only the bootstrap counters; matrices, categories and the alpha values keep their
     * last contents.
     */
    protected void resetForBootstrapping() {
        numberOfIntersections = 0;
        eFunctionValues.clear();
    }

    //=== GETTERS =========================================================================================================

    public MatrixNumeric<String> getObservedMatrix() {
        return this.observedMatrix;
    }

    public MatrixNumeric<String> getExpectedMatrix() {
        return this.expectedMatrix;
    }

    /**
     * Distance between two categories under the current metric; AlphaluNew skips category pairs
     * for which this is zero.
     */
    public double getMetric(String c, String k) {
        return metric.getMetric(c, k);
    }

    @Override
    public Metric2013 getMetric() {
        return metric;
    }

    public void setMetric(Metric2013 metric) {
        this.metric = metric;
    }

    public double getTotal() {
        return total;
    }

    public double getCluDo() {
        return cluDo;
    }

    public double getCluDe() {
        return cluDe;
    }

    public int getNbrAnnotators() {
        return authors.size();
    }

    public int getNbrCategories() {
        return this.categories.size();
    }

    public int getNbrUnits() {
        return this.nbrUnits;
    }

    public List<String> getCategories() {
        return categories;
    }

    public MatrixNumeric<String> getObservedCoincidencesMatrix() {
        return observedMatrix;
    }

    public MatrixNumeric<String> getExpectedCoincidencesMatrix() {
        return expectedMatrix;
    }
    //=============================================================================================

    protected double intersectSize(IUnit unitG, IUnit unitH) {
        // Overlap length of two index ranges, which is zero or negative when they are disjoint;
        // [2,6] and [4,9] give min(6,9) − max(2,4) = 2, while [0,2] and [5,7] give −3, so callers
        // must test for a positive result.
        return Math.min(unitH.getEndIndex(), unitG.getEndIndex()) - Math.max(unitG.getStartIndex(), unitH.getStartIndex());
    }

    protected double unitSize(IUnit u) {
        return u.getEndIndex() - u.getStartIndex();
    }

    //=== DUMP MATRIX =========================================================================================================
    public String normalizeString(String s, int size) {
        return normalizeString(s, size, ' ');
    }

    /**
     * Right-aligns s in a field of size characters by left-padding it with fillChar, or cuts it to
     * its first size characters when it is longer; ("ab", 4, '.') gives "..ab" and ("abcdef", 4)
     * gives "abcd".
     */
    public String normalizeString(String s, int size, char fillChar) {
        if (s.length() > size) {
            return s.substring(0, size);
        }
        String out = "";
        for (int i = s.length(); i < size; i++) {
            out += fillChar;
        }

        return out + s;
    }

    public String dumpMatric(MatrixNumeric<String> matrix) {
        // The pattern's length, nine characters, also sets the column width.
        return dumpMatric(matrix, "##0.00###");
    }

    //FACTORY ___________________________________________________________________
    public abstract AlphaluBase newOne(Metric2013 metric);
    //___________________________________________________________________________

    public String dumpMatric(MatrixNumeric<String> matrix, String format) {
        String out = "";
        int colSize = format.length();
        NumberFormat numberFormat = new DecimalFormat(format);

        String head = normalizeString("", colSize) + " ";
        String lineSep = "";
        String bottom = normalizeString("", colSize) + " ";
        // Each column key becomes one printed row holding getValue(col, row) for every line key,
        // ended by getTotalLine(col); the bottom row collects getTotalColunm for each key.
        for (String col : matrix.getColumns()) {
            head += "| " + normalizeString(col, colSize) + " ";
            String line = normalizeString(col, colSize) + " ";

            // Rebuilt on every pass, so the separator placed around the header is the one built
            // for the last column; an empty matrix leaves it empty.
            lineSep = normalizeString("", colSize, '-') + "-";

            for (String row : matrix.getLines()) {
                line += "| " + normalizeString(numberFormat.format(matrix.getValue(col, row)), colSize) + " ";
                lineSep += "+--" + normalizeString("", colSize, '-');
            }

            bottom += "| " + normalizeString(numberFormat.format(matrix.getTotalColunm(col)), colSize) + " ";

            line += " = " + numberFormat.format(matrix.getTotalLine(col));
            out += line + '\n' + lineSep + "\n";
        }

        return lineSep + '\n' + head + '\n' + lineSep + "\n" + out + bottom + " = " + numberFormat.format(matrix.getTotal()) + "\n";
    }

    /**
     * Prints the metric as a grid over the current categories, so it shows only the categories
     * gathered by the last measurement.
     */
    public String dumpMetric(Metric2013 m) {
        String format = "###0.##";
        NumberFormat numberFormat = new DecimalFormat(format);
        String out = "";
        int colSize = format.length();
        String head = normalizeString("", colSize) + " ";
        String lineSep = "";

        for (String col : categories) {
            head += "| " + normalizeString(col, colSize) + " ";
            String line = normalizeString(col, colSize) + " ";
            lineSep = normalizeString("", colSize, '-') + "-";

            for (String row : categories) {
                line += "| " + normalizeString(numberFormat.format(m.getMetric(col, row)), colSize) + " ";
                lineSep += "+--" + normalizeString("", colSize, '-');
            }
            out += line + '\n' + lineSep + "\n";
        }

        return lineSep + '\n' + head + '\n' + lineSep + "\n" + out;
    }

    public String dumpObserved() {
        return dumpMatrix("##0.0####", " OBSERVED MATRIX", getObservedMatrix());
    }

    public String dumpExpected() {
        return dumpMatrix("##0.0####", " EXPECTED MATRIX", getExpectedMatrix());
    }

    public String dumpMatrix(String format, String title, MatrixNumeric<String> matrix) {
        // The banner is left-padded with '#' to about the table width: the label column plus one
        // per matrix column, each the pattern length plus two.
        String line = normalizeString(title, (1 + matrix.getColumns().size()) * (format.length() + 2), '#') + "\n";
        String out = dumpMatric(matrix, format);
        return line + out;
    }

    //===== GET CONTINIUM =============================================================

    protected Map<String, IAnnotationSet<IUnit>> buildContinuum(ICorpus corpus) {
        Map<String, IAnnotationSet<IUnit>> continuums = new HashMap<String, IAnnotationSet<IUnit>>();
        Map<String, IAnnotationSet<IUnit>> byAuthor = corpus.getUnitSet().getAnnotationSetByAuthor();

        // The continuum spans indexes 0 to the corpus text size for every author.
        int continumSize = corpus.getTextSize();
        int continuumEnd = continumSize;
        for (String author : byAuthor.keySet()) {
            IAnnotationSet<IUnit> continuumAuthor = new AnnotationSetImpl<IUnit>();
            int caret = 0;
            // Units are taken in the order getAnnotations returns them, and a gap is filled only
            // when a unit starts beyond the previous unit's end; for text size 10 with units [2,5]
            // and [7,8], the result is NA[0,2], [2,5], NA[5,7], [7,8], NA[8,10].
            for (IUnit unit : byAuthor.get(author).getAnnotations()) {
                // Hook run on each unit before its bounds are read; empty in this class.
                normalizeUnit(unit);

                if (unit.getStartIndex() > caret) {
                    continuumAuthor.addAnnotation(new UnitImpl(author, NA, caret, unit.getStartIndex()));
                }
                continuumAuthor.addAnnotation(unit);
                caret = unit.getEndIndex();
            }
            // Pads the tail so the continuum ends exactly at the text size.
            if (caret < continuumEnd) {
                continuumAuthor.addAnnotation(new UnitImpl(author, NA, caret, continuumEnd));
            }
            continuums.put(author, continuumAuthor);
        }
        return continuums;
    }

    public abstract String getName();

    /**
     * time is read as an elapsed duration in milliseconds, which holds only after a measurement
     * has finished; the metric banner is 10 characters per category plus 10 wide.
     */
    public String repport() {
        String out = getName() + " \t = " + total + '\n';
        out += "Do \t = " + getCluDo() + "\n";
        out += "De \t = " + getCluDe() + "\n";
        out += "In \t = " + (time / 1000.0) + " sec\n";
        out += normalizeString(" " + (getMetric().getClass().getSimpleName()) + " ", 10 * (categories.size() + 1), '#');
        out += "\n" + dumpMetric(getMetric()) + "\n";
        out += dumpObserved() + '\n';

        out += dumpExpected();

        out += "";

        return out;
    }

    @Override
    public String toString() {
        return repport();
    }

    /**
     * Empty by default; subclasses may override it to adjust units before buildContinuum places
     * them.
     */
    protected void normalizeUnit(IUnit unit) {
    }

    /**
     *
     * @return y
     */
    @Override
    public long getNo() {
        return numberOfIntersections;
    }

    /**
     * e
     */
    @Override
    public ArrayList<Double> getEfunctionValues() {
        return eFunctionValues;
    }

    /**
     * y.
     */
    @Override
    public double getExpected() {
        return cluDe;
    }

    /**
     * L.
     */
    @Override
    public double getDivider() {
        // The observed matrix total rounded to the nearest whole number, returned as a double.
        return Math.round(observedMatrix.getTotal());
    }

    /**
     * Adds one to the (s1, s2) cell of countsOfObservedMatrix; a cell that has not been touched
     * starts from whatever the matrix returns for it.
     */
    public void incrementCell(String s1, String s2) {
        double val = countsOfObservedMatrix.getValue(s1, s2);
        val += 1;
        countsOfObservedMatrix.setValue(s1, s2, val);
    }

    public int getM() {
        // Half the observed total times one less than the author count, truncated to int and
        // capped at 100000; a total of 40 with 3 authors gives 20 × 2 = 40.
        return Math.min(100000, (int) ((observedMatrix.getTotal() / 2.0) * (authors.size() - 1)));
    }

    public int getTotalLength() {
        // Full continuum length summed over all authors, e.g. text size 50 with 3 authors gives
        // 150.
        return continumSize * authors.size();
    }
}
