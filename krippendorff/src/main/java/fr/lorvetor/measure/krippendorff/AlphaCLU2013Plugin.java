/*
 * Swing plugin for the c|u alpha measure, laid out as a split pane. The left side holds a metric
 * chooser and the formula c|uα = 1 − c|uD_o/c|uD_e = 1 − observed/expected = total. The right side
 * holds tabs for a bootstrap chart, the observed and expected coincidence matrices and the metric
 * table. Picking a metric re-enters onCorpusChanged with the current corpus, which replaces the
 * Alphaclu instance with one built on a metric over that corpus's sorted categories.
 * onMeasureReCalculated then measures the corpus, bootstraps it, fills the formula fields and
 * redraws every tab from whichever measure instance is current.
 */
package fr.lorvetor.measure.krippendorff;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaclu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval01;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Ratio;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.MetricComboItem;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.sufflingplugin.MeasurePluginImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Plugin Swing pour la gestion de la mesure AlphaCLU2013.
 *
 */
public class AlphaCLU2013Plugin extends MeasurePluginImpl {

    // TODO : ajouter la possibilité d'avoir des métriques customisé
    // TODO : afficher les métriques de manière triangulaire.
    public static final String NAME = "Alpha C|U";
    public static final String METRIC_NOMINAL = "Nominal";
    public static final String METRIC_INTERVAL = "Interval";
    public static final String METRIC_INTERVAL_STANDARDIZED = "Interval standardized";
    public static final String METRIC_RATIO = "Ratio";
    public static final String DEFAULT_METRIC = METRIC_NOMINAL;
    /**
     * Read only as the combo's initial selection. Field initializers run before the constructor
     * body, so it already holds Nominal when createComboMetric reads it.
     */
    public String selectedMetric = DEFAULT_METRIC;
    /**
     * The order of this array is the order of the combo's entries.
     */
    public static final String[] AVAILABLE_METRICS = new String[]{METRIC_NOMINAL, METRIC_INTERVAL, METRIC_INTERVAL_STANDARDIZED, METRIC_RATIO};
    private Alphaclu measure;
    private Bootstrapping bootstrapping;
    private JTextField observed, expected, total;
    private JComboBox comboMetric;
    private JTabbedPane tabs = new JTabbedPane();
    private JPanel details;

    // Les différents panels...
    private JPanel observedMatrix;
    private JPanel expectedMatrix;
    private JPanel metric;
    private JPanel metricPreview;
    private JPanel bootstrap;
    public DecimalFormat agreementFormat = new DecimalFormat("0.00000");
    public DecimalFormat matrixFormat = new DecimalFormat("0.00");

    private MetricComboItem[] metricsLabel = new MetricComboItem[]{
        new MetricComboItem(METRIC_NOMINAL),
        new MetricComboItem(METRIC_INTERVAL),
        new MetricComboItem(METRIC_INTERVAL_STANDARDIZED),
        new MetricComboItem(METRIC_RATIO)
    };

