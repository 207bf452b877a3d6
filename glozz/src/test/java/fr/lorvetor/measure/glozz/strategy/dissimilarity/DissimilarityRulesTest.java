/*
 * Checks the contracts shared by the dissimilarity computers. Each computer is called as
 * measure(u, v, delta) on a handful of fixed units: two empty units must give the third argument
 * back, and one empty unit must give DEFAULT_EMPTY_DELTA. Further tests cover how the combination
 * adds its parts, how positional measures order distances and ignore category, how the categorial
 * scales behave, and how the special measures return negative values to mark pairs that are
 * skipped.
 */
package fr.lorvetor.measure.glozz.strategy.dissimilarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

class DissimilarityRulesTest {

	/**
	 * The empty unit is shared, so computers can compare against it by identity.
	 */
	static final IUnit E = EmptyUnit.getInstance();
	/**
	 * A and A_SAME differ only in author, A_VERB differs from A only in category, SHIFTED overlaps
	 * A over positions 2 to 10, and FAR does not overlap A at all.
	 */
	static final IUnit A = new UnitImpl("a", "N", 0, 10);
	static final IUnit A_SAME = new UnitImpl("b", "N", 0, 10);
	static final IUnit A_VERB = new UnitImpl("b", "V", 0, 10);
	static final IUnit SHIFTED = new UnitImpl("b", "N", 2, 11);
	static final IUnit FAR = new UnitImpl("b", "N", 40, 50);

	@Test
	void emptyUnitRulesAndSameUnitsGiveZero() {
		IDissimilarityComputer[] all = {new DissimilarityComputerPositionalSporadic(),
				new DissimilarityComputerPositionalSporadic2(), new DissimilarityComputerPositionalSymetric(),
				new DissimilarityComputerCategorialNominal(), new DissimilarityComputerCategorialNearButPreferSame(),
				new DissimilarityComputerCategorialCorpusDriven(), new DissimilarityComputerCategorialBinomiale(),
				new DissimilarityComputerCategorialBinomialeCorrected(), new DissimilarityComputerSER(),
				new DissimilarityComputerPurePosition(new DissimilarityComputerPositionalSporadic()),
				new DissimilarityComputerCombi(new DissimilarityComputerCategorialNominal(),
						new DissimilarityComputerPositionalSporadic())};
		for (IDissimilarityComputer d : all) {
			String name = d.getClass().getSimpleName();
			// With two empty units, every computer returns the delta it was given (0.7) rather
			// than a constant.
			assertEquals(0.7, d.measure(E, E, 0.7), name);
			// With one empty unit, the result is DEFAULT_EMPTY_DELTA and the 0.7 argument is
			// ignored, on either side.
			assertEquals(GlozzConstants.DEFAULT_EMPTY_DELTA, d.measure(A, E, 0.7), name);
			assertEquals(GlozzConstants.DEFAULT_EMPTY_DELTA, d.measure(E, FAR, 0.7), name);
			// The author plays no part: same category and same span give 0.
			assertEquals(0, d.measure(A, A_SAME, 0.7), name);
		}
	}

	@Test
	void combinationSumsOnceAndIsSymmetric() {
		IDissimilarityComputer cat = new DissimilarityComputerCategorialNominal();
		IDissimilarityComputer pos = new DissimilarityComputerPositionalSporadic();
		IDissimilarityComputer catPos = new DissimilarityComputerCombi(cat, pos);
		IDissimilarityComputer posCat = new DissimilarityComputerCombi(pos, cat);
		IUnit shiftedVerb = new UnitImpl("b", "V", 2, 11);
		double sum = cat.measure(A, shiftedVerb, 0) + pos.measure(A, shiftedVerb, 0);
		// Because the sum is above 1, a combination that capped its result at 1 would fail the
		// next assertion.
		assertTrue(sum > 1);
		assertEquals(sum, catPos.measure(A, shiftedVerb, 0), 1e-12);
		// Swapping both the order of the components and the order of the units leaves the sum
		// unchanged.
		assertEquals(sum, posCat.measure(shiftedVerb, A, 0), 1e-12);
		// An empty unit gives a single DEFAULT_EMPTY_DELTA, not one delta from each component.
		assertEquals(GlozzConstants.DEFAULT_EMPTY_DELTA, catPos.measure(shiftedVerb, E, 0));
	}

	@Test
	void positionalGrowsWithDistanceAndIgnoresCategory() {
		for (IDissimilarityComputer d : new IDissimilarityComputer[] {new DissimilarityComputerPositionalSporadic(),
				new DissimilarityComputerPositionalSporadic2(), new DissimilarityComputerPositionalSymetric()}) {
			assertEquals(0, d.measure(A, A_VERB, 0));
			// Order matters here: a partly shifted unit must cost more than zero but less than a
			// distant one.
			assertTrue(0 < d.measure(A, SHIFTED, 0) && d.measure(A, SHIFTED, 0) < d.measure(A, FAR, 0));
			assertTrue(d.measure(A, FAR, 0) > 1, "far apart is worse than a missing unit");
		}
	}

	@Test
	void categorialScales() {
		assertEquals(1, new DissimilarityComputerCategorialNominal().measure(A, A_VERB, 0));
		double eps = new DissimilarityComputerCategorialNearButPreferSame().measure(A, A_VERB, 0);
		assertTrue(0 < eps && eps < 0.1);
		DissimilarityComputerCategorialCorpusDriven driven = new DissimilarityComputerCategorialCorpusDriven();
		// Until a contingency matrix is set, the corpus-driven measure falls back to nominal and
		// gives 1 for different categories.
		assertEquals(1, driven.measure(A, A_VERB, 0), "no matrix is nominal");
		// The matrix starts at 0 and is filled symmetrically, N–N 2 and N–V and V–N 1, so the
		// result must match in both argument orders.
		com.jacksay.matrix.MatrixNumeric<String> m = new com.jacksay.matrix.MatrixNumeric<String>(
				java.util.List.of("N", "V"), 0d);
		m.setValue("N", "N", 2);
		m.setValue("N", "V", 1);
		m.setValue("V", "N", 1);
		driven.setContingency(m);
		assertEquals(0.5, driven.measure(A, A_VERB, 0), 1e-12);
		assertEquals(0.5, driven.measure(A_VERB, A, 0), 1e-12);
	}

	@Test
	void specialMeasuresMarkPairsToSkip() {
		IDissimilarityComputer pureCat = new DissimilarityComputerPureCategorialNominal();
		// A negative result marks a pair to skip; the pure categorial measure skips any pair that
		// has an empty unit.
		assertTrue(pureCat.measure(A, E, 1) < 0 && pureCat.measure(E, E, 1) < 0);
		assertEquals(1, pureCat.measure(A, A_VERB, 1));
		IDissimilarityComputer fpn = new DissimilarityForFalsePositivesAndNegatives();
		assertTrue(fpn.measure(E, A, 1) < 0);
		// This measure returns the delta for two empty units and 0 for any two real units, however
		// far apart they are.
		assertEquals(0.5, fpn.measure(E, E, 0.5));
		assertEquals(0, fpn.measure(A, FAR, 0.5));
		IDissimilarityComputer ser = new DissimilarityComputerSER();
		double overlap = ser.measure(A, SHIFTED, 1);
		// SER gives a partial overlap a cost strictly between 0 and 1, a category change exactly
		// 1, and distant units more than 1.
		assertTrue(0 < overlap && overlap < 1);
		assertEquals(1, ser.measure(A, A_VERB, 1));
		assertTrue(ser.measure(A, FAR, 1) > 1);
	}
}
