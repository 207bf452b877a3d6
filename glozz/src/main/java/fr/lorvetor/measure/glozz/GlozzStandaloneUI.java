/*
 * Builds the standalone main window around one ProjectModel shared by three Swing actions and
 * three views, with a File menu wired to the loading actions and a split-pane layout.
 * initializeConfiguration must run before the constructor body, populateFile and
 * initializeComponment, since they read the model and action fields it fills. The window listens
 * to the model as Observer, to report error events, and as corpus listener, to update its title.
 * Static factories build two hard-coded sample corpora, and main loads the first one.
 */
package fr.lorvetor.measure.glozz;

import com.jacksay.sgarnish.containers.JckApplicationFrame;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.glozz.gui.actions.ComputeCorpusSetExpectedAction;
import fr.lorvetor.measure.glozz.gui.actions.ConfigureCorpusSetDirectoryAction;
import fr.lorvetor.measure.glozz.gui.actions.LoadOneAnnotationFileAction;
import fr.lorvetor.measure.glozz.gui.model.ProjectModel;
import fr.lorvetor.measure.glozz.gui.views.ConfigurationPaneView;
import fr.lorvetor.measure.glozz.gui.views.CorpusSetView;
import fr.lorvetor.measure.gui.views.STCorpusViewPreview;
import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.UnitImpl;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;

public class GlozzStandaloneUI extends JckApplicationFrame implements Observer, ICorpusListenner {

    private ProjectModel model;
    private boolean corpusLoaded = false;
    private ConfigureCorpusSetDirectoryAction actionsLoadCorpusSet;
    private ComputeCorpusSetExpectedAction actionComputeExpected;
    private LoadOneAnnotationFileAction actionLoadOneAnnotationFile;
    private JSplitPane pane;
    private CorpusSetView viewCorpusSet;
    private STCorpusViewPreview viewCorpusPreview;
    private ConfigurationPaneView viewConfig;

    public GlozzStandaloneUI() {
        // model stays null until initializeConfiguration has run, so that call must come first;
        // registering here is what lets onCorpusChanged update the title.
        model.addCorpusListener(this);
    }

    @Override
    protected void populateFile(JMenu menuFile) {
        JMenuItem loadFileItem;
        // setAction copies the action's properties onto the item, so the "Load file" text gives
        // way to the action's own name and icon.
        menuFile.add(loadFileItem = new JMenuItem("Load file"));
        loadFileItem.setAction(actionLoadOneAnnotationFile);
        menuFile.add(new JMenuItem(actionsLoadCorpusSet));
        super.populateFile(menuFile);
    }

