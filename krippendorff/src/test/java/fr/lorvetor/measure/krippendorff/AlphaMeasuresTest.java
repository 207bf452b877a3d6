package fr.lorvetor.measure.krippendorff;

import static org.junit.jupiter.api.Assertions.*;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alpha2004.Alpha2004;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphakluNew;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.UnitImpl;

import org.junit.jupiter.api.Test;

/** Rules of the alpha measures that no window or command shows on its own. */
class AlphaMeasuresTest {

    static CorpusImpl sameUnit(int textSize, int end, String... coders) {
        CorpusImpl c = new CorpusImpl(textSize, 1);
        for (String coder : coders) {
            c.getUnitSet().addAnnotation(new UnitImpl(coder, "x", 0, end));
        }
        return c;
    }

    @Test
    void alpha2004PoolsEveryObserverAndTakesManyUnits() throws Exception {
        // 3 observers x 2 positions: 3 units of x and 3 gaps, each unit against each gap,
        // 9 / (mL(mL - 1) = 6 x 5).
        Alpha2004 a = new Alpha2004(0, 2);
        assertEquals(1, a.measure(sameUnit(2, 1, "A", "B", "C")), 1e-12);
        assertEquals(0.3, a.getTotalExpected(), 1e-12);
        // 150 units and 150 gaps per observer: every pair of them is visited.
        CorpusImpl c = new CorpusImpl(600, 1);
        for (int i = 0; i < 150; i++) {
            c.getUnitSet().addAnnotation(new UnitImpl("A", "x", 4 * i, 4 * i + 2));
            c.getUnitSet().addAnnotation(new UnitImpl("B", "x", 4 * i + 1, 4 * i + 3));
        }
        assertTrue(new Alpha2004(0, 600).measure(c) < 1);
    }

    @Test
    void uCoveringCountsTheBlanksOfEveryPairOfAnnotators() throws Exception {
        // Each of the 3 pairs shares the blank [5,10): 1 - 15 / (10 x 3 x 2) = 75%.
        KrippendorffUAlpha2015 u = new KrippendorffUAlpha2015();
        u.measure(sameUnit(10, 5, "A", "B", "C"));
        assertEquals(75, u.getCovering());
    }

    @Test
    void kluWithoutCategoryIsRefused() {
        assertThrows(MeasureException.class, () -> new AlphakluNew().measure(sameUnit(10, 5, "A", "B")));
    }
}
