package fr.lorvetor.measure.sufflingplugin;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.ICorpus;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class MeasurePluginImpl implements IMeasurePlugin,
		ICorpusListenner {

	// the name of this view
	private String name;

	// the list of listenners
	private List<IMeasurePluginListener> listenners = new ArrayList<IMeasurePluginListener>();

	/**
	 * Shared by the simple view; reCalculate writes every result or status into it.
	 */
	private JTextField result;

	/**
	 * The simple view displaque the name and the result of the measure.
	 */
	private Box simpleView;

	/**
	 * Holds the last measured value, or Double.MIN_VALUE after a MeasureException.
	 */
	private double lastResult;

	private ICorpusObservable corpusObservable;

	/** Logger of this class */
	private static final Logger logger = Logger
			.getLogger(MeasurePluginImpl.class.getName());

	public MeasurePluginImpl(String name) {
		super();
		// Created in the constructor rather than with the view, so reCalculate can set its text
		// before any view exists.
		result = new JTextField();
		this.name = name;
		result.setText("no result");
	}

	@Override
	public Component getResultSimpleView() {
		// Built on first call only; later calls return the same Box holding the result field.
		if (simpleView == null) {
			simpleView = Box.createHorizontalBox();
			simpleView.add(new JLabel(getName() + " : "));
			simpleView.add(result);
		}
		return simpleView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.sufflingplugin.IMeasurePlugin#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.sufflingplugin.IMeasurePlugin#addMeasurePluginListener
	 * (fr.lorvetor.measure.sufflingplugin.IMeasurePluginListener)
	 */
	@Override
	public void addMeasurePluginListener(IMeasurePluginListener listener) {
		listenners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.sufflingplugin.IMeasurePlugin#removeMeasurePluginListener
	 * (fr.lorvetor.measure.sufflingplugin.IMeasurePluginListener)
	 */
	@Override
	public void removeMeasurePluginListener(IMeasurePluginListener listener) {
		listenners.remove(listener);
	}

	protected void notifyChange() {
		for (IMeasurePluginListener l : listenners) {
			l.onResultChange(this);
		}
	}

	/**
	 * onMeasureReCalculated will be called when the measure is re-calculated
	 * for instace on each changement of the ractive corpus.
	 * 
	 */
	protected abstract void onMeasureReCalculated();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.sufflingplugin.IMeasurePlugin#setCorpusObservable(fr.lorvetor
	 * .measure.sufflingplugin.ICorpusObservable)
	 */
	@Override
	public void setCorpusObservable(ICorpusObservable corpusObservable) {
		this.corpusObservable = corpusObservable;
		// Registering before recalculating means later corpus changes also trigger reCalculate. A
		// null observable throws NullPointerException here.
		corpusObservable.addCorpusListener(this);
		// demande la mise à jour.
		reCalculate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.sufflingplugin.IMeasurePlugin#getCorpusObservable()
	 */
	@Override
	public ICorpusObservable getCorpusObservable() {
		return corpusObservable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.sufflingplugin.ICorpusListenner#onCorpusChanged(fr.lorvetor.measure.model.ICorpus)
	 */
	@Override
	public void onCorpusChanged(ICorpus corpus) {
		logger.fine("onCorpusChange()");
		// Every corpus change recomputes the measure synchronously, on the thread that fired the
		// change.
		reCalculate();
	}

	/**
	 * Computes the measure on the observed corpus, shows the result and then
	 * calls onMeasureReCalculated.
	 */
	public void reCalculate() {

		System.out.println("reCalculate !");
		// test if the corpus is defined on the corpus observable
		if (getCorpusObservable().getCorpus() == null) {
			result.setText("Waiting for corpus");
		} else {
			try {
				System.out.println("Calculate measure...");
				lastResult = getMeasure().measure(
						getCorpusObservable().getCorpus());
				result.setText(lastResult + "");
			} catch (MeasureException ex) {
				System.out.println("Error : ");
				// give anormal value
				lastResult = Double.MIN_VALUE;
				// On failure the field is emptied, so no earlier result stays visible.
				result.setText("");
				System.out.println("ERROR !!! " + ex);
			}
		}

		// check if views are existants.
		if (getResultSimpleView() != null) {
			// getResultSimpleView creates the view when absent, so this branch always runs and
			// builds the simple view.
			System.out.println("Update view SIMPLE");
		}

		if (getResultDetailsView() != null) {
			System.out.println("Update view DETAILS");
		}

		// notify to done actions after the calculation.
		onMeasureReCalculated();
	}
}
