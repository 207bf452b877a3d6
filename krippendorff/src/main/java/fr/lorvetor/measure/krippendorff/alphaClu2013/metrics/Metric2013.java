/*
 * Distance between two category labels, plus a table of those distances over the categories.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import com.jacksay.matrix.MatrixNumeric;

public interface Metric2013 {
    public double getMetric(String g, String h);
    public MatrixNumeric<String> getMatrix();
}
