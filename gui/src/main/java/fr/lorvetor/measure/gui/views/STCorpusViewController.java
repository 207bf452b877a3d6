/*
 * Toolbar strip with two sliders that set the horizontal and vertical scale of a corpus preview.
 * It listens to both sliders and, on any change, pushes both scales to the preview together.
 */
package fr.lorvetor.measure.gui.views;

import fr.lorvetor.measure.gui.assets.AssetsProvider;
import fr.lorvetor.measure.sufflingplugin.ICorpusObservable;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class STCorpusViewController extends JPanel implements ChangeListener {

	private Box content;
	private STCorpusViewPreview corpusView;
	private ICorpusObservable corpusObservable;

	private JSlider scaleX;
	private JSlider scaleY;

	public STCorpusViewController(
			STCorpusViewPreview corpusView,
			ICorpusObservable corpusObservable) {
		// Caps the height at 24 pixels so the strip stays thin above the preview.
		setMaximumSize(new Dimension(-1, 24));

		this.corpusView = corpusView;
		this.corpusObservable = corpusObservable;
		this.content = Box.createHorizontalBox();

		this.scaleX = new JSlider(JSlider.HORIZONTAL);
		this.scaleY = new JSlider(JSlider.HORIZONTAL);

		this.scaleX.setPreferredSize(new Dimension(150, 16));
		this.scaleY.setPreferredSize(new Dimension(150, 16));

		this.scaleX.addChangeListener(this);
		this.scaleY.addChangeListener(this);

		add(content);
		initializeView();
	}

	private void initializeView() {
		content.add(Box.createGlue());
		JLabel l;
		content.add(l = new JLabel(AssetsProvider
				.getIcon("size_horizontal"), JLabel.CENTER));
		l.setSize(16, 16);
		content.add(Box.createRigidArea(new Dimension(10, 1)));
		content.add(scaleX);

		content.add(new JLabel(AssetsProvider
				.getIcon("size_vertical"), JLabel.CENTER));
		content.add(Box.createRigidArea(new Dimension(10, 1)));
		content.add(scaleY);
		content.add(Box.createGlue());
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		JSlider slider;
		if (ce.getSource() == scaleX) slider = scaleX;
		else slider = scaleY;
		// Both sliders are read whatever the source. With the default range of 0 to 100 and
		// starting value of 50, x is 0.1 + 50/10.0 = 5.1, and y uses integer division, 4 + 50/2 =
		// 29, so y changes by one for every two slider steps.
		corpusView.changeScale((0.1 + scaleX
				.getValue() / 10.0), (4 + scaleY.getValue() / 2));
		System.out.println(slider.getValue());
	}
}
