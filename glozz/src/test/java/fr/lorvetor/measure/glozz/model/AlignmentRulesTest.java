package fr.lorvetor.measure.glozz.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.LinearProgrammingAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

class AlignmentRulesTest {

	@Test
	void weightIsTheMeanOfThePairs() {
		IDissimilarityComputer constant = (u, v, w) -> 0.6;
		for (int n = 2; n <= 4; n++) {
			UnitaryAlignment ua = new UnitaryAlignment(n, false, 0.5);
			for (int i = 0; i < n; i++) {
				ua.addUnit(new UnitImpl("a" + i, "N", 0, 5), constant);
			}
			assertEquals(0.6, ua.getWeight(constant, true), 1e-12, n + " units");
			assertEquals(ua.getWeight(), ua.getWeight(constant, false), 1e-12);
		}
	}

	/**
	 * One unit per annotator, each pair at 2.2 and a missing unit at 1: the three units together
	 * weigh 2.2, a pair and a lone unit 1.4 + 1, three lone units 3; the relaxation would take
	 * every pair at one half (2.1), which is no partition.
	 */
	@Test
	void linearProgramChoosesTheCheapestPartitionOfThreeAnnotators() {
		CorpusImpl corpus = new CorpusImpl(20, 0);
		IUnit a = new UnitImpl("A", "N", 0, 5), b = new UnitImpl("B", "N", 0, 5), c = new UnitImpl("C", "N", 0, 5);
		corpus.addAnnotation(a);
		corpus.addAnnotation(b);
		corpus.addAnnotation(c);
		IDissimilarityComputer d = (u, v, w) -> u == EmptyUnit.getInstance() || v == EmptyUnit.getInstance() ? 1 : 2.2;
		UnitaryAlignmentSet all = new AlignmentComputerSimple().getUnitaryAlignmentSet(corpus, d);
		UnitaryAlignmentSet best = new LinearProgrammingAlignmentComputer(corpus).calculate(all);
		assertEquals(1, best.size());
		UnitaryAlignment chosen = best.getList().get(0);
		assertTrue(chosen.contains(a) && chosen.contains(b) && chosen.contains(c));
		assertEquals(2.2, best.getWeight(), 1e-9);
	}
}
