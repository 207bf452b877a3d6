/*
 * Shows a tabbed panel titled Details with one tab per measure plugin of the current evaluation.
 * At construction the panel registers with the evaluation model as a measure listener. When a
 * plugin is added, a tab named after it shows its details view; when a plugin is removed, that
 * view's tab is taken away.
 */
package fr.lorvetor.measure.gui.views;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.gui.componements.STMeasuresComboBox;
import fr.lorvetor.measure.gui.model.IMeasureListener;
import fr.lorvetor.measure.gui.model.STApplicationModel;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class STMeasureDetailsView extends JPanel implements IMeasureListener {

	STApplicationModel model;
	STMeasuresComboBox combo;
	JButton buttonAddMeasure;

	JPanel result = new JPanel();

	JTabbedPane details = new JTabbedPane();

	public STMeasureDetailsView(STApplicationModel mdl) {
		setLayout(new BorderLayout());
		model = mdl;

		result.setLayout(new BorderLayout());
		model.getCurrentEvaluationSimpleModel().addMeasureSetListenner(this);

		add(details, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder("Details"));
	}

	@Override
	public void fireMeasureChanged(IMeasure measure) {
	}

	@Override
	public void fireMeasuresChanged() {
	}

	@Override
	public void onMeasureAdded(IMeasurePlugin measureAdded) {
		details.add(measureAdded.getName(), measureAdded.getResultDetailsView());
	}

	@Override
	public void onMeasureRemoved(IMeasurePlugin measureRemoved) {
		// The tab is found by component, so it is removed only if getResultDetailsView returns the
		// instance that was added.
		details.remove(measureRemoved.getResultDetailsView());
	}

}
