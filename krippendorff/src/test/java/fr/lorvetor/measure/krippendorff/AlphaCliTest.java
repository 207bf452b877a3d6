/*
 * Writes annotation files into a temporary folder, runs AlphaCli.main on them with stdout and
 * stderr captured, and checks what the program prints. Most tests read only the number on the last
 * stdout line and compare it with a known alpha to 1e-8. The others check that -v prints the
 * report and that bad arguments print a reason on stderr and the usage on stdout.
 */
package fr.lorvetor.measure.krippendorff;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line's jobs, run through AlphaCli.main as a user runs them. */
class AlphaCliTest {

    /**
     * Rows of six fields each, after a first header row; coders A and B have four rows each and C
     * has three, so 11 annotations in all.
     */
    static final String SIX = "length=30,length=30,x,,0,0\n"
            + "1,A,a,,0,5\n2,A,b,,8,12\n3,A,a,,15,22\n4,A,c,,24,28\n"
            + "5,B,a,,1,5\n6,B,b,,8,13\n7,B,b,,15,22\n8,B,c,,25,29\n"
            + "9,C,a,,0,6\n10,C,b,,9,12\n11,C,a,,16,22\n";
    /**
     * One line per coder, tokens separated by spaces; some tokens, such as A,4, have no third
     * part.
     */
    static final String KAPPA = "A,1,a A,2,a A,3,b A,4 A,5,c A,6,c\n"
            + "B,1,a B,2,b B,3,b B,4,c B,5,c B,6,c\n"
            + "C,1,a C,2,a C,3,b C,4 C,5,c C,6\n";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so a file name can be reused
     * across tests.
     */
    @TempDir
    Path dir;

    String file(String name, String content) throws Exception {
        // The returned path string goes straight to -f.
        return Files.writeString(dir.resolve(name), content).toString();
    }

    /** Runs the program; returns what it printed on stdout and stderr. */
    static String[] run(String... args) {
        // The real streams are kept so the finally block can restore them; without that, output
        // from later tests would go into this buffer.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o));
        System.setErr(new PrintStream(e));
        try {
            // If main throws, the streams are restored first and the exception then fails the
            // test.
            AlphaCli.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[]{o.toString(), e.toString()};
    }

    /** The value printed on the last line. */
    static double value(String... args) {
        // Only stdout is read. trim drops the final newline, so the last element is the value
        // line; parseDouble also ignores surrounding whitespace, such as a stray carriage return.
        String[] lines = run(args)[0].trim().split("\n");
        return Double.parseDouble(lines[lines.length - 1]);
    }

    @Test
    void eachMeasureOnCsv() throws Exception {
        String f = file("six.csv", SIX);
        // The -m codes u, clu, flu and lu each select a measure over the same file.
        assertEquals(0.510378669, value("-f", f, "-m", "u"), 1e-8);
        assertEquals(0.523405985, value("-f", f, "-m", "clu"), 1e-8);
        assertEquals(0.551053391, value("-f", f, "-m", "flu"), 1e-8);
        assertEquals(0.496658430, value("-f", f, "-m", "lu"), 1e-8);
    }

    @Test
    void fourColumnCsvWithHandCheckedLu() throws Exception {
        // B marks only half of A's unit: observed x|x 10, x|NA 10 of 20 gives Do = De = 0.5.
        String f = file("four.csv", "length=10,x,0,0\nA,x,0,10\nB,x,0,5\n");
        // With Do = De = 0.5, alpha = 1 - 0.5 / 0.5 = 0.
        assertEquals(0, value("-f", f, "-m", "lu"), 1e-12);
    }

    @Test
    void kappaFormatsMergeOrSplitRuns() throws Exception {
        String f = file("k.txt", KAPPA);
        // The same tokens read under the two formats give different u alphas, 0.5009 and 0.5650.
        assertEquals(0.500891266, value("-f", f, "-F", "kappa", "-m", "u"), 1e-8);
        assertEquals(0.565037283, value("-f", f, "-F", "kappa-seg", "-m", "u"), 1e-8);
    }

    @Test
    void metricsChangeClu() throws Exception {
        String f = file("six.csv", SIX);
        // interval and interval-str give the same c|u value; ratio gives a different one.
        assertEquals(0.664312042, value("-f", f, "-m", "clu", "-M", "interval"), 1e-8);
        assertEquals(0.664312042, value("-f", f, "-m", "clu", "-M", "interval-str"), 1e-8);
        assertEquals(0.573309463, value("-f", f, "-m", "clu", "-M", "ratio"), 1e-8);
    }

    @Test
    void luTakesTheBlankCategoryUnderEveryMetric() throws Exception {
        String f = file("six.csv", SIX);
        assertEquals(0.285397646, value("-f", f, "-m", "lu", "-M", "interval"), 1e-8);
        assertEquals(0.285397646, value("-f", f, "-m", "lu", "-M", "interval-str"), 1e-8);
        assertEquals(0.397827077, value("-f", f, "-m", "lu", "-M", "ratio"), 1e-8);
    }

    @Test
    void perfectAgreementGivesOne() throws Exception {
        // Both coders mark the same two units, so every measure must give exactly 1; m names the
        // failing measure.
        String f = file("same.csv", "length=12,x,0,0\nA,a,0,4\nA,b,6,9\nB,a,0,4\nB,b,6,9\n");
        for (String m : new String[]{"u", "clu", "flu", "lu"}) {
            assertEquals(1, value("-f", f, "-m", m), 1e-12, m);
        }
    }

    @Test
    void verbosePrintsReportAndBootstrap() throws Exception {
        String f = file("six.csv", SIX);
        // -v alone prints the matrices but no bootstrap section.
        String report = run("-f", f, "-m", "clu", "-v")[0];
        assertTrue(report.contains("OBSERVED MATRIX") && report.contains("EXPECTED MATRIX"));
        assertFalse(report.contains("Distribution of bootstrapped alphas"));
        String boot = run("-f", f, "-m", "clu", "-v", "-b")[0];
        assertTrue(boot.contains("Distribution of bootstrapped alphas"));
        // 95.0% comes from 100 - 100 x pLevel in BootstrapRenderer, so the default p level here is
        // 0.05.
        assertTrue(boot.contains("Confidence Interval (95.0%)"));
    }

    @Test
    void fluReportTakesItsTwoCategoriesUnderAMetric() throws Exception {
        String f = file("six.csv", SIX);
        String report = run("-f", f, "-m", "flu", "-M", "ratio", "-v")[0];
        assertTrue(report.contains("Metric2013Ratio") && report.contains("EXPECTED MATRIX"));
    }

    @Test
    void badInputPrintsReasonThenUsage() throws Exception {
        String f = file("six.csv", SIX);
        // Index 1 is stderr, which holds the reason; index 0 is stdout, which holds the usage.
        String[] r = run("-f", f, "-m", "zz");
        assertTrue(r[1].contains("Unknow measure 'zz'") && r[0].contains("usage: alpha"));
        r = run("-f", f, "-m", "u", "-F", "xx");
        assertTrue(r[1].contains("Unknow annotation format 'xx'") && r[0].contains("usage: alpha"));
        // This path was never written.
        r = run("-f", dir.resolve("none.csv").toString(), "-m", "u");
        assertTrue(r[1].contains("Unknow file") && r[0].contains("usage: alpha"));
    }
}
