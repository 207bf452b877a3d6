/*
 * Holds the state behind a GUI for agreement measures on annotated corpora: a loaded corpus set or
 * single corpus, the selected corpus name, the dissimilarity choices, the expected-value settings
 * and the active measure with its last result. It tells java.util.Observable observers about each
 * change by passing one of the EVENT_ string constants as the notifyObservers argument. Most
 * failures are not thrown but appended to an exception list and announced as EVENT_ERROR_THROW.
 * Selecting or loading a corpus runs compute on the active measure and then fireCorpusChange,
 * which also calls the ICorpusListenner listeners. calculateExpected builds its dissimilarity from
 * the configured positional and categorial strategies through getDissimilarityStrategy.
 */
package fr.lorvetor.measure.glozz.gui.model;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.GlozzEntropyMeasure;
import fr.lorvetor.measure.glozz.GlozzExpectedCorpusSet;
import fr.lorvetor.measure.glozz.GlozzGamma;
import fr.lorvetor.measure.glozz.GlozzGammaCat;
import fr.lorvetor.measure.glozz.GlozzGammaMobius;
import fr.lorvetor.measure.glozz.GlozzLogger;
import fr.lorvetor.measure.glozz.model.CorpusSetObservable;
import fr.lorvetor.measure.glozz.strategy.contingency.CategorialContingencyMatrixComputerImpl;
import fr.lorvetor.measure.glozz.strategy.contingency.ICategorialContingencyMatrixComputer;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCategorialNominal;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerCombi;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSporadic;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.DissimilarityComputerPositionalSymetric;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.sufflingplugin.CorpusObservableImpl;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;
import fr.lorvetor.measure.sufflingplugin.ICorpusObservable;
import fr.lorvetor.measure.utils.CorpusUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * As an ICorpusObservable it reports the selected corpus through getCorpus, so listeners receive
 * null while no corpus is selected.
 */
public class ProjectModel extends Observable implements ICorpusObservable {

    /**
     * Per-sample measure that computeExpected runs; calculateExpected sets its dissimilarity and
     * empty delta just before each run.
     */
    private GlozzEntropyMeasure computeEntropy;
    private GlozzExpectedCorpusSet computeExpected;
    /**
     * A null strategy means that axis is not configured. Both start null even though the name
     * fields default to Sporadic and Nominal, until a setDissimilarity...Name call builds them.
     */
    private IDissimilarityComputer positionnal;
    private IDissimilarityComputer categorial;
    /**
     * Mirrors the precision pushed to glozzMobius and glozzGammaCat by setExpectedPrecision; the
     * constructor sets it without pushing it to them.
     */
    private int expectedPrecision;
    

    public String getActiveMeasure() {
        return activeMeasure;
    }

    /**
     * The name is matched against the three MEASURE_ constants. An unknown name is still stored
     * but leaves measure unchanged. No event is fired and nothing is recomputed; the new measure
     * is used on the next compute.
     */
    public void setActiveMeasure(String measureName) {
        this.activeMeasure = measureName;
        if(MEASURE_GAMMA.equals(activeMeasure)) measure = glozzGamma;
        if(MEASURE_MOBIUS.equals(activeMeasure)) measure = glozzMobius;
        if(MEASURE_GAMMA_CAT.equals(activeMeasure))  measure = glozzGammaCat;
    }

    /**
     * The default measure is glozzMobius, which matches the initial activeMeasure of
     * MEASURE_MOBIUS.
     */
    public ProjectModel() {
        corpusSet = new CorpusSetObservable();
        computeEntropy = new GlozzEntropyMeasure();
        computeExpected = new GlozzExpectedCorpusSet();
        exceptions = new ArrayList<Exception>();
        selectedCorpusObservable = new CorpusObservableImpl(-1);
        glozzGamma = new GlozzGamma();
        glozzMobius = new GlozzGammaMobius();
        glozzGammaCat = new GlozzGammaCat();
        measure = glozzMobius;
        expectedPrecision = GlozzGammaMobius.DEFAULT_PRECISION;
        this.contingencyMatrixComputer = new CategorialContingencyMatrixComputerImpl();
    }

    /**
     * Number of passes handed to computeExpected.measure; the setter does no range check and fires
     * no event.
     */
    private int expectedIterations = DEFAULT_EXPECTED_ITERATION;

    public int getExpectedIterations() {
        return expectedIterations;
    }

    public void setExpectedIterations(int expectedIterations) {
        this.expectedIterations = expectedIterations;
    }

