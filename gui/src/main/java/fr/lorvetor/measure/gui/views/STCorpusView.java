/*
 * Panel that shows the current evaluation's corpus in two tabs. One is a graphical preview with
 * scale sliders above it. The other is an editable text pane of the corpus unit set, with a button
 * that hands the pane's text to the load action. It registers itself with the model's current
 * evaluation, so each corpus change rewrites the text pane.
 */
package fr.lorvetor.measure.gui.views;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.gui.actions.ActionLoadFromText;
import fr.lorvetor.measure.gui.model.STApplicationModel;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public class STCorpusView extends JPanel implements ICorpusListenner {

	private JTextPane render;
	private JPanel renderPanel;
	private Box buttons;

	private STApplicationModel model;

	private JButton loadFromText;

	private ActionLoadFromText loadFromTextAction;

	public STCorpusView(STApplicationModel model, ActionLoadFromText action) {
		this.model = model;
		this.loadFromTextAction = action;

		setBorder(BorderFactory.createTitledBorder("Corpus"));
		setLayout(new GridLayout(1, 1));
		JTabbedPane tab = new JTabbedPane();

		buttons = Box.createHorizontalBox();
		loadFromText = new JButton("Load from textarea", JckIconProvider.getIcon(
				"refresh"));
		loadFromText.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Passes the pane's current text, including any manual edits, rather than the last
				// rendered corpus.
				STCorpusView.this.loadFromTextAction.load(render.getText());
			}
		});
		buttons.add(loadFromText);

		render = new JTextPane();
		renderPanel = new JPanel();
		renderPanel.setLayout(new BorderLayout());
		renderPanel.add(render, BorderLayout.CENTER);
		renderPanel.add(buttons, BorderLayout.PAGE_END);

		// Preview and controller share the same evaluation object, and the controller's sliders
		// rescale this preview.
		STCorpusViewPreview preview = new STCorpusViewPreview(model
				.getCurrentEvaluationSimpleModel(), true);
		STCorpusViewController control = new STCorpusViewController(
				preview,
				model.getCurrentEvaluationSimpleModel());
		JPanel visual = new JPanel();
		visual.setLayout(new BorderLayout());
		visual.add(control, BorderLayout.PAGE_START);
		visual.add(preview, BorderLayout.CENTER);
		tab.add(JckResourceBundle.get("Preview"), visual);
		tab.add("CSV", renderPanel);
		add(tab);

		// Registration happens last, after render exists, since a change event writes to it.
		model.getCurrentEvaluationSimpleModel().addCorpusListener(this);
	}

	@Override
	public void onCorpusChanged(ICorpus corpus) {
		System.out.println(
				"STCorpusView:onCorpusChange()\n-----------------------------------------\n"
				+ corpus + "\n");
		// Only the unit set's string form is shown, and edits made here reach the model only
		// through the load button.
		render.setText(corpus
				.getUnitSet().toString());
	}
}
