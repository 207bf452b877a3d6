/*
 * Same 0/1 nominal distance as Metric2013Nominal, but built on the indexed base, so getMatrix and
 * toString can tabulate the corpus categories.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import fr.lorvetor.measure.model.ICorpus;

import java.util.ArrayList;

public class Metric2013Nominal2 extends AbstractMetric2013 {

    public Metric2013Nominal2(ICorpus corpus) {
        super(new ArrayList<String>(corpus.getUnitSet()
                .getAnnotationSetByCategory().keySet()), 0);
    }

    @Override
    public double getMetric(String g, String h) {
        if (g.equals(h)) {
            return 0;
        } else {
            return 1;
        }
    }
}
