/*
 * Tests for the gamma measure variants, the console program, the binomial fit's main and the
 * expected value over a corpus set, all on small hand-built corpora. corpus turns
 * "author,category,start,end" rows into a corpus. Each measure tested on same must give exactly 1,
 * and on the differing corpora a finite value below 1. run captures what a main prints. Timeouts
 * guard the tests that check a loop ends.
 */
package fr.lorvetor.measure.glozz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.glozz.strategy.calculator.binomial.LoiBinomiale;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialNominal;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCombi;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSporadic;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.UnitImpl;

/** The gamma programs, each variant's measure and the expected values, on small corpora of 2 to 5 annotators. */
public class GammaMeasuresTest {

	/** rows "author,category,start,end" */
	public static ICorpus corpus(String... rows) {
		// Every test corpus is built with the same arguments, 40 and 0. All the positions below
		// end at or before 38.
		CorpusImpl c = new CorpusImpl(40, 0);
		for (String row : rows) {
			// Plain comma split with no trimming, so rows carry no spaces. A bad number throws
			// NumberFormatException.
			String[] r = row.split(",");
			c.addAnnotation(new UnitImpl(r[0], r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3])));
		}
		return c;
	}

	static ICorpus same() {
		// Two annotators with identical bounds and categories: full agreement.
		return corpus("A,N,0,5", "A,V,6,10", "A,N,12,20", "B,N,0,5", "B,V,6,10", "B,N,12,20");
	}

	static ICorpus differing2() {
		// B widens the first unit, changes V to N at 6-10, moves the third start and puts its J
		// unit at 33-38, which does not overlap A's 22-30.
		return corpus("A,N,0,5", "A,V,6,10", "A,N,12,20", "A,J,22,30", "B,N,0,6", "B,N,6,10", "B,N,13,20", "B,J,33,38");
	}

	static ICorpus differing3() {
		// Three annotators: B shortens and changes a category, C shifts starts and adds an extra J
		// unit.
		return corpus("A,N,0,5", "A,V,6,10", "A,N,12,20", "B,N,0,6", "B,V,6,10", "B,J,12,19",
				"C,N,1,5", "C,V,7,10", "C,N,12,20", "C,J,25,30");
	}

	/**
	 * Three named corpora, used for expected values and for data-driven categorial weights.
	 */
	static CorpusSet set() {
		CorpusSet cs = new CorpusSet();
		cs.addCorpus(differing3(), "d3");
		cs.addCorpus(differing2(), "d2");
		cs.addCorpus(corpus("A,N,0,8", "A,J,10,20", "B,N,2,8", "B,V,11,20", "B,J,30,35"), "other");
		return cs;
	}

	static void assertDisagreement(double gamma) {
		// isFinite rules out NaN and infinities. A value below 1 means less than full agreement,
		// and negative values pass.
		assertTrue(Double.isFinite(gamma) && gamma < 1, "gamma " + gamma);
	}

	@Test
	void consolePrintsCorpusThenTotal(@TempDir Path dir) throws Exception {
		// Console input has six comma-separated fields per line. In same, A and B agree. In diff,
		// B's categories and bounds differ.
		Path same = Files.writeString(dir.resolve("same.csv"), "1,A,N,f,0,5\n2,A,V,f,6,10\n3,B,N,f,0,5\n4,B,V,f,6,10\n");
		Path diff = Files.writeString(dir.resolve("diff.csv"), "1,A,N,f,0,5\n2,A,V,f,6,10\n3,B,V,f,0,4\n4,B,V,f,12,18\n");
		String out = run(() -> GlozzGammaConsole.main(new String[] {same.toString()}));
		// The "#UNITS" section must be printed before the "Total: 1.0" line.
		assertTrue(out.indexOf("#UNITS") < out.indexOf("Total: 1.0"), out);
		out = run(() -> GlozzGammaConsole.main(new String[] {diff.toString()}));
		// Parses everything after the last "Total: ", with trim dropping the final line break.
		assertDisagreement(Double.parseDouble(out.substring(out.lastIndexOf("Total: ") + 7).trim()));
	}

	@Test
	void mobiusWithEveryDissimilarity() throws Exception {
		// Every positional and categorial combination gets a fresh instance, so no setting carries
		// over between runs.
		for (String pos : GlozzGammaMobius.DISSIMILARITIES_POSITIONNAL) {
			for (String cat : GlozzGammaMobius.DISSIMILARITIES_CATEGORIAL) {
				GlozzGammaMobius gamma = new GlozzGammaMobius();
				gamma.setPrecision(20);
				gamma.setDissimilarityPositionnal(pos);
				gamma.setDissimilarityCategorial(cat);
				gamma.setCorpusSet(set());
				gamma.setDissimilarityMeasured(GlozzGammaMobius.DISSIMILARITY_MEASURED_CATEGORIAL);
				double g = gamma.measure(differing3());
				assertDisagreement(g);
				assertEquals(g, gamma.getResult());
				// The measured value must lie within the reported bounds. The message names the
				// failing pair.
				assertTrue(gamma.getResultInf() <= g && g <= gamma.getResultSup(), pos + "/" + cat);
			}
		}
		// Default settings still give exactly 1 on identical annotations.
		assertEquals(1, new GlozzGammaMobius().measure(same()));
	}

	@Test
	void gammaAndFalsePosNegAfterCorpusSet() throws Exception {
		GlozzGamma gamma = new GlozzGamma();
		gamma.setDissimilarityCategorial(GlozzGamma.DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN);
		gamma.setCorpusSet(set());
		assertDisagreement(gamma.measure(differing2()));
		assertEquals(1, gamma.measure(same()));
		GlozzGammaFalsePosNeg fpn = new GlozzGammaFalsePosNeg();
		fpn.setCorpusSet(set());
		assertDisagreement(fpn.measure(differing3()));
		assertEquals(1, fpn.measure(same()));
	}

	@Test
	void categorialWeightTakesTheCorpusSetData() throws Exception {
		// the same settings, the weight chosen before the corpus set or after it
		GlozzGamma first = new GlozzGamma();
		GlozzGamma last = new GlozzGamma();
		first.setDissimilarityCategorial(GlozzGamma.DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN);
		last.setDissimilarityCategorial(GlozzGamma.DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN);
		first.setDissimilarityMeasured(GlozzGamma.DISSIMILARITY_MEASURED_CATEGORIAL);
		first.setCorpusSet(set());
		last.setCorpusSet(set());
		last.setDissimilarityMeasured(GlozzGamma.DISSIMILARITY_MEASURED_CATEGORIAL);
		first.measure(differing2());
		last.measure(differing2());
		assertEquals(last.getObservedTmp(), first.getObservedTmp(), 1e-9);

		GlozzGammaMobius mobiusFirst = new GlozzGammaMobius();
		GlozzGammaMobius mobiusLast = new GlozzGammaMobius();
		mobiusFirst.setDissimilarityCategorial(GlozzGammaMobius.DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN);
		mobiusLast.setDissimilarityCategorial(GlozzGammaMobius.DISSIMILARITY_CATEGORIAL_CORPUS_DRIVEN);
		mobiusFirst.setDissimilarityMeasured(GlozzGammaMobius.DISSIMILARITY_MEASURED_CATEGORIAL);
		mobiusFirst.setCorpusSet(set());
		mobiusLast.setCorpusSet(set());
		mobiusLast.setDissimilarityMeasured(GlozzGammaMobius.DISSIMILARITY_MEASURED_CATEGORIAL);
		mobiusFirst.setPrecision(20);
		mobiusLast.setPrecision(20);
		mobiusFirst.measure(differing2());
		mobiusLast.measure(differing2());
		assertEquals(mobiusLast.getObservedTmp(), mobiusFirst.getObservedTmp(), 1e-9);
	}

	@Test
	void gammaCatGivesOneValuePerCategory() throws Exception {
		GlozzGammaCat cat = new GlozzGammaCat();
		cat.setPrecision(20);
		assertDisagreement(cat.measure(differing3()));
		// There must be one per-category result for each category.
		assertEquals(cat.getCategories().size(), cat.getResultK().length);
		assertEquals(1, cat.measure(same()));
	}

	@Test
	void pureCatEntropyOverUnitsPerCoder() throws Exception {
		GlozzEntropyMeasureSpecialPureCat m = new GlozzEntropyMeasureSpecialPureCat(new DissimilarityComputerCombi(
				new DissimilarityComputerCategorialNominal(), new DissimilarityComputerPositionalSporadic()));
		m.setThreshold(2);
		m.setUseCoefUnitLength(false);
		// 5 units by 2 coders: 2.5 units per coder
		double entropy = m.measure(corpus("A,N,0,5", "A,V,6,10", "A,N,12,20", "B,N,0,6", "B,N,6,10"));
		assertTrue(entropy > 0);
		// Entropy is the total alignment weight divided by the units per coder: 5 units over 2
		// coders gives 2.5.
		assertEquals(m.allAlignments.getWeight() / 2.5, entropy, 1e-9);
	}

	@Test
	void positionalAndSerVariants() throws Exception {
		GlozzGammaPos2 pos2 = new GlozzGammaPos2();
		// Only Pos2 is given the corpus set. The other two run with their own settings.
		pos2.setCorpusSet(set());
		for (IMeasure m : new IMeasure[] {new GlozzGammaPos(), pos2, new GlozzSER()}) {
			assertDisagreement(m.measure(differing3()));
			assertEquals(1, m.measure(same()), m.getClass().getSimpleName());
		}
	}

	@Test
	void randomShiftsEndWhenTheCodersFillTheText() {
		// five coders of one 2-character unit each in a 10-character text: as many as the check lets in
		CorpusImpl c = new CorpusImpl(10, 0);
		for (int i = 0; i < 5; i++) {
			c.addAnnotation(new UnitImpl("C" + i, i % 2 == 0 ? "N" : "V", 2 * i, 2 * i + 2));
		}
		GlozzGammaMobius mobius = new GlozzGammaMobius();
		mobius.setPrecision(20);
		GlozzGammaCat cat = new GlozzGammaCat();
		cat.setPrecision(20);
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			mobius.measure(c);
			cat.measure(c);
		});
	}

	@Test
	void expectedOverFewerTextsThanCodersEnds() {
		CorpusSet cs = new CorpusSet();
		cs.addCorpus(differing3(), "d3");
		// Two texts against three annotators. The expected value is computed by setCorpusSet,
		// hence the timeout around that call.
		cs.addCorpus(corpus("A,N,0,8", "B,N,2,8", "C,V,11,20"), "other3");
		GlozzGamma gamma = new GlozzGamma();
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> gamma.setCorpusSet(cs));
		assertTrue(gamma.getExpectedTmp() > 0);
	}

	@Test
	void expectedLeavesOutTheDrawsThatFail() throws Exception {
		GlozzEntropyMeasure everyOtherFails = new GlozzEntropyMeasure() {
			int calls;

			@Override
			public double measure(ICorpus corpus) throws MeasureException {
				// Calls 1 and 3 throw and calls 2 and 4 give 0.5. A result of 0.5 shows the
				// failing draws are left out, whereas counting them as 0 over four draws would
				// give 0.25.
				if (calls++ % 2 == 0) {
					throw new MeasureException("Entropy is NAN !");
				}
				return 0.5;
			}
		};
		assertEquals(0.5, new GlozzExpectedCorpusSet(set()).measure(everyOtherFails, 4));
	}

	@Test
	void loiBinomialePrintsItsFit() throws Exception {
		assertTrue(run(() -> LoiBinomiale.main(new String[0])).length() > 0);
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so main methods declaring them fit.
	 */
	interface Job {
		void run() throws Exception;
	}

	static String run(Job job) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush keeps each println in the buffer. finally restores System.out even when the
		// job throws, and toString decodes with the default charset.
		System.setOut(new PrintStream(bytes, true));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}
}
