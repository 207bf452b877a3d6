/*
 * Checks that STEvaluationSimpleModel.loadAnnotationSet wraps a unit set in a corpus sized from
 * the largest end and passes that corpus to its listeners. It also checks that the unit set's
 * text, which the CSV tab shows, reads back through CSVToAnnotationSetAdapter as the same units.
 */
package fr.lorvetor.measure.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;
import fr.lorvetor.measure.utils.CSVToAnnotationSetAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class STEvaluationSimpleModelTest {

	@TempDir
	File dir;

	/**
	 * The largest end here is 12, from Paul's second unit, so the corpus should measure 13.
	 */
	static IAnnotationSet<IUnit> units() {
		IAnnotationSet<IUnit> set = new AnnotationSetImpl<IUnit>();
		set.addAnnotation(new UnitImpl("Alex", "A", 0, 5));
		set.addAnnotation(new UnitImpl("Paul", "B", 3, 9));
		set.addAnnotation(new UnitImpl("Paul", "A", 10, 12));
		return set;
	}

	@Test
	void loadAnnotationSetBuildsTheCorpusAndTellsItsListeners() {
		STEvaluationSimpleModel model = new STEvaluationSimpleModel();
		List<ICorpus> heard = new ArrayList<ICorpus>();
		model.addCorpusListener(heard::add);
		IAnnotationSet<IUnit> set = units();
		model.loadAnnotationSet(set);
		// size: the largest end plus one
		assertEquals(13, model.getCorpus().getTextSize());
		// The corpus keeps the very set that was passed in, not a copy.
		assertSame(set, model.getCorpus().getUnitSet());
		// The listener is told exactly once, and it receives the new corpus.
		assertEquals(List.of(model.getCorpus()), heard);
	}

	@Test
	void csvTabTextLoadsBackToTheSameUnits() throws Exception {
		STEvaluationSimpleModel model = new STEvaluationSimpleModel();
		model.loadAnnotationSet(units());
		// the CSV tab shows the unit set's text; "Load from textarea" reads it as a CSV file
		File f = new File(dir, "tab.csv");
		// The adapter reads from a file path, so the text is written to a temporary file first.
		Files.writeString(f.toPath(), model.getCorpus().getUnitSet().toString());
		List<IUnit> back = new CSVToAnnotationSetAdapter(f.getAbsolutePath()).convert().getAnnotations();
		List<IUnit> before = model.getCorpus().getUnitSet().getAnnotations();
		assertEquals(before.size(), back.size());
		// Units are compared in order by author, category, start and end; ids are not compared.
		for (int i = 0; i < back.size(); i++) {
			assertEquals(before.get(i).getAuthor(), back.get(i).getAuthor());
			assertEquals(before.get(i).getCategory(), back.get(i).getCategory());
			assertEquals(before.get(i).getStartIndex(), back.get(i).getStartIndex());
			assertEquals(before.get(i).getEndIndex(), back.get(i).getEndIndex());
		}
	}
}
