/*
 * Gives a ratio distance between two categories from their positions, as the squared ratio of
 * their difference to their sum.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import java.util.List;

public class Metric2013Ratio extends AbstractMetric2013 {

    public Metric2013Ratio(List<String> categories) {
        // Positions start at 1, so c + k is never 0.
        super(categories, 1);
    }
    
    @Override
    public double getMetric(String g, String h) {
        int c = this.getIndex(g);
        int k = this.getIndex(h);
        // Equal positions return 0 early, which the formula below would also give.
        if (c == k) {
            return 0;
        }
        // Positions 1 and 3 give ((1 - 3) / (1 + 3))² = 0.25.
        double numerator = c - k;
        double denominator = c + k;
        return Math.pow(numerator / denominator, 2);
    }
}