    @Override
    protected void initializeComponment() {
        super.initializeComponment();

        setSize(800, 450);

        viewCorpusSet = new CorpusSetView(model, actionComputeExpected);

        // JSplitPane.add without a constraint fills the top slot first and then the bottom one, so
        // the configuration pane sits above the corpus preview.
        JSplitPane leftPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        viewConfig = new ConfigurationPaneView(model);
        leftPane.add(viewConfig);
        viewConfig.setPreferredSize(new Dimension(600, 210));
        viewCorpusPreview = new STCorpusViewPreview(model, false);
        leftPane.add(viewCorpusPreview);

        // The corpus-set view stands right of the configuration and preview.
        pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, viewCorpusSet);
        // A resize weight of 1 gives all extra or lost width to the left side, so the corpus-set
        // view keeps its width when the window is resized.
        pane.setResizeWeight(1);
        mainFrame.setLayout(new GridLayout(1, 1));
        mainFrame.add(pane);
    }

    public void initializeConfiguration() {
        JckResourceBundle.addResourceFile("standalone");
        msgClosing = false;
        model = new ProjectModel();
        // The frame observes the model before the actions are built;
        // ComputeCorpusSetExpectedAction registers itself on the same model in its constructor.
        model.addObserver(this);
        actionsLoadCorpusSet = new ConfigureCorpusSetDirectoryAction(model);
        actionComputeExpected = new ComputeCorpusSetExpectedAction(model);
        actionLoadOneAnnotationFile = new LoadOneAnnotationFileAction(model);
    }

    public static void main(String[] args) {
        GlozzStandaloneUI ui = new GlozzStandaloneUI();
        try {
            // Waits 200 ms after construction before loading the sample; an interrupt is only
            // logged, and loading still goes ahead.
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(GlozzStandaloneUI.class.getName()).log(Level.SEVERE, null, ex);
        }

        CorpusImpl c = getAlexPaulSuzan();
        ui.model.loadCorpus(c, "AlexPaulSuzan.csv");
    }

    @Override
    public void update(Observable observable, Object arg) {
        super.update(observable, arg);
        // Events are matched by reference, so only the exact EVENT_ERROR_THROW object triggers
        // this; the last exception goes to the status bar and is also printed to standard error.
        if (arg == ProjectModel.EVENT_ERROR_THROW) {
            this.getStatus().addError(model.getLastException());
            model.getLastException().printStackTrace();
        }
    }

    /**
     * @return the corpusLoaded
     */
    public boolean isCorpusLoaded() {
        return corpusLoaded;
    }

    /**
     * @param corpusLoaded the corpusLoaded to set
     */
    public void setCorpusLoaded(boolean corpusLoaded) {
        this.corpusLoaded = corpusLoaded;
    }

    /**
     * Builds an in-memory segmentation corpus created with 60, holding 16 units: 6 for "Alex", 4
     * for "Paul" and 6 for "Suzan". No unit's second integer exceeds 60. Some units share a
     * boundary: Alex's two "6" units meet at 36, and Suzan's three "6" units chain 32-36, 36-40,
     * 40-44 over the same range as Paul's single 32-44.
     */
    public static CorpusImpl getAlexPaulSuzan() {
        CorpusImpl corpus = new CorpusImpl(60, AMCoreConstants.CORPUS_TYPE_SEGMENTATION);
        UnitImpl unit = new UnitImpl("Alex", "1", 2, 9);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Alex", "2", 11, 17);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Alex", "5", 24, 30);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Alex", "6", 32, 36);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Alex", "6", 36, 44);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Alex", "7", 44, 60);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Paul", "1", 2, 9);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Paul", "3", 11, 17);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Paul", "5", 19, 25);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Paul", "6", 32, 44);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Suzan", "1", 2, 9);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Suzan", "4", 11, 17);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Suzan", "5", 21, 27);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Suzan", "6", 32, 36);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Suzan", "6", 36, 40);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("Suzan", "6", 40, 44);
        corpus.getUnitSet().addAnnotation(unit);

        return corpus;
    }

    /**
     * Builds a segmentation corpus created with 76, holding 4 units each for "coder 1" and "coder
     * 2", added in mixed order. Both coders give identical units at 2-17 and 70-75, while at 58
     * they differ in label and end (68 versus 63).
     */
    public static CorpusImpl getBookExample1SecondPrinting() {
        CorpusImpl corpus = new CorpusImpl(76, AMCoreConstants.CORPUS_TYPE_SEGMENTATION);
        UnitImpl unit = new UnitImpl("coder 1", "1", 2, 17);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 1", "1", 22, 37);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 2", "1", 2, 17);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 1", "2", 58, 68);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 1", "4", 70, 75);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 2", "3", 32, 45);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 2", "1", 58, 63);
        corpus.getUnitSet().addAnnotation(unit);

        unit = new UnitImpl("coder 2", "4", 70, 75);
        corpus.getUnitSet().addAnnotation(unit);

        return corpus;
    }

    @Override
    public void onCorpusChanged(ICorpus corpus) {
        // Joins app.name and app.version with a space, then two spaces, a dash, two spaces and the
        // model's selected corpus name; the corpus argument is not used.
        setTitle(JckResourceBundle.get("app.name") + " " + JckResourceBundle.get("app.version") + "  -  " + model.getSelectedCorpusName());
    }
}
