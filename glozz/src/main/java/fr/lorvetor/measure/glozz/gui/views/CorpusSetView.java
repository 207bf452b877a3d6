/*
 * A panel that lists the corpus names of the model's corpus set and passes a user's selection to
 * the model. Below the list sit two combo boxes for the positional and categorial dissimilarities,
 * spinners for the empty delta and the iteration count, the given compute action's button and a
 * label for the expected value. As an observer, it rebuilds the list and selection on corpus-set
 * or selected-corpus events and refreshes the label on expected-value events. A refreshing flag
 * keeps these rebuilds from being sent back to the model.
 */
package fr.lorvetor.measure.glozz.gui.views;

import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.glozz.gui.actions.ComputeCorpusSetExpectedAction;
import fr.lorvetor.measure.glozz.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * The corpora of the corpus set (selecting one measures and previews it) and the settings of the
 * expected value over the set, with the action that computes it. No dissimilarity is chosen
 * until the user picks one.
 */
public class CorpusSetView extends JPanel implements Observer {

    private ProjectModel model;
    private DefaultListModel<String> names = new DefaultListModel<String>();
    private JList<String> corpora = new JList<String>(names);
    private JLabel expected = new JLabel();
    /**
     * True only while update rewrites the list, so the selection listener ignores the events that
     * rewrite fires.
     */
    private boolean refreshing = false;

    public CorpusSetView(ProjectModel model, ComputeCorpusSetExpectedAction actionComputeExpected) {
        super(new BorderLayout());
        this.model = model;
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        corpora.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        corpora.addListSelectionListener(e -> {
            // Skips the intermediate events of a drag and the null selection a cleared list gives.
            if (!e.getValueIsAdjusting() && !refreshing && corpora.getSelectedValue() != null) {
                model.setSelectedCorpusName(corpora.getSelectedValue());
            }
        });
        add(new JLabel(JckResourceBundle.get("view.corpusset.corpora")), BorderLayout.NORTH);
        add(new JScrollPane(corpora), BorderLayout.CENTER);

        JComboBox<String> positional = new JComboBox<String>(model.getDissimilaritiesPositionalName());
        // Index -1 leaves each box blank, and because it is set before the listener is added, the
        // model receives nothing until the user picks.
        positional.setSelectedIndex(-1);
        positional.addActionListener(e -> choose(() -> model.setDissimilarityPositionnalName((String) positional.getSelectedItem())));
        JComboBox<String> categorial = new JComboBox<String>(model.getDissimilaritiesCategorial());
        categorial.setSelectedIndex(-1);
        categorial.addActionListener(e -> choose(() -> model.setDissimilarityCategorialName((String) categorial.getSelectedItem())));
        // The double form of SpinnerNumberModel gives Double values, which the listener casts. The
        // model's current value must lie within 0 to 10, or the constructor throws
        // IllegalArgumentException.
        JSpinner delta = new JSpinner(new SpinnerNumberModel(model.getDeltaEmpty(), 0, 10, 0.1));
        delta.addChangeListener(e -> model.setDeltaEmpty((Double) delta.getValue()));
        // The int form gives Integer values, within 1 to 10000.
        JSpinner iterations = new JSpinner(new SpinnerNumberModel(model.getExpectedIterations(), 1, 10000, 1));
        iterations.addChangeListener(e -> model.setExpectedIterations((Integer) iterations.getValue()));

        JPanel settings = new JPanel(new GridLayout(0, 2, 6, 4));
        settings.add(new JLabel(JckResourceBundle.get("view.corpusset.positional")));
        settings.add(positional);
        settings.add(new JLabel(JckResourceBundle.get("view.corpusset.categorial")));
        settings.add(categorial);
        settings.add(new JLabel(JckResourceBundle.get("view.corpusset.delta")));
        settings.add(delta);
        settings.add(new JLabel(JckResourceBundle.get("view.corpusset.iterations")));
        settings.add(iterations);
        // The button takes its text and enablement from the action.
        settings.add(new JButton(actionComputeExpected));
        settings.add(expected);
        add(settings, BorderLayout.SOUTH);

        // Shows the model's current expected value once, before any event arrives.
        showExpected();
        model.addObserver(this);
    }

    /** A choice the model refuses by throwing goes to its errors, as its own failures do. */
    private void choose(Runnable choice) {
        try {
            choice.run();
        } catch (RuntimeException ex) {
            // A refused choice becomes one of the model's exceptions instead of leaving the combo
            // box's listener.
            model.addException(ex);
        }
    }

    private void showExpected() {
        expected.setText(JckResourceBundle.get("view.corpusset.expected") + ": " + model.getDisplayableExpected());
    }

    @Override
    public void update(Observable o, Object arg) {
        if (ProjectModel.EVENT_CORPUS_SET_CHANGED.equals(arg) || ProjectModel.EVENT_SELECTED_CORPUS_CHANGED.equals(arg)) {
            refreshing = true;
            // The list is rebuilt only when the names differ, so an event that only changes the
            // selection keeps the list and its selection.
            String[] current = model.getCorpusSet().getCorpusNames();
            // toArray gives an Object array, which Arrays.equals compares element by element with
            // equals.
            if (!java.util.Arrays.equals(current, names.toArray())) {
                names.clear();
                for (String name : current) {
                    names.addElement(name);
                }
            }
            // equals is called on the model's name, so the model must hold a selected name when
            // these events fire.
            if (!model.getSelectedCorpusName().equals(corpora.getSelectedValue())) {
                // True scrolls the list to the selected name.
                corpora.setSelectedValue(model.getSelectedCorpusName(), true);
            }
            refreshing = false;
        } else if (ProjectModel.EVENT_EXPECTED_CHANGE.equals(arg)) {
            showExpected();
        }
    }
}
