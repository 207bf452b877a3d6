/*
 * Checks the rules of ProjectModel that the gamma window's views rely on, using only its public
 * setters, compute and observer events. loadCorpus measures at once and fires start, completed and
 * corpus-changed events in that order. Choosing a corpus from a directory set measures that
 * corpus, and precision and measure choices carry over to later compute calls. calculateExpected
 * records its failures in getExceptions instead of throwing, until a corpus set and both
 * dissimilarities are configured. The corpusSetDirectory and assertBoundsFollowPrecision helpers
 * are static, so other tests can share them.
 */
package fr.lorvetor.measure.glozz.gui.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.lorvetor.measure.glozz.GammaMeasuresTest;
import fr.lorvetor.measure.glozz.GlozzGammaCat;

/** The rules of ProjectModel that the gamma window's views rest on. */
public class ProjectModelRulesTest {

	/**
	 * The names are kept in sorted order, so a sorted getCorpusNames result can be compared with
	 * this array directly.
	 */
	static final String[] FILES = {"a.csv", "b.csv", "c.csv"};

	/** Three files of two annotators who disagree a little; each coder's last unit differs from file to file. */
	public static Path corpusSetDirectory(Path dir) throws Exception {
		for (int i = 0; i < FILES.length; i++) {
			// Each file holds three rows for annotator A and three for B. Only the end of each
			// annotator's third row changes: 20 in a.csv, 21 in b.csv, 22 in c.csv. The files are
			// therefore distinct corpora that give close but unequal results.
			Files.writeString(dir.resolve(FILES[i]), "1,A,N,f,0,5\n2,A,V,f,6,10\n3,A,N,f,12," + (20 + i)
					+ "\n4,B,N,f,0,6\n5,B,N,f,6,10\n6,B,N,f,13," + (20 + i) + "\n");
		}
		// The same directory is returned so that callers can pass it straight to setCorpusSetPath.
		return dir;
	}

	/** (sup - inf) / (1 - gamma) depends only on the precision p: 1/(1-p) - 1/(1+p). */
	static void assertBoundsFollowPrecision(ProjectModel model, int precision) {
		// Worked example: precision 10 gives p = 0.1 and an expected width of 1/0.9 - 1/1.1 ≈
		// 0.2020; the default precision 5 gives ≈ 0.1003.
		double p = precision / 100.0;
		// Dividing by 1 - gamma removes the result from the width. Callers first assert that the
		// result is below 1, because a result of 1 would divide by zero.
		double width = (model.getResultSup() - model.getResultInf()) / (1 - model.getResult());
		assertEquals(1 / (1 - p) - 1 / (1 + p), width, 1e-9);
	}

	@Test
	void measureAndPrecisionChoicesMeasureAgain() {
		ProjectModel model = new ProjectModel();
		List<Object> events = new ArrayList<Object>();
		model.addObserver((o, arg) -> events.add(arg));
		model.loadCorpus(GammaMeasuresTest.corpus("A,N,0,5", "A,V,6,10", "B,N,0,6", "B,N,6,10", "C,N,0,5", "C,V,8,10"), "d3");
		// loadCorpus alone runs a measure, so no compute call is needed before the result is read.
		assertEquals(List.of(ProjectModel.EVENT_MEASURE_STARTS, ProjectModel.EVENT_MESURE_COMPLETED,
				ProjectModel.EVENT_SELECTED_CORPUS_CHANGED), events);
		assertTrue(model.getResult() < 1);
		// No precision has been set yet, so this passing shows that the default precision is 5.
		assertBoundsFollowPrecision(model, 5);
		model.setExpectedPrecision(10);
		// compute is called after each change, so the bounds being checked come from a fresh
		// measure.
		model.compute();
		assertBoundsFollowPrecision(model, 10);
		model.setActiveMeasure(ProjectModel.MEASURE_GAMMA_CAT);
		model.compute();
		assertTrue(model.getMeasure() instanceof GlozzGammaCat);
		// The precision of 10 set before the measure switch still applies to the gamma-cat result.
		assertBoundsFollowPrecision(model, 10);
	}

	@Test
	void selectingACorpusOfTheSetMeasuresIt(@TempDir Path dir) throws Exception {
		ProjectModel model = new ProjectModel();
		// Precision is set before the corpus is chosen, because choosing the corpus is what
		// triggers the measure whose bounds are checked below.
		model.setExpectedPrecision(10);
		model.setCorpusSetPath(corpusSetDirectory(dir).toFile());
		String[] names = model.getCorpusSet().getCorpusNames();
		// The test does not rely on getCorpusNames returning names in a fixed order.
		java.util.Arrays.sort(names);
		assertArrayEquals(FILES, names);
		assertEquals(ProjectModel.NO_CORPUS_SELECTED, model.getSelectedCorpusName());
		model.setSelectedCorpusName("b.csv");
		// The selected corpus must equal the one the set holds under that name, not a reloaded
		// copy.
		assertEquals(model.getCorpusSet().getCorpus("b.csv"), model.getCorpus());
		assertTrue(model.getResult() < 1);
		assertBoundsFollowPrecision(model, 10);
	}

	@Test
	void expectedNeedsAChosenDissimilarity(@TempDir Path dir) throws Exception {
		ProjectModel model = new ProjectModel();
		List<Object> events = new ArrayList<Object>();
		model.addObserver((o, arg) -> events.add(arg));
		// Without a corpus set, the failure is recorded in the exception list and announced
		// through EVENT_ERROR_THROW instead of being thrown.
		model.calculateExpected(true);
		assertEquals("No corpus set selected", model.getExceptions().get(0).getMessage());
		assertTrue(events.contains(ProjectModel.EVENT_ERROR_THROW));

		model.setCorpusSetPath(corpusSetDirectory(dir).toFile());
		model.calculateExpected(true);
		// A corpus set alone is not enough: without dissimilarities the expected value stays
		// "Uncalculated".
		assertEquals("Configure dissimilarity for calculate expected", model.getLastException().getMessage());
		assertEquals("Uncalculated", model.getDisplayableExpected());

		model.setDissimilarityPositionnalName(ProjectModel.DISSIMILARITY_POSITIONAL_SPORADIC);
		model.setDissimilarityCategorialName(ProjectModel.DISSIMILARITY_CATEGORIAL_NOMINAL);
		model.setDeltaEmpty(1);
		model.setExpectedIterations(3);
		// The exceptions recorded so far are counted, so success is shown by no new exception
		// being added.
		int errors = model.getExceptions().size();
		model.calculateExpected(true);
		assertEquals(errors, model.getExceptions().size());
		assertNotEquals("Uncalculated", model.getDisplayableExpected());
		assertTrue(model.getComputedExpected() > 0);

		assertThrows(RuntimeException.class,
				() -> model.setDissimilarityCategorialName(ProjectModel.DISSIMILARITY_CATEGORIAL_DATA_DRIVEN));
		model.setDissimilarityPositionnalName("unknown");
		// An unknown positional name does not throw; it is recorded as the last exception.
		assertEquals("Dissimilarity computer error", model.getLastException().getMessage());
	}
}
