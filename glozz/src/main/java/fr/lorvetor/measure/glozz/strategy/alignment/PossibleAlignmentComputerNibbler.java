package fr.lorvetor.measure.glozz.strategy.alignment;

import fr.lorvetor.measure.glozz.GlozzLogger;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.model.IUnit;

import java.util.Iterator;

/**
 * From a set of alignments, an algorithm is performed to select the most
 * suitable alignments. This algorithm is based on a nibbler strategy by taking
 * into account the shared units and the weight of the alignments.
 *
 *
 */
public class PossibleAlignmentComputerNibbler implements IPossibleAlignmentComputer {

    private long total = 0;

    @Override
    public UnitaryAlignmentSet calculate(UnitaryAlignmentSet unitaryAlignmentSet) {
        // The walk keeps alignments in the order produced here. The one kept at each index is the
        // first survivor in that order.
        unitaryAlignmentSet.sortByWeight();
        nibble(unitaryAlignmentSet);
        // The input set itself is pruned in place and returned.
        GlozzLogger.debug("\n\n### PossibleAlignmentComputerNibbler give {0} alignment(s)", unitaryAlignmentSet.size());
        for (UnitaryAlignment alignment : unitaryAlignmentSet) {
            GlozzLogger.verbose(alignment);
        }
        return unitaryAlignmentSet;
    }

    private void nibble(UnitaryAlignmentSet unitaryAlignmentSet) {
        // total only accumulates set sizes across the recursion.
        total = 0;
        nibble(0, unitaryAlignmentSet);
    }

    private void nibble(int index, UnitaryAlignmentSet unitaries) {
        total += unitaries.size();
        // Every alignment before index has been kept and shares no non-empty unit with the others.
        if (index == unitaries.size()) {
            return;
        }
        int current = -1;
        UnitaryAlignment best = null;
        Iterator<UnitaryAlignment> iter = unitaries.iterator();
        // Leaves the iterator just past best, so the purge only scans later alignments. The check
        // above guarantees index < size.
        while (current < index) {
            best = iter.next();
            current++;
        }
        // After removal the next alignment shifts into this position, so the recursion repeats the
        // same index.
        if (best.isEmpty()) {
            unitaries.remove(best);
            nibble(current, unitaries);
        } else {
            GlozzLogger.debug("Remove alignment which have commons units with" + best);

            purgeAlignmentWithUnit(iter, best);
            index++;
            nibble(index, unitaries);
        }
    }

    /**
     * Cleans from the alignment list all the alignments which share a
     * non-empty unit with {@code exept}. This method removes alignment from
     * the {@code set}.
     *
     * @param set iterator over the remaining alignments
     * @param exept alignment whose units are searched for
     */
    protected void purgeAlignmentWithUnit(Iterator<UnitaryAlignment> set, UnitaryAlignment exept) {
        while (set.hasNext()) {
            UnitaryAlignment next = set.next();
            for (IUnit u : exept.getUnits()) {
                // The empty unit is one instance shared by all annotators, so it must not count as
                // an overlap.
                if (next.contains(u) && u != EmptyUnit.getInstance()) {
                    GlozzLogger.verbose("Purge " + next);
                    // Removing through the iterator avoids a ConcurrentModificationException.
                    set.remove();
                    break;
                }
            }
        }
    }
}
