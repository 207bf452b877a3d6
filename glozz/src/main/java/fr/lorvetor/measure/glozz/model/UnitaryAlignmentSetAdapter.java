/*
 * Wraps a UnitaryAlignmentSet and joins the CSV-style strings of its alignments in iteration
 * order.
 */
package fr.lorvetor.measure.glozz.model;

/**
 * Use current unitary alignment set to produce new informations
 */
public class UnitaryAlignmentSetAdapter {
    
    private UnitaryAlignmentSet unitaryAlignmentSet;

    
    public UnitaryAlignmentSetAdapter(UnitaryAlignmentSet set) {
        this.unitaryAlignmentSet = set;
    }
    
    public String asString() {
        StringBuilder s = new StringBuilder();
        
        // Entries are appended back to back, unlike UnitaryAlignmentSet.asString, which ends each
        // one with a newline.
        for (UnitaryAlignment alignment : this.unitaryAlignmentSet) {
            s.append(alignment.asString());
        }
        
        return s.toString();
    }
    
}
