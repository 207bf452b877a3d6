/*
 * A Swing window that computes several alpha agreement coefficients on an imported annotation
 * corpus and shows them beside a preview of the annotations. An import, from the menu action or
 * from main, loads the corpus into the observable holder and registers the window as its listener.
 * Imports, corpus edits and metric changes therefore all end in measureAll. measureAll rebuilds
 * each measure with the chosen metric, writes the values into the results panel, then hands the
 * rebuilt lu, flu and clu measures to a background bootstrap run that fills the labels beside
 * them.
 */
package fr.lorvetor.measure.krippendorff;

import com.jacksay.sgarnish.containers.JckApplicationFrame;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.gui.actions.ActionImportCorpus;
import fr.lorvetor.measure.gui.model.ICorpusImportListener;
import fr.lorvetor.measure.gui.views.STCorpusViewController;
import fr.lorvetor.measure.gui.views.STCorpusViewPreview;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphacluNew;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphafluNew2;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphakluNew;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluBase;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluNew2;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval01;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Ratio;
import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.UnitImpl;
import fr.lorvetor.measure.sufflingplugin.CorpusObservableImpl;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AlphaUI_old extends JckApplicationFrame implements ICorpusImportListener, ICorpusListenner {

    /**
     * Latest bootstrap thread, kept so the next computeBootstrapsThreaded call can interrupt it
     * before starting another.
     */
    private Thread currentThread = null;
    /**
     * Parallel to pValues by index: picking "95%" (index 2) gives p = 0.05 in bootstrap.
     */
    public static String[] confidenceStrings = {"99%", "98%", "95%", "90%"};
    public static double[] pValues = {0.01, 0.02, 0.05, 0.1}; // for the bootstrap proba
    /**
     * Parallel to alphaMinValues by index, e.g. "0.7" at index 2 gives alphaMin 0.7.
     */
    public static String[] alphaMinStrings = {"0.9", "0.8", "0.7", "0.6"};
    public static double[] alphaMinValues = {0.9, 0.8, 0.7, 0.6}; // for the bootstrap proba

    public static final String METRIC_NOMINAL = "nominal";
    public static final String METRIC_INTERVAL = "interval";
    public static final String METRIC_INTERVAL_01 = "interval (0,1)";
    public static final String METRIC_RATIO = "ratio";
    public static final String ALPHA_CLU = "Alpha c|u";
    public static final String ALPHA_KLU = "Alpha k|u";
    public static final String ALPHA_FLU = "Alpha f|u";
    public static final String ALPHA_LU = "Alpha 0|u";
    public static final String ALL = "all";
    // components
    private ActionImportCorpus actionImport;

    /**
     * Holds the loaded corpus; created once in initializeComponment and reloaded on each import,
     * and it also feeds the preview panel and its controller.
     */
    CorpusObservableImpl corpus;
    STCorpusViewPreview corpusPreview;
    STCorpusViewController corpusPreviewController;
    
    JSplitPane mainV;
    JTextField alphaUField;
    JTextField alphaCluField;
    JTextField alphaFluField;
    JTextField alphaLuField;
    JTextArea alphaKluArea;

    /**
     * measureAll replaces each of these on every run, and the lu, flu and clu objects are the ones
     * the bootstrap thread later resamples.
     */
    KrippendorffUAlpha2015 alphaU;
    AlphacluNew alphaClu;
    AlphafluNew2 alphaFlu;
    AlphaluNew2 alphalu;
    AlphakluNew alphaKlu;
    /**
     * Maps an alpha name to a metric name. Every key starts as nominal, but measureAll reads only
     * the ALL entry, which the single metric selector updates.
     */
    HashMap<String, String> metrics;
    /**
     * The interval, interval (0,1) and ratio metrics get the corpus's category keys as a list, so
     * the corpus must already be loaded for them. Any other non-null name falls through to
     * nominal, which needs no categories.
     */
    public Metric2013 generateMetric(String metricName){
        System.out.println("Metric name : "+metricName);
        if (metricName.equals(METRIC_INTERVAL)) {
            return new Metric2013Interval(new ArrayList<>(
                    corpus.getCorpus().getUnitSet().getAnnotationSetByCategory().keySet()));
        } else if (metricName.equals(METRIC_INTERVAL_01)) {
            return new Metric2013Interval01(new ArrayList<>(
                    corpus.getCorpus().getUnitSet().getAnnotationSetByCategory().keySet()));
        } else if (metricName.equals(METRIC_RATIO)) {
            return new Metric2013Ratio(new ArrayList<>(
                    corpus.getCorpus().getUnitSet().getAnnotationSetByCategory().keySet()));
        } else {
            return new Metric2013Nominal();
        } 
    }
    
    /**
     * Three fixed decimals, e.g. 0.7654 prints as 0.765; the decimal separator follows the default
     * locale.
     */
    DecimalFormat format = new DecimalFormat("0.000");

    private JLabel labelAlphaU;
    private JLabel labelAlphaClu;
    private JLabel labelAlphaFlu;
    private JLabel labelAlphaLu;
    private JLabel labelAlphaKlu;
    private JLabel labelBootstrapClu;
    private JLabel labelBootstrapLu;
    private JLabel labelBootstrapFlu;
    private JComboBox confidenceList;
    private JComboBox alphaMinList;

    public AlphaUI_old() {
        msgClosing = false;
    }

    /**
     * Builds the measures, the metric table and three panels (settings, results, annotations),
     * stacked vertically in mainFrame. The fields and labels created here must exist before
     * measureAll or a bootstrap runs, since both write to them without null checks.
     */
    @Override
    protected void initializeComponment() {
        super.initializeComponment();

        alphaU = new KrippendorffUAlpha2015();

        alphaClu = new AlphacluNew();

        alphaFlu = new AlphafluNew2();

        alphalu = new AlphaluNew2();
        
        alphaKlu = new AlphakluNew();

        metrics = new HashMap<>();
        metrics.put(ALPHA_CLU, AlphaUI_old.METRIC_NOMINAL);
        metrics.put(ALPHA_FLU, AlphaUI_old.METRIC_NOMINAL);
        metrics.put(ALPHA_LU, AlphaUI_old.METRIC_NOMINAL);
        metrics.put(ALPHA_KLU, AlphaUI_old.METRIC_NOMINAL);
        metrics.put(ALL, AlphaUI_old.METRIC_NOMINAL);

        alphaUField = new JTextField(8);
        alphaCluField = new JTextField(8);
        alphaFluField = new JTextField(8);
        alphaLuField = new JTextField(8);
        alphaKluArea = new JTextArea();
        

        mainFrame.setLayout(new BoxLayout(mainFrame, BoxLayout.Y_AXIS));
        {
            
            JLabel label;
            Box settings = Box.createHorizontalBox();
            settings.setBorder(BorderFactory.createTitledBorder("Settings"));
            settings.add(label = new JLabel("Metric ="));
            JComboBox metricSelector;
            // The one metric selector is bound to ALL, so its choice applies to every measure that
            // takes a metric.
            settings.add(metricSelector = getMetricSelector(ALL));
            metricSelector.setPreferredSize(new Dimension(150, 30));
            settings.add(Box.createHorizontalStrut(150));
            settings.add(label = new JLabel("confidence ="));
            confidenceList = new JComboBox(confidenceStrings);
            settings.add(confidenceList);
            // Confidence and alpha-min are bootstrap inputs only, so changing either re-runs
            // resampling without recomputing the alphas.
            confidenceList.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    computeBootstrapsThreaded();
                }
            });
            settings.add(Box.createHorizontalStrut(150));
            settings.add(label = new JLabel("<html><span style='font-size:20'>\u03b1</span><sub>min</sub> =</html> "));

            alphaMinList = new JComboBox(alphaMinStrings);
            settings.add(alphaMinList);
            alphaMinList.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    computeBootstrapsThreaded();
                }
            });
            // In the results grid, column 0 holds each alpha label, column 1 its value and column
            // 2 its bootstrap text. The U and k rows have no bootstrap label. The same constraints
            // object is reused, so fill stays HORIZONTAL for every add after the first value
            // field.
            JPanel measures = new JPanel();
            measures.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;

            measures.add(labelAlphaU = new JLabel("<html><sub>U</sub><span style='font-size:20'>\u03b1</span></html>"), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            measures.add(alphaUField, c);
            alphaUField.setPreferredSize(new Dimension(140, 30));

            c.gridx = 0;
            c.gridy = 1;
            measures.add(labelAlphaLu = new JLabel("<html><sub>u</sub><span style='font-size:20'>\u03b1</span></html>"), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            measures.add(alphaLuField, c);
            alphaLuField.setPreferredSize(new Dimension(140, 30));
            // bootstraping result
            labelBootstrapLu = new JLabel("");
            labelBootstrapLu.setPreferredSize(new Dimension(400, 30));
            c.gridx = 2;
            measures.add(labelBootstrapLu, c);

            c.gridx = 0;
            c.gridy = 2;
            measures.add(labelAlphaFlu = new JLabel("<html><sub>Ф|u</sub><span style='font-size:20'>\u03b1</span></html>"), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            measures.add(alphaFluField, c);
            alphaFluField.setPreferredSize(new Dimension(140, 30));
            // bootstraping result
            labelBootstrapFlu = new JLabel("");
            c.gridx = 2;
            labelBootstrapFlu.setPreferredSize(new Dimension(400, 30));
            measures.add(labelBootstrapFlu, c);

            c.gridx = 0;
            c.gridy = 3;
            measures.add(labelAlphaClu = new JLabel("<html><sub>cu</sub><span style='font-size:20'>\u03b1</span></html>"), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            measures.add(alphaCluField, c);
            alphaCluField.setPreferredSize(new Dimension(150, 30));
            // bootstraping result
            labelBootstrapClu = new JLabel("");
            labelBootstrapClu.setPreferredSize(new Dimension(400, 30));
            c.gridx = 2;
            measures.add(labelBootstrapClu, c);

            c.gridx = 0;
            c.gridy = 4;
            measures.add(labelAlphaKlu = new JLabel("<html><sub>k.u</sub><span style='font-size:20'>\u03b1</span></html>"), c);
            c.gridx = 1;
            JScrollPane js;            
            // The k.u result has one line per category, so it goes in a scrolling text area rather
            // than a single field.
            measures.add(js=new JScrollPane(alphaKluArea), c);
            js.setPreferredSize(new Dimension(140, 85));
            
            // The preview and its controller share this corpus object, so a later loadCorpus
            // updates both.
            corpus = new CorpusObservableImpl(70);
            corpusPreview = new STCorpusViewPreview(corpus, false);
            corpusPreviewController = new STCorpusViewController(corpusPreview, corpus);
            JPanel viewCorpus = new JPanel();
            viewCorpus.setBorder(BorderFactory.createTitledBorder("Annotations"));
            viewCorpus.setLayout(new BorderLayout());            
            viewCorpus.add(corpusPreview, BorderLayout.CENTER);
            viewCorpus.add(corpusPreviewController, BorderLayout.PAGE_START);
            
            measures.setBorder(BorderFactory.createTitledBorder("Results"));
            measures.setMaximumSize(new Dimension(800, 600));
            mainFrame.add(settings);
            mainFrame.add(measures);
            mainFrame.add(viewCorpus);

        }
    }

    /**
     * Offers the four metric names, with nominal first to match the initial table value. Its
     * listener stores the choice under alphaName in metrics and then recomputes everything.
     */
    private JComboBox getMetricSelector(String alphaName) {
        String[] items = new String[4];
        items[0] = METRIC_NOMINAL;
        items[1] = METRIC_INTERVAL;
        items[2] = METRIC_INTERVAL_01;
        items[3] = METRIC_RATIO;

        final JComboBox c = new JComboBox(items);
        final String alpha = alphaName;
        c.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Change for " + alpha + " to metric " + c.getSelectedItem());
                AlphaUI_old.this.metrics.put(alpha, c.getSelectedItem().toString());
                AlphaUI_old.this.measureAll();
            }
        });
        return c;
    }

    @Override
    public void initializeConfiguration() {
        JckResourceBundle.addResourceFile("kk");
    }

    /**
     * Starts with the built-in sample corpus instead of waiting for an import.
     */
    public static void main(String[] args) {
        AlphaUI app = new AlphaUI();
        app.onCorpusImported(getBookExample1SecondPrinting());
    }

    /**
     * Adds the import action to the File menu, with this window as the listener that receives the
     * imported corpus.
     */
    @Override
    protected void populateFile(JMenu menuFile) {
        actionImport = new ActionImportCorpus();
        actionImport.addCorpusImportListenner(this);
        menuFile.add(new JMenuItem(actionImport));
    }

    /**
     * Loads the new corpus into the shared holder and subscribes to it, so later edits call
     * onCorpusChanged. It then computes every measure and refreshes the preview.
     */
    @Override
    public void onCorpusImported(ICorpus c) {
        System.out.println("Imported corpus");
        corpus.loadCorpus(c);
        corpus.addCorpusListener(this);
        System.out.println("size=" + c.getTextSize());
        measureAll();
        
        corpusPreview.updateUI();
    }

    /**
     * Recomputes every alpha for the current corpus, then starts a fresh bootstrap; nothing
     * happens while the corpus has no annotations. Each measure sits in its own try, so a
     * MeasureException shows "Error" in that field only and the rest still update. Flu and lu
     * always use their default constructor and are labelled nominal, whatever metric is chosen.
     */
    public void measureAll() {
        if (corpus == null) {
            return;
        }
        ICorpus c = corpus.getCorpus();
        
        if (c.getUnitSet().getAnnotations().size() <= 0) return;

        try {
            alphaU = new KrippendorffUAlpha2015(generateMetric(metrics.get(ALL)));
            labelAlphaU.setText("<html><sub>U</sub><span style='font-size:20'>\u03b1</span><sub>" + metrics.get(ALL) + "</sub></html>");
            alphaUField.setText(format.format(alphaU.measure(c)));
        } catch (MeasureException ex) {
            alphaUField.setText("Error");
        }
        try {
            alphaClu = new AlphacluNew(generateMetric(metrics.get(ALL)));
            labelAlphaClu.setText("<html><sub>cu</sub><span style='font-size:20'>\u03b1</span><sub>" + metrics.get(ALL) + "</sub></html>");
            alphaCluField.setText(format.format(alphaClu.measure(c)));
        } catch (MeasureException ex) {
            alphaCluField.setText("Error");
        }
        try {
            alphaKlu = new AlphakluNew(generateMetric(metrics.get(ALL)));
            labelAlphaKlu.setText("<html><sub>k.u</sub><span style='font-size:20'>\u03b1</span><sub>" + metrics.get(ALL) + "</sub></html>");
            String s="";
            // results is read by index in step with getCategories(): categories [1, 2] give the
            // lines "1|u-α=..." and "2|u-α=...", and a NaN entry prints as undefined.
            double results[]=alphaKlu.allMeasures(c);
            for(int i=0;i<alphaKlu.getCategories().size();i++) {
                if (i!=0)s+="\n";
                s+=alphaKlu.getCategories().get(i)+"|u-\u03b1="+(Double.isNaN(results[i])?"undefined":format.format(results[i]));
            } 
            
            alphaKluArea.setText(s);
        } catch (MeasureException ex) {
            alphaKluArea.setText("Error");
        }
        try {
            alphaFlu = new AlphafluNew2();
            labelAlphaFlu.setText("<html><sub>Ф|u</sub><span style='font-size:20'>\u03b1</span><sub>" + METRIC_NOMINAL + "</sub></html>");
            alphaFluField.setText(format.format(alphaFlu.measure(c)));
        } catch (MeasureException ex) {
            alphaFluField.setText("Error");
        }
        try {
            alphalu = new AlphaluNew2();
            labelAlphaLu.setText("<html><sub>u</sub><span style='font-size:20'>\u03b1</span><sub>" + METRIC_NOMINAL + "</sub></html>");
            alphaLuField.setText(format.format(alphalu.measure(c)));
        } catch (MeasureException ex) {
            alphaLuField.setText("Error");
        }
        // Runs last so the bootstrap sees the measure objects just rebuilt with the current
        // metric.
        computeBootstrapsThreaded();
    }

    /**
     * Runs the resampling off the calling thread so the window stays responsive. Each call starts
     * a new thread and interrupts the previous one, which then writes no more results.
     */
    private void computeBootstrapsThreaded() {
        if (currentThread != null) {
            currentThread.interrupt();
        }
        currentThread = new Thread() {
            @Override
            public void run() {
                computeBootstraps();
            }
        };
        currentThread.start();
    }

    /**
     * Blanks the three bootstrap labels so results from earlier settings are not shown while a new
     * run computes.
     */
    private void clearBootstraps() {
        labelBootstrapClu.setText("");
        labelBootstrapFlu.setText("");
        labelBootstrapLu.setText("");
    }

    /**
     * Resamples lu, flu and clu in that order, each filling its own label. The sleeps also end an
     * interrupted run early: sleep throws at once when the interrupt flag is set, and the
     * exception is caught and logged, so the later stages are skipped.
     */
    private void computeBootstraps() {
        clearBootstraps();
        try {
            // The same guard as in measureAll: an empty corpus leaves the labels blank.
            if (corpus.getCorpus().getUnitSet().getAnnotations().size() == 0) {
                return;
            }
            bootstrap(alphalu, labelBootstrapLu);

            Thread.sleep(20);
            bootstrap(alphaFlu, labelBootstrapFlu);

            Thread.sleep(20);

            bootstrap(alphaClu, labelBootstrapClu);

            Thread.sleep(20);
        } catch (InterruptedException ex) {
            Logger.getLogger(AlphaUI.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Bootstraps one measure with the p and alphaMin picked by the combo boxes' indices. It writes
     * a line shaped like "lo < α < hi (at 95%)   q=... (α not reaching 0.7)", or an error text if
     * the bootstrap throws.
     */
    private void bootstrap(AlphaluBase alpha, JLabel label) {
        String content = "";
        label.setText("  Computing... please wait.");
        double p = pValues[confidenceList.getSelectedIndex()];
        double alphaMin = alphaMinValues[alphaMinList.getSelectedIndex()];
        try {
            Bootstrapping b = new Bootstrapping(alpha, corpus.getCorpus(), 100, p, alphaMin);
            b.bootstrap();

            content += "  " + format.format(b.getMinimumConfidenceInterval())
                    + " < \u03b1 < " + format.format(b.getMaximumConfidenceInterval())
                    + " (at " + confidenceList.getSelectedItem() + ")";
            content += "       q=" + format.format(b.getqPobability())
                    + " (\u03b1 not reaching "
                    + alphaMinList.getSelectedItem() + ")";
        } catch (MeasureException ex) {
            content = "error while computing the bootstrap";
        }
        // A run that a newer call has interrupted stops here without writing, so it does not
        // overwrite the newer run's output.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        label.setText(content);

    }

    /**
     * Builds a small segmentation corpus in memory with two coders: four units for coder 1 and
     * five for coder 2. Each UnitImpl takes a coder name, a category label and two positions, and
     * the CorpusImpl is built with 76 and the segmentation type.
     */
    public static CorpusImpl getBookExample1SecondPrinting() {
        CorpusImpl c = new CorpusImpl(76, AMCoreConstants.CORPUS_TYPE_SEGMENTATION);

        UnitImpl a = new UnitImpl("coder 1", "1", 2, 17);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 1", "1", 22, 37);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 1", "2", 58, 68);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 1", "4", 70, 75);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 2", "1", 2, 17);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 2", "3", 32, 45);
        c.getUnitSet().addAnnotation(a);

        a = new UnitImpl("coder 2", "5", 45, 48);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 2", "1", 58, 63);
        c.getUnitSet().addAnnotation(a);
        a = new UnitImpl("coder 2", "4", 70, 75);
        c.getUnitSet().addAnnotation(a);

        return c;

    }

    /**
     * Any change reported by the observable corpus reruns the full measurement, including the
     * bootstrap.
     */
    @Override
    public void onCorpusChanged(ICorpus corpus) {
        measureAll();
    }

}
