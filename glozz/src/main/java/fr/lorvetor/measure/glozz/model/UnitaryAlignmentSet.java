/*
 * Collects unitary alignments in a list and sums their weights, caching that sum until the next
 * add or remove. The read-only Collection methods forward to the list, while the bulk changes and
 * clear throw UnsupportedOperationException. sortByWeight orders the entries by
 * UnitaryAlignment.compareTo, and both string forms print one alignment per line.
 */
package fr.lorvetor.measure.glozz.model;

import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper for a {@link UnitaryAlignment} collection. Provide method for the
 * total weight.
 */
public class UnitaryAlignmentSet implements Collection<UnitaryAlignment>, GlozzConstants {

    /**
     * Sentinel meaning that the cached total must be recomputed; add and remove reset total to it.
     */
    private static double TOTAL_OBSOLETE = -1;
    /**
     * Unitary Alignments list
     */
    private List<UnitaryAlignment> unitaryAlignments;
    /**
     * Total weight of all unitary alignments contained
     */
    private double total;

    public UnitaryAlignmentSet() {
        this.unitaryAlignments = new ArrayList<UnitaryAlignment>();
        this.total = TOTAL_OBSOLETE;
    }

    public List<UnitaryAlignment> getList() {
        return unitaryAlignments;
    }

    @Override
    public int size() {
        return this.unitaryAlignments.size();
    }

    @Override
    public boolean isEmpty() {
        return this.unitaryAlignments.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return this.unitaryAlignments.contains(o);
    }

    @Override
    public Iterator<UnitaryAlignment> iterator() {
        return this.unitaryAlignments.iterator();
    }

    @Override
    public Object[] toArray() {
        return this.unitaryAlignments.toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return this.unitaryAlignments.toArray(ts);
    }

    @Override
    public boolean add(UnitaryAlignment e) {
        // Any change to membership makes the cached sum stale, so it is reset before the list is
        // touched.
        total = TOTAL_OBSOLETE;
        return this.unitaryAlignments.add(e);
    }

    @Override
    public boolean remove(Object o) {
        total = TOTAL_OBSOLETE;
        return this.unitaryAlignments.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> clctn) {
        return this.unitaryAlignments.containsAll(clctn);
    }

    @Override
    public boolean addAll(Collection<? extends UnitaryAlignment> clctn) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeAll(Collection<?> clctn) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean retainAll(Collection<?> clctn) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sortByWeight() {
        // Sorts ascending by each alignment's weight, and a tie places the alignment with fewer
        // empty units first.
        Collections.sort(this.unitaryAlignments);
    }

    public double getWeight() {
        // Sums lazily: the first call after a change walks every alignment, and later calls return
        // the cached value. An empty set gives 0.
        if (this.total == TOTAL_OBSOLETE) {
            this.total = calculatedWeight();
        }
        return this.total;
    }

    /**
     * Never cached: each call recomputes every alignment's pairwise dissimilarities with the given
     * computer, keeping or dropping empty units as asked, then adds the results. For example,
     * alignments weighing 0.2 and 0.5 give 0.7.
     */
    public double getWeight(IDissimilarityComputer dissimilarityWeightComputer, double weightTwoVoidUnits, boolean weightWithEmptyUnits) {
        double result = 0;
        for (UnitaryAlignment ua : this.unitaryAlignments) {
            result += ua.getWeight(dissimilarityWeightComputer, weightWithEmptyUnits);
        }
        return result;
    }

    /**
     * Uses each alignment's stored pairwise weights through getWeight(), averaged with or without
     * reinforcement according to how that alignment is configured.
     */
    private double calculatedWeight() {
        double result = 0;
        for (UnitaryAlignment ua : this.unitaryAlignments) {
            result += ua.getWeight();
        }
        return result;
    }

    @Override
    public String toString() {
        String s = "";
        for (UnitaryAlignment ua : this.unitaryAlignments) {
            s += ua.toString() + "\n";
        }
        return s;
    }

    /**
     * Produce a String representation, adapted for saving as a CSV file.
     *
     * @return CSV String representation
     */
    public String asString() {
        // Each line holds an alignment's weight followed by its unit ids, separated by tabs.
        StringBuilder s = new StringBuilder();
        for (UnitaryAlignment ua : this.unitaryAlignments) {
            s.append(ua.asString()).append('\n');
        }
        return s.toString();
    }
    
    public String getRepport() {
        StringBuilder s = new StringBuilder();
        
        return s.toString();
    }

}
