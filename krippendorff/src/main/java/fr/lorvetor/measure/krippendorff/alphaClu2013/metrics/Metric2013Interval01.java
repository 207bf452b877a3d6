/*
 * Interval distance scaled to the range 0 to 1: the squared index difference divided by the
 * squared spread of the indices. Indices start at -1, so three categories get -1, 0 and 1 with a
 * spread of 2, and the two ends give (2/2)^2 = 1.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import java.util.List;

public class Metric2013Interval01 extends AbstractMetric2013 {
    
    private double maxData = Integer.MIN_VALUE;
    private double minData = Integer.MAX_VALUE;
    
    public Metric2013Interval01(List<String> categories) {
        super(categories, -1);
        for (String c : categories) {
            // Bornes des index attribués aux catégories
            maxData = Math.max(maxData, this.categories.get(c));
            minData = Math.min(minData, this.categories.get(c));
        }
    }
    
    @Override
    public double getMetric(String g, String h) {
        int c = this.getIndex(g);
        int k = this.getIndex(h);
        double n = c - k;
        double d = maxData - minData;
        // With a single category the spread is 0 and the division yields NaN.
        return Math.pow(n / d, 2);
    }
}