    public AlphaCLU2013Plugin() {
        super(NAME);
        // This measure is built with no metric argument; onCorpusChanged replaces it with one
        // built from the selected metric.
        this.measure = new Alphaclu();
        // The combo must exist before any corpus change, because getSelectedMetric reads its
        // selection each time the measure is rebuilt.
        comboMetric = createComboMetric();

        tabs = new JTabbedPane();
        observedMatrix = new JPanel();
        expectedMatrix = new JPanel();
        details = new JPanel();
        metricPreview = new JPanel();
        bootstrap = new JPanel();
        // A 1×1 grid makes the chart panel added later fill the whole Bootstrap tab.
        bootstrap.setLayout(new GridLayout(1, 1));

        // The panel starts with a BorderLayout so drawMetrics can centre its waiting label before
        // any corpus exists.
        metric = getMetricsView();

        Font huge = new Font("Arial", Font.PLAIN, 24);
        this.total = new JTextField("TOTAL");
        this.total.setEditable(false);
        this.total.setFont(new Font("Arial", Font.BOLD, 24));
        this.observed = new JTextField("Observed");
        this.observed.setEditable(false);
        this.observed.setFont(huge);
        this.expected = new JTextField("Expected");
        this.expected.setEditable(false);
        this.expected.setFont(huge);
        // le layout pour la pertie d'affichage des détails
        this.details.setLayout(new GridLayout(1, 1));


        // The left side stacks the metric chooser above the formula.
        JPanel leftSide = new JPanel();
        leftSide.setLayout(new BorderLayout());

        JPanel metricChooser = new JPanel();
        metricChooser.setLayout(new FlowLayout());
        metricChooser.add(new JLabel("Metric : "));
        metricChooser.add(this.comboMetric);
        leftSide.add(metricChooser, BorderLayout.PAGE_START);


        JPanel formula = new JPanel();
        leftSide.add(formula, BorderLayout.CENTER);

        formula.setLayout(new FlowLayout());
        JLabel l1 = new JLabel("<html><sub>c|u</sub>&alpha; =</html>");
        l1.setFont(huge);
        formula.add(l1);

        // ceci est la fraction symbolique Do/De
        JPanel op = new JPanel();
        // Numerator over denominator, with the upper label's 2-pixel bottom border drawn as the
        // fraction bar.
        op.setLayout(new GridLayout(2, 1));
        Component l;
        op.add(l = new JLabel("<html><sub>c|u</sub>D<sub>o</sub></html>"));
        ((JLabel) l).setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
        op.add(l = new JLabel("<html><sub>c|u</sub>D<sub>e</sub></html></html>"));

        formula.add(new JLabel("1-"));
        formula.add(op);
        formula.add(new JLabel("= 1 - "));
        // ceci est la fraction numérique Do/De
        op = new JPanel();
        op.setLayout(new GridLayout(2, 1));
        op.add(this.observed);
        this.observed.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
        op.add(this.expected);
        formula.add(op);

        formula.add(l = new JLabel(" = "));
        l.setFont(huge);
        formula.add(this.total);

        // A JSplitPane puts the first component added in its left slot and the second in its
        // right, so the formula sits to the left of the tabs.
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        pane.add(leftSide);
        // Tab order is the bootstrap chart first, then both coincidence matrices, then the metric
        // table.
        tabs.add("Bootstrap", bootstrap);
        tabs.add("Observed", observedMatrix);
        tabs.add("Expected", expectedMatrix);
        tabs.add("Metric", metric);
        pane.add(tabs);
        details.add(pane);

    }

    public Component getConfigurationView() {
        return null;

    }

    @Override
    public
    Component getResultDetailsView() {
        return details;
    }

    public IMeasure getMeasure() {
        return this.measure;
    }

    /**
     * Indique la sélection d'un nouveau corpus.
     *
     * @param corpus Le nouveau corpus.
     */
    @Override
    public void onCorpusChanged(ICorpus corpus) {
        // The measure is rebuilt with the current metric before the base class handles the corpus.
        // The metric's categories come from the observable's corpus, not from the parameter, so
        // that corpus must already be set; with none, the metric has no categories.
        measure = new Alphaclu(getSelectedMetric());
        super.onCorpusChanged(corpus);
    }

    @Override
    protected void onMeasureReCalculated() {
        System.out.println("Alpha2004Plugin.onMeasureReCalculated()");

        try {

            // One corpus reference, taken from the observable, feeds measuring, bootstrapping and
            // drawing so that all of them describe the same data.
            ICorpus corpus = this.getCorpusObservable().getCorpus();

            // Measuring comes before bootstrapping and before the getters, all of which read the
            // state this call leaves on the measure.
            this.measure.measure(corpus);
            bootstrapping = new Bootstrapping(measure, corpus);
            bootstrapping.bootstrap();

            this.total.setText(agreementFormat.format(this.measure.getTotal()));
            this.observed.setText(agreementFormat.format(this.measure.getCluDo()));
            this.expected.setText(agreementFormat.format(this.measure.getCluDe()));

            // The text fields are set before the tabs are drawn, so a failure while drawing still
            // ends with "error" in the total once the catch runs.
            this.drawObserved();
            this.drawExpected();
            this.drawMetrics();
            drawBootstrap();

        } catch (Exception ex) {
            // Tabs redrawn before a failure keep their new content, while the later ones keep the
            // previous content.
            ex.printStackTrace();
            this.total.setText("error");
            this.observed.setText("");
            this.expected.setText("");
        }
    }

