/*
 * A panel that lets the user pick the measure and the expected-value precision from two combo
 * boxes. Each choice is written into the shared ProjectModel, and the model is asked to compute
 * again when a corpus is selected. The panel observes the model: a start event blanks the result
 * and bounds, and a completion event shows the result and its lower and upper bounds. Initial
 * selections are set before the listeners are attached.
 */
package fr.lorvetor.measure.glozz.gui.views;

import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.glozz.gui.model.ProjectModel;

import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Choice of the measure and of the precision of its expected value; either choice measures the
 * selected corpus again. Shows the agreement and its bounds after each measure.
 */
public class ConfigurationPaneView extends JPanel implements Observer {

    private ProjectModel model;
    private JComboBox<String> measures;
    private JComboBox<String> precisions;
    private JLabel result = new JLabel(JckResourceBundle.get("view.config.none"));
    private JLabel bounds = new JLabel(" ");
    /**
     * Four decimals in the default locale's symbols, so 0.73456 shows as 0.7346, or 0,7346 where
     * the separator is a comma.
     */
    private NumberFormat format = new DecimalFormat("0.0000");

    public ConfigurationPaneView(ProjectModel model) {
        // Two columns with rows added as needed, so the adds below must come in label/value pairs.
        super(new GridLayout(0, 2, 10, 6));
        this.model = model;
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        measures = new JComboBox<String>(model.getMeasuresName());
        // The selection is made before the listener exists, so it stores nothing and measures
        // nothing.
        measures.setSelectedItem(model.getActiveMeasure());
        measures.addActionListener(e -> {
            model.setActiveMeasure((String) measures.getSelectedItem());
            remeasure();
        });

        precisions = new JComboBox<String>(ProjectModel.PRECISIONS_LABELS);
        // PRECISIONS and PRECISIONS_LABELS are read as parallel arrays by index. If no value
        // equals the model's, the box keeps its first item.
        for (int i = 0; i < ProjectModel.PRECISIONS.length; i++) {
            if (ProjectModel.PRECISIONS[i] == model.getExpectedPrecision()) {
                precisions.setSelectedIndex(i);
            }
        }
        precisions.addActionListener(e -> {
            model.setExpectedPrecision(ProjectModel.PRECISIONS[precisions.getSelectedIndex()]);
            remeasure();
        });

        add(new JLabel(JckResourceBundle.get("view.config.measure")));
        add(measures);
        add(new JLabel(JckResourceBundle.get("view.config.precision")));
        add(precisions);
        add(new JLabel(JckResourceBundle.get("view.config.result")));
        add(result);
        // This empty cell puts the bounds under the result in the value column.
        add(new JLabel());
        add(bounds);
        // The observer is registered last, so update never sees fields not yet built.
        model.addObserver(this);
    }

    /** Measures again only when there is a corpus to measure. */
    private void remeasure() {
        if (model.getSelectedCorpus() != null) {
            model.compute();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Other event values are ignored.
        if (ProjectModel.EVENT_MEASURE_STARTS.equals(arg)) {
            result.setText(JckResourceBundle.get("view.config.computing"));
            bounds.setText(" ");
        } else if (ProjectModel.EVENT_MESURE_COMPLETED.equals(arg)) {
            result.setText(format.format(model.getResult()));
            bounds.setText(MessageFormat.format(JckResourceBundle.get("view.config.bounds"),
                    format.format(model.getResultInf()), format.format(model.getResultSup())));
        }
    }
}