    /**
     * Sentinel held in computedExpected until a first expected value is computed;
     * calculateExpected and getDisplayableExpected test for it.
     */
    public static final int UNCALCULATED = -2;

    /**
     * computedExpected is not reset here, so calculateExpected(false) keeps the old value; pass
     * force as true to use the new delta.
     */
    public void setDeltaEmpty(double d) {
        deltaEmpty = d;
        fireChange(EVENT_EMPTY_DELTA_CHANGE);
    }

    public static final int DEFAULT_EXPECTED_ITERATION = 10;

    /**
     * Sentinels compared with equals: NO_CORPUS_SELECTED makes getSelectedCorpus return null, and
     * NO_DISSIMILARITY as a name clears that strategy.
     */
    public static final String NO_CORPUS_SELECTED = "";
    public static final String NO_CORPUS_SET_PATH = "";
    public static final String NO_DISSIMILARITY = "";

    public static final String DISSIMILARITY_CATEGORIAL_NOMINAL = "Nominal";
    public static final String DISSIMILARITY_CATEGORIAL_INTERVAL = "Interval";
    public static final String DISSIMILARITY_CATEGORIAL_DATA_DRIVEN = "Data driven";
    public static final String DISSIMILARITY_POSITIONAL_SPORADIC = "Sporadic";
    public static final String DISSIMILARITY_POSITIONAL_SYMETRIC = "Symetric";
    /**
     * Event tags, passed as the argument of notifyObservers.
     */
    public static final String EVENT_CORPUS_SET_CHANGED = "EVENT_CORPUS_SET_CHANGED";
    public static final String EVENT_SELECTED_CORPUS_CHANGED = "EVENT_SELECTED_CORPUS_CHANGED";
    public static final String EVENT_DISSIMILARITY_CHANGE = "EVENT_DISSIMILARITY_CHANGE";
    public static final String EVENT_EXPECTED_CHANGE = "EVENT_EXPECTED_CHANGE";
    public static final String EVENT_EMPTY_DELTA_CHANGE = "EVENT_EMPTY_DELTA_CHANGE";
    public static final String EVENT_MESURE_COMPLETED = "EVENT_MESURE_COMPLETED";
    public static final String EVENT_MEASURE_STARTS = "EVENT_MEASURE_STARTS";

    public static final String MODE_DIRECTORY = "CALCULATE_DIRECTORY";
    public static final String MODE_SINGLE_RICHTER = "SINGLE_RIGHTER";


    /**
     * Keys matched by setActiveMeasure; MEASURE_GAMMA is not in the measures array that
     * getMeasuresName offers.
     */
    public static final String MEASURE_GAMMA = "Gamma at corpus level";
    public static final String MEASURE_MOBIUS = "Gamma";
    public static final String MEASURE_GAMMA_CAT = "GammaCat";

    public static final String EVENT_ERROR_THROW = "EVENT_ERROR_THROW";

    /**
     * Looks the name up in corpusSet; when the name is not found there, the result is whatever
     * corpusSet.getCorpus gives for it.
     */
    public ICorpus getSelectedCorpus() {
        if (selectedCorpusName.equals(NO_CORPUS_SELECTED)) {
            return null;
        }
        return corpusSet.getCorpus(selectedCorpusName);
    }

    /**
     * Passing the current name does nothing. Otherwise EVENT_SELECTED_CORPUS_CHANGED is sent even
     * when the name resolves to no corpus. When it does resolve, a new CorpusObservableImpl
     * replaces the previous one and is loaded with that corpus's unit set.
     */
    public void setSelectedCorpusName(String corpusName) {
        System.out.println(corpusName);
        if (!selectedCorpusName.equals(corpusName)) {
            selectedCorpusName = corpusName;

            if (getSelectedCorpus() != null) {
                selectedCorpusObservable = new CorpusObservableImpl(-1);
                selectedCorpusObservable.loadAnnotations(getSelectedCorpus().getUnitSet());
                // The result and its bounds are both refreshed. A MeasureException goes to the
                // errors instead of a completion event, and fireCorpusChange still runs.
                compute();
            }
            fireCorpusChange();
        }
    }

    public String[] getDissimilaritiesCategorial() {
        return dissimilarityCategorial;
    }

    public String[] getDissimilaritiesPositionalName() {
        return dissimilarityPositional;
    }

    public String[] getMeasuresName() {
        return measures;
    }

