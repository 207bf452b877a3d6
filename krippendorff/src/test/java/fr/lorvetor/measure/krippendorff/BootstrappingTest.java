/*
 * Tests the bootstrap classes and the alpha measures they resample, mostly on corpora read from
 * small CSV files written into a temporary folder. Each bootstrap test runs a measure on a corpus
 * first, then hands the measured object and the corpus to a bootstrap object and checks its
 * distribution, its confidence bounds or its counts. Other tests read the matrices the alpha
 * classes build and the chart the plugin shows. The last runs the command-line demo, only when a
 * display exists.
 */
package fr.lorvetor.measure.krippendorff;

import static org.junit.jupiter.api.Assertions.*;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluBase;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaclu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphalu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaclu3;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping11Avril2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.BootstrappingU2015;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.UnitImpl;
import fr.lorvetor.measure.sufflingplugin.CorpusObservableImpl;
import fr.lorvetor.measure.utils.CorpusUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootstrappingTest {

    /**
     * JUnit gives each test its own fresh folder, so files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    ICorpus corpus() throws Exception {
        // Writes the shared AlphaCliTest.SIX text to c.csv and reads it in Richter format, so
        // every test calling this measures the same corpus.
        return CorpusUtil.loadFromRichterFile(Files.writeString(dir.resolve("c.csv"), AlphaCliTest.SIX).toFile());
    }

    @Test
    void bootstrapFillsItsDistributionKeyedByAlpha() throws Exception {
        Alphaclu clu = new Alphaclu();
        ICorpus c = corpus();
        clu.measure(c);
        Bootstrapping b = new Bootstrapping(clu, c);
        b.bootstrap();
        Map<Double, Double> datas = b.getBootstrapDatas();
        // The map holds a count for each alpha value drawn. The counts must add up to the number
        // of iterations, and the smallest and largest keys must match the computed minimum and
        // maximum.
        assertEquals(b.getxIterations(), datas.values().stream().mapToDouble(Double::doubleValue).sum(), 1e-9);
        assertEquals(b.calculateMinimum(), datas.keySet().stream().mapToDouble(Double::doubleValue).min().getAsDouble(), 1e-9);
        assertEquals(b.calculateMaximum(), datas.keySet().stream().mapToDouble(Double::doubleValue).max().getAsDouble(), 1e-9);
    }

    /** Every coincidence of a perfectly agreeing corpus weighs 0: the redraw must still end. */
    @Test
    void bootstrapOfAPerfectlyAgreeingCorpusEndsAtOne() throws Exception {
        // Both coders mark A on 0-5 and B on 6-10, so they agree fully and alpha is exactly 1.
        ICorpus c = CorpusUtil.loadFromRichterFile(
                Files.writeString(dir.resolve("p.csv"), "ann,A,0,5\nann,B,6,10\nbob,A,0,5\nbob,B,6,10\n").toFile());
        Alphaclu3 clu = new Alphaclu3();
        assertEquals(1, clu.measure(c), 1e-9);
        Bootstrapping11Avril2015 b = new Bootstrapping11Avril2015(clu, c, 100, 0.05, 0.9);
        // Runs bootstrap in another thread and fails after 20 seconds, so a redraw loop that never
        // ends fails the test instead of hanging the build.
        assertTimeoutPreemptively(Duration.ofSeconds(20), b::bootstrap);
        assertEquals(1, b.getMinimumConfidenceInterval(), 1e-4);
        assertEquals(1, b.getMaximumConfidenceInterval(), 1e-4);
    }

    /** Seven coders, each with its own category: every coincidence is 1/6 and rounds up. */
    @Test
    void bootstrapOfCoincidencesInSixthsEnds() throws Exception {
        CorpusImpl c = new CorpusImpl(10, 1);
        for (String coder : new String[]{"a", "b", "c", "d", "e", "f", "g"}) {
            // Each coder marks position 0-1 with a category equal to its own name, so no two
            // coders share a category.
            c.getUnitSet().addAnnotation(new UnitImpl(coder, coder, 0, 1));
        }
        Alphaclu clu = new Alphaclu();
        clu.measure(c);
        Bootstrapping b = new Bootstrapping(clu, c);
        b.bootstrap();
        // Only the order of the bounds is checked; reaching this line shows that bootstrap
        // returned.
        assertTrue(b.getMinimumConfidenceInterval() <= b.getMaximumConfidenceInterval());
    }

    /** A second bootstrap on the same object counts the values anew. */
    @Test
    void bootstrapU2015TwiceKeepsItsCounts() throws Exception {
        ICorpus c = corpus();
        KrippendorffUAlpha2015 u = new KrippendorffUAlpha2015();
        u.measure(c);
        BootstrappingU2015 b = new BootstrappingU2015(u, c, 100, 0.05, 0.9);
        b.bootstrap();
        // The minimum taken after the first run must come back unchanged after the second run on
        // the same object.
        int min = b.computeMin();
        b.bootstrap();
        assertEquals(min, b.computeMin());
    }

    /**
     * Searches the component tree depth first and returns the first ChartPanel met, or null when
     * there is none.
     */
    static ChartPanel findChart(Component c) {
        if (c instanceof ChartPanel) {
            return (ChartPanel) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ChartPanel p = findChart(child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    void cluPluginPlotsTheBootstrapAroundItsAlpha() throws Exception {
        ICorpus c = corpus();
        CorpusObservableImpl observable = new CorpusObservableImpl(c.getTextSize());
        observable.loadCorpus(c);
        AlphaCLU2013Plugin plugin = new AlphaCLU2013Plugin();
        plugin.setCorpusObservable(observable);
        // The X values of the plot's first series are the bootstrapped alphas; the loop below
        // averages them.
        XYDataset d = findChart(plugin.getResultDetailsView()).getChart().getXYPlot().getDataset();
        double alpha = ((Alphaclu) plugin.getMeasure()).getTotal(), mean = 0;
        for (int i = 0; i < d.getItemCount(0); i++) {
            mean += d.getXValue(0, i) / d.getItemCount(0);
        }
        // The mean of the resampled alphas must lie within 0.2 of the alpha measured on the full
        // corpus.
        assertEquals(alpha, mean, 0.2);
    }

    /** The alpha classes read line totals, column totals and the grand total of their matrices. */
    @Test
    void matrixTotalsAsTheMeasuresReadThem() throws Exception {
        ICorpus c = corpus();
        for (AlphaluBase a : new AlphaluBase[]{new Alphalu(), new Alphaclu()}) {
            a.measure(c);
            MatrixNumeric<String> o = a.getObservedMatrix();
            double lines = 0;
            for (String k : o.getLines()) {
                // For each key the line total must equal the column total.
                assertEquals(o.getTotalLine(k), o.getTotalColunm(k), 1e-9);
                lines += o.getTotalLine(k);
            }
            // The line totals must add up to the grand total, and the expected matrix must carry
            // the same grand total as the observed one.
            assertEquals(o.getTotal(), lines, 1e-9);
            assertEquals(o.getTotal(), a.getExpectedMatrix().getTotal(), 1e-9);
        }
        // lu pairs every position of each coder's continuum: 3 coders x 30 positions.
        Alphalu lu = new Alphalu();
        lu.measure(c);
        assertEquals(90, lu.getObservedMatrix().getTotal(), 1e-9);
    }

    @Test
    void testBootStrapPrintsReportAndShowsChart() throws Exception {
        // The demo opens a window, so the test is skipped when no display exists.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        // Standard output is redirected into a buffer so the report can be searched; the finally
        // block restores it even if main throws.
        System.setOut(new java.io.PrintStream(o));
        try {
            TestBootStrap.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(o.toString().contains("c|u \u03b1"));
        boolean shown = false;
        // Looks for a visible frame titled Bootstrap and disposes of it so it does not stay open
        // after the test.
        for (Frame f : Frame.getFrames()) {
            if ("Bootstrap".equals(f.getTitle()) && f.isVisible()) {
                shown = true;
                f.dispose();
            }
        }
        assertTrue(shown);
    }
}
