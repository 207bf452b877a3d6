/*
 * Declares what a measure exposes for bootstrapping: a count, e-function values, its metric, an
 * expected value and a divider.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013;

import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;

import java.util.ArrayList;

public interface Bootstrappable {

    long getNo();

    ArrayList<Double> getEfunctionValues();

    Metric2013 getMetric();

    double getExpected();

    double getDivider();
}