    private JPanel getMetricsView() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        return panel;
    }

    /**
     * @param matrix La matrice à afficher dans un jPanel.
     * @return Le JPanel correspondant à la matrice fournis en paramètre.
     */
    private JPanel getMatrixView(MatrixNumeric<String> matrix) {

        // Delegates to the two-argument version with a fresh panel.
        JPanel view = new JPanel();
        return getMatrixView(view, matrix);
    }

    /**
     * Affichage d'une matrice de coincidences dans le JPanel fourni.
     */
    private JPanel getMatrixView(JPanel target, MatrixNumeric<String> matrix) {
        Font header = new Font("Arial", Font.BOLD, 12); // header des colonnes & lignes.
        Font data = new Font("Arial", Font.PLAIN, 12);
        Font sum = new Font("Arial", Font.ITALIC, 10);
		// Cells are added row by row: a header row (blank, column names, blank), one row per line
		// with its name, values and line total, then a totals row ending in the grand total. With
		// 3 categories the grid is 5×5 with 10-pixel gaps, and it receives 5 + 3×5 + 5 = 25 cells.
		target.setLayout(new GridLayout(matrix.getColumns().size() + 2, matrix.getLines().size() + 2, 10, 10));

        JLabel cell;
        // premiere ligne.
        target.add(Box.createHorizontalStrut(10));
        for (String head : matrix.getColumns()) {
            target.add(cell = new JLabel(head));
            cell.setFont(header);
        }
        target.add(Box.createHorizontalStrut(10));

        for (String row : matrix.getLines()) {
            target.add(cell = new JLabel(row));
            cell.setFont(header);
            for (String col : matrix.getColumns()) {
                // Each value is looked up with the column key first and the row key second.
                target.add(cell = new JLabel(matrixFormat.format(matrix.getValue(col, row))));
                cell.setFont(data);
            }
            target.add(cell = new JLabel(matrixFormat.format(matrix.getTotalLine(row))));
            cell.setFont(sum);
        }

        // derniere ligne
		target.add(Box.createHorizontalStrut(10));

        // The bottom-row totals follow the measure's category list, each taken through
        // getTotalLine.
        for (String col : this.measure.getCategories()) {
            target.add(cell = new JLabel(matrixFormat.format(matrix.getTotalLine(col))));
            cell.setFont(sum);
        }
        // la fameuse derniere cellule.
		target.add(new JLabel(matrixFormat.format(matrix.getTotal())));

        return target;
    }

    private void drawObserved() {
        // The panel is cleared first so each recalculation replaces the previous matrix instead of
        // appending cells; with no corpus, the tab stays empty.
        this.observedMatrix.removeAll();
        if (this.getCorpusObservable().getCorpus() != null) {
            getMatrixView(this.observedMatrix, this.measure.getObservedCoincidencesMatrix());
        }
    }

    private void drawExpected() {
        // Same steps as drawObserved, applied to the expected coincidences.
        this.expectedMatrix.removeAll();
        if (this.getCorpusObservable().getCorpus() != null) {
            getMatrixView(this.expectedMatrix, this.measure.getExpectedCoincidencesMatrix());
        }
    }

    private void drawMetrics() {
        // Cleared on every call so repeated recalculations do not pile up labels.
        this.metric.removeAll();
        Font header = new Font("Arial", Font.BOLD, 12); // header des colonnes & lignes.
        Font data = new Font("Arial", Font.PLAIN, 10);

        if (this.getCorpusObservable().getCorpus() == null) {
            metric.add(new JLabel("Waiting for corpus..."), BorderLayout.CENTER);
        } else {
            // An (n+1)×(n+1) grid holds a blank corner, the n category headers, then each category
            // followed by its n metric values. Three categories give 16 cells.
            metric.setLayout(new GridLayout(measure.getCategories().size() + 1, measure.getCategories().size() + 1));
            JLabel l;
            // premiere ligne
            metric.add(new JLabel(" "));
            for (String k : measure.getCategories()) {
                metric.add(l = new JLabel(k));
                l.setFont(header);
            }
            // Affichage de la matrice.
            for (String c : measure.getCategories()) {
                metric.add(l = new JLabel(c));
                l.setFont(header);
                for (String k : measure.getCategories()) {
                    // getMetric takes the row category first and the column category second.
                    metric.add(l = new JLabel(matrixFormat.format(measure.getMetric(c, k))));
                    l.setFont(data);
                }

            }
        }
    }

    private JComboBox createComboMetric() {
        JComboBox combo = new JComboBox();
        combo.setModel(new DefaultComboBoxModel(AVAILABLE_METRICS));
        // The item is selected before the listener is attached, so this initial choice does not
        // trigger onChangeMetric.
        combo.setSelectedItem(selectedMetric);
        combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                onChangeMetric();
            }
        });

        return combo;
    }

    /**
     * Action a réalisé lors du changement de métric.
     */
    private void onChangeMetric() {
        // Reuses the corpus-change path with the corpus already held, so the measure is rebuilt
        // with the newly selected metric.
        this.onCorpusChanged(getCorpusObservable().getCorpus());

    }

    private Metric2013 getSelectedMetric() {
        ICorpus corpus = getCorpusObservable().getCorpus();
        // Categories are the keys of the corpus's annotations grouped by category; with no corpus
        // the list stays empty.
        ArrayList<String> cat = new ArrayList<>();
        if (corpus != null) {
            cat.addAll(corpus.getUnitSet().getAnnotationSetByCategory().keySet());
        }
        // Sorting fixes the category order handed to the metric: keys {"b","c","a"} become [a, b,
        // c] whatever order the map returns them in.
        Collections.sort(cat);

        String selected = comboMetric.getSelectedItem().toString();

        if (METRIC_INTERVAL.equals(selected)) {
            return new Metric2013Interval(cat);
        } else if (METRIC_INTERVAL_STANDARDIZED.equals(selected)) {
            return new Metric2013Interval01(cat);
        } else if (METRIC_RATIO.equals(selected)) {
            return new Metric2013Ratio(cat);
        } else {
            // Nominal, and any selection not matched above, is built without the category list.
            return new Metric2013Nominal();
        }
    }
    
    /**
     * Dessine le plot démontrant les intervalles de confiances (bootstrap);
     */
    private void drawBootstrap() throws MeasureException{
        
        this.bootstrap.removeAll();
        // Bootstrapping is run again here, and the plotted data come from this run. A
        // MeasureException from it propagates to onMeasureReCalculated's catch.
        bootstrapping.bootstrap(); // recalcule
        
        // An XYSeries built with this constructor sorts its points by x, so the line joins the
        // alphas in ascending order.
        XYSeries alpha = new XYSeries("Alpha");

        Map<Double, Double> bootstrapDatas= bootstrapping.getBootstrapDatas();
        double a;
        
        for(Double alphaDt :bootstrapDatas.keySet()){
            // Keys are alphas. The count is divided by iterations/100 to give a percentage: 50
            // hits over 1000 iterations gives 5%.
            a = alphaDt;
            alpha.add(a, bootstrapDatas.get(alphaDt)/(bootstrapping.getxIterations()/100.0));
        }
        
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(alpha);

        // The flags after the orientation turn on the legend and tooltips and turn off URL
        // generation.
        JFreeChart chart = ChartFactory.createXYLineChart(
            "Confidence Interval",  
            "Alphas", 
            "Percent", 
            dataset, 
            PlotOrientation.VERTICAL, 
            true, 
            true, 
            false);

        chart.setAntiAlias(true);
        XYPlot plot = chart.getXYPlot();
        
        // The cast relies on createXYLineChart installing an XYLineAndShapeRenderer. The settings
        // that follow draw a filled marker at every bootstrap point.
        XYLineAndShapeRenderer render = (XYLineAndShapeRenderer)plot.getRenderer();
        render.setBaseShapesFilled(true);
        render.setBaseShapesVisible(true);
        render.setUseFillPaint(true);
        render.setAutoPopulateSeriesFillPaint(true);
         
        ChartPanel chartPanel = new ChartPanel(chart);
        // This is only a preferred size; inside the 1×1 grid the chart still stretches to fill the
        // tab.
        chartPanel.setPreferredSize(new Dimension(500, 270));
        
        this.bootstrap.add(chartPanel);
        
    }
}
