package fr.lorvetor.measure.gui.model;

import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;
import fr.lorvetor.measure.sufflingplugin.ICorpusObservable;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class modelizes the main GUI user part. It contains all result, annotations, measures and corpus
 * of the evaluation process.
 * 
 * <p>
 *
 * Each part represents a case of the MVC and contains the data computated by the model.
 * 
 * This class modelizes the annotation, corpus and measures listenners and implements a complete independent
 * model of the evaluation process.
 * 
 * <pre>
{@code 
 // creates the simple GUI model of the evaluation
 STEvaluationSimpleModel model = new STEvaluationSimpleModel();
 
  // Compute the annotation file
 IAnnotationSet<IUnit> annotationSet;
 
 // loads the annotation in the model.
 model.loadAnnotationSet(annotationSet);
 
 // adds listenners
 model.addAnnotationSetListenner(this);
 model.addCorpusListener(this);
 
  
 } </pre>
 * 
 * <p>
 * Contains:<ul>
 * <li>Corpus(s)</li>
 * <li>Annotations(s)</li>
 * <li>Plugins(s)</li></ul>
 *
 * @see ICorpus, IAnnotationSet, ICorpusObservable, IMeasurePlugin
 */
public class STEvaluationSimpleModel implements ICorpusObservable {

    /**
     * Notifies that the annotation have changed 
     */
    public static final int EVENT_ANNOTATIONS_CHANGED = 1;
    /**
     * Shared by all instances, so each new evaluation gets a higher number in its default name,
     * starting at 1.
     */
    private static int experience_increment = 0;
    private IAnnotationSet<IUnit> annotations;

    protected static int getNextEvaluationID() {
        return ++experience_increment;
    }
    private Collection<IMeasurePlugin> measures = new ArrayList<IMeasurePlugin>();
    private ICorpus corpus;
    private String name;
    private transient Collection<IAnnotationSetListenner> annotationSetListenners = new ArrayList<IAnnotationSetListenner>();
    private transient Collection<IMeasureListener> measureListenners = new ArrayList<IMeasureListener>();
    private transient Collection<ICorpusListenner> corpusListenners = new ArrayList<ICorpusListenner>();

    /**
     * Creates a new instance of <code>STEvaluationSimpleModel</code> without any
     * measure, corpus and data.
     *
     */
    public STEvaluationSimpleModel() {

        annotations = null;

        // The second model created is named with the bundle's evaluation name followed by 2.
        name = JckResourceBundle.get("evaluation.name") + getNextEvaluationID();
    }

    /**
     * Loads the annotation set andnotifies the listenner.
     * 
     * <p>This function is not trhead safe.</p>
     * 
     * @param annotationSet the annotation set which will be used by the model.
     */
    public void loadAnnotationSet(IAnnotationSet<IUnit> annotationSet) {
	System.out.println("loadAnnotationSet");
        annotations = annotationSet;
        // The corpus size is the largest end index of any unit plus one, so the last index is
        // included: units ending at 4 and 9 give a size of 10, and an empty set gives 1.
        int limit = 0;

        for (IUnit u : annotationSet.getAnnotations()) {
            limit = Math.max(limit, u.getEndIndex());
        }
	limit++;
	
	System.out.println("Corpus size : "+limit);
        corpus = new CorpusImpl(limit, annotations, AMCoreConstants.CORPUS_TYPE_REGULAR);
        
        // Only corpus listeners are notified here; annotation set listeners are not called by this
        // method.
        fireCorpusChange();
    }

    @Override
    public ICorpus getCorpus() {
        
        return corpus;
    }

    /**
     * Adds new measure (instance) in the model.
     * 
     * @param measure the measure to add into the model
     */
    public void addMeasure(IMeasurePlugin measure) {
        addMeasure(new IMeasurePlugin[]{measure});
    }

    /**
     * Adds new measures (intances) in the model.
     * 
     * <p>The measure can already be according with the corpus but not required, the model will
     * do it if necessary.
     * 
     * @param msr measures to add into the model
     */
    public void addMeasure(IMeasurePlugin[] msr) {
        
            for (IMeasurePlugin m : msr) {
            
            try {
                // A fresh instance of the same class is stored rather than the object passed in,
                // so each measure class needs a public no-argument constructor and state on the
                // passed object is not carried over.
                IMeasurePlugin newMeasure = m.getClass().newInstance();
                measures.add(newMeasure);
                // The new measure is linked to this model before listeners hear about it.
                newMeasure.setCorpusObservable(this);
                
                fireMeasureAdded(newMeasure);
            } catch (Exception ex) {
                // A failing measure is logged and the loop goes on with the rest; if linking or a
                // listener fails, the instance stays in the collection.
                Logger.getLogger(STEvaluationSimpleModel.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Gets the instances of measures used in the model.
     * 
     * @return return all measures
     */
    public Collection<IMeasurePlugin> getMeasures() {
        // Returns the live collection, so changes made by callers affect the model.
        return measures;
    }

    //////////////// AnnotationSet listenners
    public void addAnnotationSetListenner(IAnnotationSetListenner l) {
        annotationSetListenners.add(l);
    }

    public void removeAnnotationSetListenner(IAnnotationSetListenner l) {
        annotationSetListenners.remove(l);
    }

    /**
     * Passes the annotations field, which is null until loadAnnotationSet has run.
     */
    protected void fireAnnotationSetChanged() {
        for (IAnnotationSetListenner l : annotationSetListenners) {
            l.fireAnnotationSetChanged(annotations);
        }
    }

    //////////////// Measure listenners
    public void addMeasureSetListenner(IMeasureListener l) {
        measureListenners.add(l);
    }

    public void removeMeasureListenner(IMeasureListener l) {
        measureListenners.remove(l);
    }

    protected void fireMeasureAdded(IMeasurePlugin measurePlugin) {
        for (IMeasureListener l : measureListenners) {
            l.onMeasureAdded(measurePlugin);
        }
    }
    

    protected void fireMeasureRemoved(IMeasurePlugin measurePlugin) {
        for (IMeasureListener l : measureListenners) {
            l.onMeasureRemoved(measurePlugin);
        }
    }

    protected void fireMeasuresChanged() {
        for (IMeasureListener l : measureListenners) {
            l.fireMeasuresChanged();
        }
    }
    
    protected void fireMeasuresChanged(IMeasure m) {
        for (IMeasureListener l : measureListenners) {
            l.fireMeasureChanged(m);
        }
    }

    /// Corpus obseverables
    @Override
    public void addCorpusListener(ICorpusListenner listenner) {
        corpusListenners.add(listenner);
    }

    public void removeCorpusListener(ICorpusListenner listenner) {
        corpusListenners.remove(listenner);
    }

    @Override
    public void fireCorpusChange() {
        // Each listener gets the current corpus, which is null until an annotation set has been
        // loaded.
        for (ICorpusListenner l : corpusListenners) {
            System.out.println(l);
            l.onCorpusChanged(getCorpus());
        }
    }

    public void loadCorpus(ICorpus corpusLoaded) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
