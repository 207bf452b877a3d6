/*
 * Base for metrics keyed by category position. The constructor sorts the category names and
 * numbers them consecutively from a start index, and subclasses derive distances from those
 * numbers through getIndex. getMatrix and toString tabulate getMetric over every category pair.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.model.IUnit;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class AbstractMetric2013 implements Metric2013 {

    /**
     * A TreeMap keeps names sorted, so getMatrix and toString iterate in name order.
     */
    protected SortedMap<String, Integer> categories = new TreeMap<String, Integer>();
    
    public AbstractMetric2013(List<String> categories) {
        this(categories, 0);
    }

    public AbstractMetric2013(List<String> categories, int beginIndex) {
        int index = beginIndex;
        // Sorts the caller's list in place; ["b", "a"] with begin 0 gives a=0, b=1.
        Collections.sort(categories);
        for (String c : categories) {
            this.categories.put(c, index++);
        }
    }

    @Override
    public MatrixNumeric<String> getMatrix() {
        MatrixNumeric<String> matrix = new MatrixNumeric<String>(
                categories.keySet(), false, 0.);
        for (String g : categories.keySet()) {
            for (String h : categories.keySet()) {
                matrix.setValue(g, h, this.getMetric(g, h));
            }
            
        }
        return matrix;
    }

    /**
     * For an unknown category get returns null, and unboxing it throws NullPointerException.
     */
    protected int getIndex(String category) {
        return this.categories.get(category);
    }

    protected int getIndex(IUnit unit) {
        return this.getIndex(unit.getCategory());
    }

    @Override
    public String toString() {
        // Prints the index map to standard output on every call.
        System.out.println(this.categories);
        String out = "";
        String head = "\t";
        for (Map.Entry<String, Integer> row : this.categories.entrySet()) {
            head += "| " + row.getKey() + "  \t";
            out += row.getKey() + "  \t";
            for (Map.Entry<String, Integer> col : this.categories.entrySet()) {
                out += "| "
                        + DecimalFormat.getInstance().format(this.getMetric(row.getKey(), col.getKey())) + "\t";
            }
            out += "\n";
        }
        return head + "\n" + out;
    }
}
