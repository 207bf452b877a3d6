/*
 * Nominal distance: 0 for equal labels and 1 otherwise. It keeps no category list, so getMatrix
 * has no categories to tabulate.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.model.IUnit;

public class Metric2013Nominal implements Metric2013 {

    public Metric2013Nominal() {
    }
    
    @Override
    public double getMetric(String g, String h) {
        if (g.equals(h)) {
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     * Compares the two units by their category labels only; positions play no part.
     */
    public double getMetric(IUnit g, IUnit h) {
        return this.getMetric(g.getCategory(), h.getCategory());
    }
    
    @Override
    public String toString() {
        return "Metric2013Nominal";
    }

    @Override
    public MatrixNumeric<String> getMatrix() {
        return null;
    }
    
    
}