    /**
     * Nominal builds a fresh strategy. Data driven throws a RuntimeException after the name is
     * stored, leaving categorial unchanged and sending no event. DISSIMILARITY_CATEGORIAL_INTERVAL
     * has no branch and falls into the error case, which notifies EVENT_ERROR_THROW twice (once
     * from addException) before EVENT_DISSIMILARITY_CHANGE.
     */
    public void setDissimilarityCategorialName(String dissimilarityName) {
        this.dissimilarityCategorialName = dissimilarityName;

        if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_NOMINAL)) {
            categorial = new DissimilarityComputerCategorialNominal();
        } else if (dissimilarityCategorialName.equals(DISSIMILARITY_CATEGORIAL_DATA_DRIVEN)) {
            throw new RuntimeException("Pas encore implémentée");
        } else if (dissimilarityCategorialName.equals(NO_DISSIMILARITY)) {
            categorial = null;
        } else {
            categorial = null;
            addException(new Exception("Dissimilarity categorial error"));
            fireChange(EVENT_ERROR_THROW);
        }
        fireChange(EVENT_DISSIMILARITY_CHANGE);
    }

    public String getDissimilarityCategorialName() {
        return dissimilarityCategorialName;
    }

    private ICategorialContingencyMatrixComputer contingencyMatrixComputer;

    /**
     * Uses the whole corpus set with the combined strategy. Any failure, including the checked
     * exception raised when no dissimilarity is configured, is recorded through addException
     * instead of thrown.
     */
    public void calculateContingencyMatrix() {
        try {
            contingencyMatrixComputer.getCategorialContingencyMatrix(corpusSet.getCorpusSet(), getDissimilarityStrategy());
        } catch (Exception ex) {
            addException(ex);
        }
    }

    /**
     * Same pattern as the categorial setter: NO_DISSIMILARITY clears the strategy silently, and an
     * unknown name clears it and records an error before the change event.
     */
    public void setDissimilarityPositionnalName(String dissimilarityName) {
        this.dissimilarityPositionalName = dissimilarityName;

        if (dissimilarityPositionalName.equals(DISSIMILARITY_POSITIONAL_SYMETRIC)) {
            positionnal = new DissimilarityComputerPositionalSymetric();
        } else if (dissimilarityPositionalName.equals(DISSIMILARITY_POSITIONAL_SPORADIC)) {
            positionnal = new DissimilarityComputerPositionalSporadic();
        } else if (dissimilarityPositionalName.equals(NO_DISSIMILARITY)) {
            positionnal = null;
        } else {
            positionnal = null;
            addException(new Exception("Dissimilarity computer error"));
            fireChange(EVENT_ERROR_THROW);
        }
        fireChange(EVENT_DISSIMILARITY_CHANGE);
    }

    /**
     * Observable.notifyObservers only reaches observers while the changed flag is set, and it
     * clears the flag, so setChanged must come before each notification.
     */
    protected void fireChange(Object o) {
        setChanged();
        notifyObservers(o);
    }

    /**
     * Four decimal places, e.g. 0.123456 is shown as "0.1235".
     */
    public String getDisplayableExpected() {
        if (computedExpected == UNCALCULATED) {
            return "Uncalculated";
        }
        return formatDoubleLong.format(computedExpected);
    }

    /**
     * Loading errors propagate to the caller, after corpusSetPath has already been updated. Only
     * glozzGamma receives the new set. The selection is reset without fireCorpusChange, so corpus
     * listeners are not called, and computedExpected keeps its previous value.
     */
    public void setCorpusSetPath(File path) throws Exception {
        GlozzLogger.prod("Corpus location : {0}", path);

        corpusSetPath = path.getAbsolutePath();
        corpusSet.loadFromPath(path);
        glozzGamma.setCorpusSet(corpusSet.getCorpusSet());
        selectedCorpusName = ProjectModel.NO_CORPUS_SELECTED;

        // Each notification needs its own setChanged, because the first notify clears the flag.
        setChanged();
        notifyObservers(EVENT_CORPUS_SET_CHANGED);
        setChanged();
        notifyObservers(EVENT_SELECTED_CORPUS_CHANGED);

    }

    /**
     * The loaded check only records an error. With force false, a value already computed is kept;
     * otherwise the steps below run and any failure, such as no configured dissimilarity, is
     * recorded.
     */
    public void calculateExpected(boolean force) {
        if (!corpusSet.isLoaded()) {
            addException(new Exception("No corpus set selected"));
        }
        if (force || computedExpected == ProjectModel.UNCALCULATED) {

            try {
                // The strategy and delta must be on computeEntropy before measure runs, because
                // computeExpected samples with it.
                computeEntropy.setDissimilarityComputer(getDissimilarityStrategy());
                computeEntropy.setEmptyDelta(deltaEmpty);
                computeExpected.setCorpusSet(getCorpusSet().getCorpusSet());

                // Example: with expectedIterations 10, computeExpected runs computeEntropy over
                // the corpus set across 10 iterations.
                computedExpected = computeExpected.measure(computeEntropy, getExpectedIterations());

                fireChange(EVENT_EXPECTED_CHANGE);
            } catch (Exception ex) {
                addException(ex);
            }
        }
    }

    /**
     * Both strategies set gives a DissimilarityComputerCombi of the two; exactly one set returns
     * that one, e.g. Sporadic with no categorial returns the Sporadic computer; neither set throws
     * a checked Exception.
     */
    protected IDissimilarityComputer getDissimilarityStrategy() throws Exception {
        if (positionnal != null && categorial != null) {
            return new DissimilarityComputerCombi(positionnal, categorial);
        } else {
            if (positionnal == null && categorial == null) {
                throw new Exception("Configure dissimilarity for calculate expected");
            }

            if (positionnal != null) {
            }
            return positionnal == null ? categorial : positionnal;
        }
    }

    /**
     * Appends and notifies EVENT_ERROR_THROW; the list is never cleared here.
     */
    public void addException(Exception ex) {
        exceptions.add(ex);
        setChanged();
        notifyObservers(EVENT_ERROR_THROW);
    }

    /**
     * Most recently added exception; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    public Exception getLastException() {
        return exceptions.get(exceptions.size() - 1);
    }

    public List<Exception> getExceptions() {
        return exceptions;
    }

    public CorpusSetObservable getCorpusSet() {
        return corpusSet;
    }

    public String getCorpusSetPath() {
        return corpusSetPath;
    }

    public double getDeltaEmpty() {
        return deltaEmpty;
    }

    public double getComputedExpected() {
        return computedExpected;
    }

    public ICorpusObservable getSelectedCorpusObservable() {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Called by fireCorpusChange in insertion order; the ArrayList allows duplicates, and remove
     * drops only the first match.
     */
    private List<ICorpusListenner> corpusListenners = new java.util.ArrayList<ICorpusListenner>();
    private String corpusSetPath = NO_CORPUS_SET_PATH;
    private double deltaEmpty = GlozzConstants.DEFAULT_EMPTY_DELTA;
    private double computedExpected = UNCALCULATED;
    private Map<String, Double> computedObserved = null;
    private String selectedCorpusName = NO_CORPUS_SELECTED;
    /**
     * Default names, which the setters compare against when rebuilding strategies.
     */
    private String dissimilarityPositionalName = DISSIMILARITY_POSITIONAL_SPORADIC;
    private String dissimilarityCategorialName = DISSIMILARITY_CATEGORIAL_NOMINAL;
    @SuppressWarnings("FieldMayBeFinal")
    private boolean autoCompute = false;

    public void addCorpusListener(ICorpusListenner listenner) {
        corpusListenners.add(listenner);
    }

    public void removeCorpusListener(ICorpusListenner listenner) {
        corpusListenners.remove(listenner);
    }

    /**
     * Used by getDisplayableExpected.
     */
    private NumberFormat formatDoubleLong = new DecimalFormat("0.0000");
    /**
     * Liste des exceptions lancées par le modèle
     */
    private List<Exception> exceptions;
    private CorpusSetObservable corpusSet;
    private CorpusObservableImpl selectedCorpusObservable;

    /**
     * Observers get the Observable event first, then each corpus listener receives getCorpus,
     * which is null when no corpus is selected.
     */
    public void fireCorpusChange() {
        fireChange(EVENT_SELECTED_CORPUS_CHANGED);
        for (ICorpusListenner l : corpusListenners) {
            l.onCorpusChanged(getCorpus());
        }


    }
    private String mode = MODE_SINGLE_RICHTER;

    

    private String[] dissimilarityPositional = {DISSIMILARITY_POSITIONAL_SYMETRIC, DISSIMILARITY_POSITIONAL_SPORADIC};
    private String[] dissimilarityCategorial = {DISSIMILARITY_CATEGORIAL_NOMINAL, DISSIMILARITY_CATEGORIAL_DATA_DRIVEN};
    /**
     * Measure names offered to the GUI.
     */
    private String[] measures = {MEASURE_MOBIUS, MEASURE_GAMMA_CAT};

    @Override
    public ICorpus getCorpus() {
        return getSelectedCorpus();
    }

    /**
     * Replaces corpusSet with a new set holding only c, without updating glozzGamma, and reuses
     * the existing selectedCorpusObservable. The name is assigned directly instead of through
     * setSelectedCorpusName, so compute and the events run even when the name is unchanged.
     */
    public void loadCorpus(ICorpus c, String name) {
        this.corpusSet = new CorpusSetObservable();
        corpusSet.getCorpusSet().addCorpus(c, name);
        selectedCorpusObservable.loadAnnotations(c.getUnitSet());
        selectedCorpusName = name;
        compute();
        fireCorpusChange();
    }

    /**
     * The corpus is named after the file, e.g. a file called sample.txt is selected as
     * "sample.txt".
     */
    public void setAnnotationFile(File path) {
        ICorpus c;
        try {
            c = CorpusUtil.loadFromRichterFile(path);
            loadCorpus(c, path.getName());
        } catch (Exception ex) {
            // Failures are logged and added to exceptions, so observers get EVENT_ERROR_THROW.
            Logger.getLogger(ProjectModel.class.getName()).log(Level.SEVERE, null, ex);
            addException(ex);
        }
        System.out.println(path.getAbsoluteFile());
    }

    //mesure par defaut
    private IMeasure measure;
    /**
     * result is set on each successful compute; resultInf and resultSup only change for
     * GlozzGammaMobius and GlozzGammaCat, so with GlozzGamma active they keep earlier values.
     */
    private double result;
    private double resultInf;
    private double resultSup;
    private String resultMsg = "waiting";

    public double getResult() {
        return result;
    }

   

    /**
     * Precision choices; the static block below builds the matching labels at the same indexes.
     */
    public static final int[] PRECISIONS = new int[]{1, 2, 5, 10};
    public static final String[] PRECISIONS_LABELS = new String[PRECISIONS.length];
    private GlozzGamma glozzGamma;
    private GlozzGammaMobius glozzMobius;
    private GlozzGammaCat glozzGammaCat;
    private String activeMeasure = MEASURE_MOBIUS;

    static {
        for (int i = 0; i < PRECISIONS.length; i++) {
            // Example: PRECISIONS[2] is 5, so PRECISIONS_LABELS[2] becomes "5%".
            PRECISIONS_LABELS[i] = "" + PRECISIONS[i] + "%";
        }
    }

    public int getExpectedPrecision() {
        return expectedPrecision;
    }

    /**
     * Pushed to both measures that have bounds, not to glozzGamma. No event is fired and nothing
     * is recomputed.
     */
    public void setExpectedPrecision(int expectedPrecision) {
        this.expectedPrecision = expectedPrecision;
        glozzMobius.setPrecision(expectedPrecision);
        glozzGammaCat.setPrecision(expectedPrecision);
    }

    public double getResultInf() {
        return resultInf;
    }

    public double getResultSup() {
        return resultSup;
    }

    

    /**
     * EVENT_MEASURE_STARTS always comes first. The active measure runs on the selected corpus,
     * which is null when none is selected. Only MeasureException is caught here; other runtime
     * exceptions propagate.
     */
    public void compute() {
        fireChange(EVENT_MEASURE_STARTS);
        try {

            result = measure.measure(getSelectedCorpus());

            // Bounds are read after measure returns, since they belong to that run.
            if(measure instanceof GlozzGammaMobius){
                resultInf = ((GlozzGammaMobius)measure).getResultInf();
                resultSup = ((GlozzGammaMobius)measure).getResultSup();
            }
            
            if(measure instanceof GlozzGammaCat){
                resultInf = ((GlozzGammaCat)measure).getResultInf();
                resultSup = ((GlozzGammaCat)measure).getResultSup();
            }
            fireChange(EVENT_MESURE_COMPLETED);
        } catch (MeasureException ex) {
            // The failure is logged and added to exceptions: observers that got
            // EVENT_MEASURE_STARTS receive EVENT_ERROR_THROW instead of a completion event.
            Logger.getLogger(ProjectModel.class.getName()).log(Level.SEVERE, null, ex);
            addException(ex);
        }
    }

    public IMeasure getMeasure() {
        return measure;
    }

    public void loadCorpus(ICorpus corpusLoaded) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getSelectedCorpusName() {
        return selectedCorpusName; 
    }
}
