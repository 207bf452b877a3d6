/*
 * Picks alignments at random: each step keeps one remaining alignment and discards all others
 * sharing a non-empty unit with it, until none remain. The result and working-list fields are
 * reset by each calculate call.
 */
package fr.lorvetor.measure.glozz.strategy.alignment;

import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Based on alignment given in input, returns a new set of alignment in which
 * there is a random selection by grouping all alignment.
 *
 *
 */
public class RandomAlignmentComputerNibbler implements IPossibleAlignmentComputer {

    private UnitaryAlignmentSet result;
    private List<UnitaryAlignment> source;

    @Override
    public UnitaryAlignmentSet calculate(UnitaryAlignmentSet unitaryAlignmentSet) {
        result = new UnitaryAlignmentSet();
        source = new ArrayList<>(unitaryAlignmentSet);
        nibble(source);

        return result;
    }

    private void nibble(List<UnitaryAlignment> source) {
        // Math.random() lies in [0,1), so index is 0..size-1; with 4 candidates and 0.6 it is 2.
        // An empty list fails here.
        int index = (int) (Math.random() * source.size());
        UnitaryAlignment keep = source.get(index);
        result.add(keep);
        source.remove(keep);

        // Clean all
        List<UnitaryAlignment> newSource = new ArrayList<>(source);
        // Reads the unchanged list while removing from the copy, avoiding a
        // ConcurrentModificationException.
        for (UnitaryAlignment ua : source) {
            for (IUnit u : keep.getUnits()) {
                if (ua.contains(u) && u != EmptyUnit.getInstance()) {
                    newSource.remove(ua);
                    break;
                }
            }
        }
        if (newSource.isEmpty()) {
            return;
        }
        nibble(newSource);

    }
}
