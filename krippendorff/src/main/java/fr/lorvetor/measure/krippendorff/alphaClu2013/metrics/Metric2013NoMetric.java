/*
 * Distance is 1 when exactly one of the two labels equals AlphaluBase.NA and 0 otherwise. Any two
 * real categories therefore count as agreeing. The corpus categories only feed getMatrix and
 * toString.
 */
package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluBase;
import fr.lorvetor.measure.model.ICorpus;

import java.util.ArrayList;

public class Metric2013NoMetric extends AbstractMetric2013 {

    public Metric2013NoMetric(ICorpus corpus) {
        super(new ArrayList<String>(corpus.getUnitSet()
                .getAnnotationSetByCategory().keySet()), 0);
    }

    @Override
    public double getMetric(String g, String h) {
        if( (g.equals(AlphaluBase.NA) && !h.equals(AlphaluBase.NA))
                || (!g.equals(AlphaluBase.NA) && h.equals(AlphaluBase.NA))) {
            return 1;
        } else {
            return 0;
        }
    }
}
