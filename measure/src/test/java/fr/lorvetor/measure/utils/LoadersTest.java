/*
 * Tests the corpus loaders on small files written into a temporary folder: the Richter CSV format
 * with six or four columns, the predefined-units table, and the two token formats read by
 * KrippendorffFormatUtils. Each test renders the loaded units through units and compares them,
 * with the text size, to the expected values. The last test checks that a token with a single
 * field makes both token loaders throw MeasureException.
 */
package fr.lorvetor.measure.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadersTest {

	@TempDir
	File dir;

	private File write(String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** Units as "author:category:start-end", in file order. */
	private static List<String> units(ICorpus c) {
		List<String> out = new ArrayList<>();
		for (IUnit u : c.getUnitSet().getAnnotations())
			out.add(u.getAuthor() + ":" + u.getCategory() + ":" + u.getStartIndex() + "-" + u.getEndIndex());
		return out;
	}

	@Test
	void richterFileSixAndFourColumnsWithAndWithoutLength() throws Exception {
		// With six columns the author is column 2, the category column 3, and start and end
		// columns 5 and 6; columns 1 and 4 do not show in the loaded units.
		String six = "1,A,x,,0,5\n2,A,y,,7,9\n3,B,x,,1,5\n";
		ICorpus c = CorpusUtil.loadFromRichterFile(write("six.csv", six));
		assertEquals(List.of("A:x:0-5", "A:y:7-9", "B:x:1-5"), units(c));
		// The ends here are 5, 9 and 5, so the size is 9.
		assertEquals(9, c.getTextSize(), "without length= the size is the last end");
		assertEquals(2, c.getUnitSet().getAnnotationSetByAuthor().size());

		// A leading row carrying length=20 sets the size to 20 instead of 9.
		c = CorpusUtil.loadFromRichterFile(write("sixl.csv", "length=20,length=20,-,,0,0\n" + six));
		assertEquals(20, c.getTextSize());
		assertEquals(3, units(c).size(), "the length row is no unit");

		// With four columns the order is author, category, start, end.
		String four = "A,x,0,5\nB,y,2,6\n";
		c = CorpusUtil.loadFromRichterFile(write("four.csv", four));
		assertEquals(List.of("A:x:0-5", "B:y:2-6"), units(c));
		assertEquals(6, c.getTextSize());

		c = CorpusUtil.loadFromRichterFile(write("fourl.csv", "length=30,-,0,0\n" + four));
		assertEquals(30, c.getTextSize());
		assertEquals(List.of("A:x:0-5", "B:y:2-6"), units(c));
	}

	@Test
	void predefinedUnitsFile() throws Exception {
		// The first line names the coders, and each later line is one position, so row 3 gives
		// units 2-3. The empty cell in ",x" gives no unit, leaving only B:x:1-2.
		ICorpus c = CorpusUtil.loadFromPrededinedUnitsFile(write("pre.csv", "A,B\nx,y\n,x\nz,z\n"));
		assertEquals(List.of("A:x:0-1", "B:y:0-1", "B:x:1-2", "A:z:2-3", "B:z:2-3"), units(c));
		assertEquals(3, c.getTextSize(), "a line with an empty cell still counts as a position");
		c = CorpusUtil.loadFromPrededinedUnitsFile(write("spaces.csv", "A,B\nx, x\n"));
		assertEquals(List.of("A:x:0-1", "B:x:0-1"), units(c), "a cell is stored trimmed");
	}

	@Test
	void kappaFormatFillsMissingValues() throws Exception {
		// Tokens are author,position,category separated by spaces; positions 1 to 3 become units
		// 0-1 to 2-3. "A,2" has no category, and the default loader fills it with 0.
		File f = write("kappa.txt", "A,1,x A,2 A,3,y\nB,1,x B,2,y B,3,y\n");
		ICorpus c = KrippendorffFormatUtils.loadFromFile(f.getPath());
		assertEquals(List.of("A:x:0-1", "A:0:1-2", "A:y:2-3", "B:x:0-1", "B:y:1-2", "B:y:2-3"), units(c));
		assertEquals(3, c.getTextSize());

		// With these arguments the position lacking a category produces no unit at all.
		c = KrippendorffFormatUtils.loadFromFile(f.getPath(), "0", false);
		assertEquals(List.of("A:x:0-1", "A:y:2-3", "B:x:0-1", "B:y:1-2", "B:y:2-3"), units(c));
	}

	@Test
	void kappaSegFormatJoinsRunsAndSkipsMissing() throws Exception {
		// Runs of equal categories are merged: A has x at positions 1 and 2, giving 0-2. The
		// missing A,3 is skipped, and B's y at positions 2 to 4 gives 1-4.
		File f = write("seg.txt", "A,1,x A,2,x A,3 A,4,y\nB,1,x B,2,y B,3,y B,4,y\n");
		ICorpus c = KrippendorffFormatUtils.loadFromFileFilledUnits(f.getPath());
		assertEquals(List.of("A:x:0-2", "A:y:3-4", "B:x:0-1", "B:y:1-4"), units(c));
		assertEquals(4, c.getTextSize());
	}

	@Test
	void kappaTokenWithOneFieldIsRefused() throws Exception {
		// The second token "A" has only one field.
		File f = write("bad.txt", "A,1,x A\n");
		assertThrows(MeasureException.class, () -> KrippendorffFormatUtils.loadFromFile(f.getPath()));
		assertThrows(MeasureException.class, () -> KrippendorffFormatUtils.loadFromFileFilledUnits(f.getPath()));
	}
}
