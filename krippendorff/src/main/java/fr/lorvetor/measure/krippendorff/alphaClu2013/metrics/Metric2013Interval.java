/*
 * Squared difference of the categories' sorted positions. With categories a, b, c, the distance
 * from a to c is (0-2)^2 = 4.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import java.util.List;

public class Metric2013Interval extends AbstractMetric2013 {

    public Metric2013Interval(List<String> categories) {
        super(categories, 0);
    }
    
    @Override
    public double getMetric(String g, String h) {
        return Math.pow(this.getIndex(g) - this.getIndex(h), 2);
    }
}
