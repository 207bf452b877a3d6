package fr.lorvetor.measure.krippendorff.alphaClu2013.metrics;

/**
 * A metric choice as shown in a combo box: the metric's name.
 */
public class MetricComboItem {

    private String label;

    public MetricComboItem(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
