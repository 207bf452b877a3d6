package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.Map;

/**
 * Ordinal distance weighted by category frequencies. Categories are ranked by sorted name and
 * weighted by their unit counts in the corpus. Every pair is precomputed into values at
 * construction, so getMetric is a table lookup.
 */
public class Metric2013Ordinal extends AbstractMetric2013 {

    private double[][] values;

    public Metric2013Ordinal(ICorpus corpus) {
        super(new ArrayList(corpus.getUnitSet().getAnnotationSetByCategory().keySet()), 0);

        int dim = this.categories.keySet().size();
        this.values = new double[dim][dim];

        Map<String, IAnnotationSet<IUnit>> map = corpus.getUnitSet()
                .getAnnotationSetByCategory();
        double[] frequences = new double[dim];
        for (String cat : this.categories.keySet()) {
            // Each category's weight is its number of units in the corpus.
            frequences[this.getIndex(cat)] = map.get(cat).getAnnotations().size();
        }
        for (String catI : this.categories.keySet()) {
            for (String catJ : this.categories.keySet()) {
                int i = this.getIndex(catI);
                int j = this.getIndex(catJ);
                double sum = 0;
                // Runs over every rank between the two, both ends included, so the order of i and
                // j does not matter and the table is symmetric.
                for (int k = Math.min(i, j); k <= Math.max(i, j); k++) {
                    sum += frequences[k];
                }
                // Example with counts 3, 1, 2 for ranks 0, 1, 2: distance(0,2) = (6 - 2.5)^2 =
                // 12.25, and distance(0,0) = (3 - 3)^2 = 0.
                this.values[i][j] = Math.pow(sum - (frequences[i] + frequences[j]) / 2, 2);
            }
        }

    }

    @Override
    public double getMetric(String g, String h) {
        int indexG = this.getIndex(g);
        int indexH = this.getIndex(h);
        return this.values[indexG][indexH];
    }
}
