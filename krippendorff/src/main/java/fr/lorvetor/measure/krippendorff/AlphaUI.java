/*
 * Shows a Swing window that loads a segmented annotation corpus and computes several Krippendorff
 * unitizing coefficients: U, u, |u, cu and (k)u. It shows them in a five-row results table, with
 * bootstrap confidence intervals for four of the rows. An import or a corpus change leads to
 * measureAll, which rebuilds each measure object with the chosen metric and fills columns 1, 2 and
 * 5. It stores each alpha value and then starts a background thread that fills columns 3 and 4
 * through computeBootstraps. The measure objects, the stored values, the binary flag and the
 * settings combos are shared between the measuring pass, the bootstrap thread and the matrix
 * viewer. Menu check items, saved in Preferences, decide which rows are computed and which show
 * "disabled".
 */
package fr.lorvetor.measure.krippendorff;

import com.jacksay.matrix.MatrixNumeric;
import com.jacksay.sgarnish.containers.JckApplicationFrame;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.gui.actions.ActionImportCorpus;
import fr.lorvetor.measure.gui.model.ICorpusImportListener;
import fr.lorvetor.measure.gui.views.STCorpusViewController;
import fr.lorvetor.measure.gui.views.STCorpusViewPreview;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaclu3;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphafluNew2;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphakluNew;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluBase;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluNew2;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping11Avril2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.BootstrappingU;
import fr.lorvetor.measure.krippendorff.alphaClu2013.BootstrappingU2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013NoMetric;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal2;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Ordinal;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Ratio;
import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.UnitImpl;
import fr.lorvetor.measure.sufflingplugin.CorpusObservableImpl;
import fr.lorvetor.measure.sufflingplugin.ICorpusListenner;
import fr.lorvetor.measure.utils.CorpusUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AlphaUI extends JckApplicationFrame implements ICorpusImportListener, ICorpusListenner, ActionListener {

	/**
	 * Preference node shared by every instance of this package's frame; it holds showCovering and
	 * one boolean per measure check item, keyed by that item's HTML text.
	 */
	public static Preferences preferences = Preferences.userNodeForPackage(AlphaUI.class);


	/**
	 * Read once when the frame is built; when true, value cells get a "(covering N%)" suffix.
	 */
	private boolean showCovering = preferences.getBoolean("showCovering", true);

	/**
	 * Formats the cells of the coincidence matrices shown by showMatrices; alpha values use the
	 * separate format field.
	 */
	public MyMatrixFormat matrixFormat = new MyMatrixFormat();
	/**
	 * True when the corpus has at most one category. It is set on import and on every corpus
	 * change. When true, the cu and (k)u rows show "NA", the cu bootstrap is skipped and labels
	 * drop the metric name.
	 */
	private boolean binary = false;
	// NaN until measureAll has run, so computeBootstraps skips rows that were never measured.
	private double alphaCluValue = Double.NaN, alphaLuValue = Double.NaN, alphaFluValue = Double.NaN, alphaUValue = Double.NaN;
	/**
	 * Row indices of the results table, matching the order of the content array built in
	 * initializeComponment.
	 */
	private final static int U = 0;
	private final static int LU = 1;
	private final static int FLU = 2;
	private final static int CLU = 3;
	private final static int KLU = 4;
	/**
	 * The most recent bootstrap thread; it is interrupted when a newer one is started.
	 */
	private Thread currentThread = null;
	/**
	 * Link-styled text placed in the matrices column; a click on that column opens the coincidence
	 * matrices for the row.
	 */
	private final static String SHOW_MATRICES = "<html><center><span style='color:blue; text-decoration: underline;'>show<br></span></center></html>";
	private static final int COL_MATRICES = 5;
	/**
	 * Parallel to pValues: the selected index of confidenceList picks the p value, e.g. index 2
	 * "95%" gives 0.05.
	 */
	public static String[] confidenceStrings = {"99%", "98%", "95%", "90%"};
	public static double[] pValues = {0.01, 0.02, 0.05, 0.1};
	/**
	 * Parallel to alphaMinValues through the selected index of alphaMinList, e.g. index 3 "0.667"
	 * gives 0.667.
	 */
	public static String[] alphaMinStrings = {"0.9", "0.8", "0.7", "0.667", "0.6"};
	public static double[] alphaMinValues = {0.9, 0.8, 0.7, 0.667, 0.6};

	/**
	 * Metric names serve both as combo items and as values in the metrics map; generateMetric
	 * matches on them.
	 */
	public final static String METRIC_NOMINAL = "nominal";
	public final static String METRIC_ORDINAL = "ordinal";
	public final static String METRIC_INTERVAL = "interval";
	public final static String METRIC_INTERVAL_01 = "interval (0,1)";
	public final static String METRIC_RATIO = "ratio";
	public final static String METRIC_NOMETRIC = "no metric";
	/**
	 * Keys of the metrics map; measureAll reads only the ALL key.
	 */
	public final static String ALPHA_CLU = "Alpha c|u";
	public final static String ALPHA_KLU = "Alpha k|u";
	public final static String ALPHA_FLU = "Alpha f|u";
	public final static String ALPHA_LU = "Alpha 0|u";
	public final static String ALL = "all";
	/**
	 * Placeholder shown in columns 3 and 4 while a bootstrap runs.
	 */
	public final static String COMPUTING = "Computing, please wait";

	/**
	 * Builds a Metric2013 for a metric name. Interval and ratio metrics receive the list of
	 * category names from the corpus; ordinal, no-metric and nominal receive the whole corpus. Any
	 * other name, including "nominal" and "interval (0,1)", falls to Metric2013Nominal2. The
	 * corpus field must already exist, so this needs initializeComponment to have run.
	 */
	public Metric2013 generateMetric(String metricName) {
		if (metricName.equals(this.METRIC_INTERVAL)) {
			return new Metric2013Interval(new ArrayList<String>(corpus.getCorpus().getUnitSet().getAnnotationSetByCategory().keySet()));

		} else if (metricName.equals(this.METRIC_ORDINAL)) {
			System.out.println(new Metric2013Ordinal(this.corpus.getCorpus()));
			return new Metric2013Ordinal(this.corpus.getCorpus());

		} else if (metricName.equals(this.METRIC_RATIO)) {
			return new Metric2013Ratio(new ArrayList<String>(corpus.getCorpus().getUnitSet().getAnnotationSetByCategory().keySet()));

		} else if (metricName.equals(this.METRIC_NOMETRIC)) {
			return new Metric2013NoMetric(this.corpus.getCorpus());

		} else {
			return new Metric2013Nominal2(this.corpus.getCorpus());
		}

	}

	private ActionImportCorpus actionImport;
	/**
	 * Observable holder of the loaded corpus; the preview, its controller and every measurement
	 * read from it.
	 */
	CorpusObservableImpl corpus;
	STCorpusViewPreview corpusPreview;
	STCorpusViewController corpusPreviewController;
	JSplitPane mainV;
	JTextField alphaU2015Field, alphaUField, alphaCluField, alphaFluField, alphaLuField;
	JTextArea alphaKluArea;
	/**
	 * Measure objects replaced by measureAll on each pass with the current metric; the bootstrap
	 * thread and showMatrices use whichever instances were stored last.
	 */
	KrippendorffUAlpha2015 alphaU2015;
	Alphaclu3 alphaClu;
	AlphafluNew2 alphaFlu;
	AlphaluNew2 alphalu;
	AlphakluNew alphaKlu;

	/**
	 * Maps a measure key to a metric name; every key starts as nominal, and the settings combo
	 * writes only the ALL key.
	 */
	HashMap<String, String> metrics;

	MyDecimalFormat format = new MyDecimalFormat();

	private JLabel labelAlphaU2015;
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

	private JTable measures;
	private JCheckBoxMenuItem alphaUCheck, alphauCheck, alphaCluCheck, alphaFluCheck, alphaKluCheck;

	/**
	 * Adds a "Select measures" menu of five check items. Each one starts from its saved
	 * preference, defaulting to selected, and this frame's actionPerformed saves every toggle.
	 */
	public AlphaUI() {
		super();
		msgClosing = false;

		JMenu menuChoice = new JMenu("Select measures");

		this.alphaUCheck = new JCheckBoxMenuItem("<html><sub>U_2015</sub><span style='font-size:20'>α</span><sub>");
		this.alphauCheck = new JCheckBoxMenuItem("<html><sub>u</sub><span style='font-size:20'>α</span><sub>");
		this.alphaCluCheck = new JCheckBoxMenuItem("<html><sub>cu</sub><span style='font-size:20'>α</span><sub>");
		this.alphaFluCheck = new JCheckBoxMenuItem("<html><sub>Ф|u</sub><span style='font-size:20'>α</span><sub>");
		this.alphaKluCheck = new JCheckBoxMenuItem("<html><sub>k(u)</sub><span style='font-size:20'>α</span><sub>");

		this.alphaUCheck.setSelected(preferences.getBoolean(this.alphaUCheck.getText(), true));
		this.alphauCheck.setSelected(preferences.getBoolean(this.alphauCheck.getText(), true));
		this.alphaCluCheck.setSelected(preferences.getBoolean(this.alphaCluCheck.getText(), true));
		this.alphaFluCheck.setSelected(preferences.getBoolean(this.alphaFluCheck.getText(), true));
		this.alphaKluCheck.setSelected(preferences.getBoolean(this.alphaKluCheck.getText(), true));

		menuChoice.add(this.alphaUCheck);
		menuChoice.add(this.alphauCheck);
		menuChoice.add(this.alphaFluCheck);
		menuChoice.add(this.alphaCluCheck);
		menuChoice.add(this.alphaKluCheck);

		this.alphaUCheck.addActionListener(this);
		this.alphauCheck.addActionListener(this);
		this.alphaCluCheck.addActionListener(this);
		this.alphaFluCheck.addActionListener(this);
		this.alphaKluCheck.addActionListener(this);

		mainMenu.add(menuChoice);
	}

	@Override
	protected void initializeComponment() {
		// The superclass setup runs first so that mainFrame and mainMenu exist before anything is
		// added to them.
		super.initializeComponment();

		this.alphaU2015 = new KrippendorffUAlpha2015();
		this.alphaClu = new Alphaclu3();
		this.alphaFlu = new AlphafluNew2();
		this.alphalu = new AlphaluNew2();
		this.alphaKlu = new AlphakluNew();

		this.metrics = new HashMap<String, String>();
		this.metrics.put(ALPHA_CLU, METRIC_NOMINAL);
		this.metrics.put(ALPHA_FLU, METRIC_NOMINAL);
		this.metrics.put(ALPHA_LU, METRIC_NOMINAL);
		this.metrics.put(ALPHA_KLU, METRIC_NOMINAL);
		this.metrics.put(ALL, METRIC_NOMINAL);

		this.alphaU2015Field = new JTextField(8);
		this.alphaUField = new JTextField(8);
		this.alphaCluField = new JTextField(8);
		this.alphaFluField = new JTextField(8);
		this.alphaLuField = new JTextField(8);
		this.alphaKluArea = new JTextArea();


		// A vertical box layout stacks the settings, the results table and the annotation view in
		// the order they are added below.
		this.mainFrame.setLayout(new BoxLayout(mainFrame, BoxLayout.Y_AXIS));

		JTabbedPane tabbedPane = new JTabbedPane();

		Box settings = Box.createHorizontalBox();
		settings.setBorder(BorderFactory.createTitledBorder("Settings"));
		JLabel label;

		settings.add(label = new JLabel("Metric ="));
		JComboBox metricSelector;
		// The only metric selector is bound to the ALL key, so one choice drives every measure
		// that honours it.
		settings.add(metricSelector = this.getMetricSelector(ALL));
		metricSelector.setPreferredSize(new Dimension(150, 30));

		settings.add(Box.createHorizontalStrut(140));
		settings.add(label = new JLabel("confidence ="));
		this.confidenceList = new JComboBox(AlphaUI.confidenceStrings);
		// The default confidence is "95%", p = 0.05; alphaMinList keeps the combo's default first
		// item, "0.9".
		this.confidenceList.setSelectedIndex(2);
		settings.add(this.confidenceList);
		// A new confidence level only changes the bootstrap, so the header is rewritten and the
		// bootstraps are rerun without recomputing the alpha values.
		this.confidenceList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AlphaUI.this.updateColumnName();
				AlphaUI.this.computeBootstrapsThreaded();
			}
		});


		settings.add(Box.createHorizontalStrut(140));
		settings.add(label = new JLabel("<html><span style='font-size:20'>α</span><sub>min</sub> =</html> "));

		this.alphaMinList = new JComboBox(alphaMinStrings);
		settings.add(alphaMinList);
		this.alphaMinList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AlphaUI.this.updateColumnName();
				AlphaUI.this.computeBootstrapsThreaded();
			}
		});

		// Columns: 0 feature, 1 coefficient label, 2 value, 3 confidence interval, 4 q
		// probability, 5 matrices link. updateColumnName fills the headers of 3 and 4.
		String[] columnNames = {"features measured", "alpha", "value", "", "", "matrices"};
		String[][] content = {
				{"All identified units", "", "", "", "", ""},
				{"All segments", "", "", "", "", ""},
				{"Irrelevant segments | units", "", "", "", "", ""},
				{"Intersections of valued units", "", "", "", "", ""},
				{"<html>Individual values in<br>intersections of valued units</html>", "", "", "", "", ""},
		};

		this.measures = new JTable(content, columnNames);

		// Both settings combos and the table must exist before this call, because it reads the
		// combos and writes the table headers.
		updateColumnName();


		this.measures.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Uses the table selection rather than the click point; the selection has already
				// moved to the clicked cell. Matrices exist only for the cu, u and |u rows, and
				// only when their check item is selected.
				int row = AlphaUI.this.measures.getSelectedRow();
				int col = AlphaUI.this.measures.getSelectedColumn();
				System.out.println("row=" + row + " col=" + col);
				if (col != COL_MATRICES) {
					return;
				}
				if (row == CLU && AlphaUI.this.alphaCluCheck.isSelected()) {
					AlphaUI.this.showMatrices(alphaClu, "cu-α");
				}
				if (row == LU && AlphaUI.this.alphauCheck.isSelected()) {
					AlphaUI.this.showMatrices(alphalu, "u-α");
				}
				if (row == FLU && AlphaUI.this.alphaFluCheck.isSelected()) {
					AlphaUI.this.showMatrices(alphaFlu, "|u-α");
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}
		});

		// The preview and its controller share this observable, so both show the same corpus.
		corpus = new CorpusObservableImpl(70);
		corpusPreview = new STCorpusViewPreview(corpus,false);
		corpusPreviewController = new STCorpusViewController(corpusPreview,corpus);

		JPanel viewCorpus = new JPanel();
		viewCorpus.setBorder(BorderFactory.createTitledBorder("Annotations"));
		viewCorpus.setLayout(new BorderLayout());
		viewCorpus.add(corpusPreview,BorderLayout.CENTER);
		viewCorpus.add(corpusPreviewController,BorderLayout.PAGE_START);


		this.mainFrame.add(settings);


		JScrollPane jsp = new JScrollPane(this.measures);
		this.mainFrame.add(jsp);
		jsp.setPreferredSize(new Dimension(810, 260));
		jsp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 2), "Results"));
		this.measures.setRowHeight(30);
		// Gives the (k)u row room for one line per category; measureAll later resizes it to the
		// actual category count.
		this.measures.setRowHeight(KLU, 150);
		this.measures.getColumnModel().getColumn(0).setPreferredWidth(150);
		this.measures.getColumnModel().getColumn(1).setPreferredWidth(100);
		this.measures.getColumnModel().getColumn(2).setPreferredWidth(185);
		this.measures.getColumnModel().getColumn(3).setPreferredWidth(130);
		this.measures.getColumnModel().getColumn(4).setPreferredWidth(110);
		this.measures.getColumnModel().getColumn(5).setPreferredWidth(30);
		this.measures.getTableHeader().setPreferredSize(new Dimension(10, 35));

		// The selection colours match the normal ones, so clicking a cell to open matrices does
		// not highlight it.
		this.measures.setSelectionBackground(Color.WHITE);
		this.measures.setSelectionForeground(Color.BLACK);
		this.measures.setShowHorizontalLines(false);
		this.measures.setShowVerticalLines(false);
		this.measures.setGridColor(Color.GRAY);

		this.mainFrame.add(viewCorpus);
	}

	/**
	 * The listener captures alpha and the combo. Each selection stores the chosen metric under
	 * that key and recomputes every measure.
	 */
	private JComboBox getMetricSelector(String alpha) {
		String[] choices = {
				METRIC_NOMINAL,
				METRIC_INTERVAL,
				METRIC_ORDINAL,
				METRIC_RATIO,
				METRIC_NOMETRIC};
		JComboBox c = new JComboBox(choices);
		c.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AlphaUI.this.metrics.put(alpha, c.getSelectedItem().toString());
				AlphaUI.this.measureAll();
			}
		});
		return c;
	}

	public void initializeConfiguration() {

		JckResourceBundle.addResourceFile("kk");
	}

	/**
	 * The licence check runs before any window work. The built-in example is then loaded and
	 * measured so the window opens with results.
	 */
	public static void main(String args[]) {
		AcceptLicence.checkForLicenseAccepted();
		AlphaUI app = new AlphaUI();
		app.onCorpusImported(getBookExample1SecondPrinting());
		app.measureAll();
	}

	/**
	 * Registers this frame as the import listener, so a corpus chosen from the File menu arrives
	 * in onCorpusImported.
	 */
	protected void populateFile(JMenu menuFile) {
		this.actionImport = new ActionImportCorpus();
		actionImport.addCorpusImportListenner(this);
		menuFile.add(new JMenuItem(this.actionImport));
	}

	/**
	 * A corpus for which CorpusUtil.hasOverlap is true is refused with an always-on-top error
	 * dialog, and the previous corpus stays loaded. Otherwise the corpus is loaded, this frame
	 * starts listening for changes, binary is set and the preview repaints. No measuring happens
	 * here; main calls measureAll right after.
	 */
	public void onCorpusImported(ICorpus c) {
		System.out.println("Imported corpus");
		if (CorpusUtil.hasOverlap(c)) {
			System.out.println("OVERLAP DETECTED");
			JOptionPane optionPane = new JOptionPane("Loaded example contains overlap, it can't be computed !", JOptionPane.ERROR_MESSAGE);
			JDialog dialog = optionPane.createDialog("Error !");
			dialog.setAlwaysOnTop(true);
			dialog.setVisible(true);
		} else {
			this.corpus.loadCorpus(c);
			this.corpus.addCorpusListener(this);
			// Counts the distinct categories: a corpus with only category "1" is binary, while one
			// with "1" and "2" is not.
			this.binary = c.getUnitSet().getAnnotationSetByCategory().keySet().size() <= 1;
			this.corpusPreview.updateUI();
		}
	}

	/**
	 * Nothing is written when no corpus exists or it has no annotations. Each coefficient has its
	 * own try block, so a MeasureException puts "Error" in column 2 of that row only and the
	 * others still run. The values assigned here are what computeBootstraps uses to decide which
	 * rows to bootstrap.
	 */
	public void measureAll() {
		if (this.corpus == null) {
			return;
		}
		ICorpus c = this.corpus.getCorpus();
		if (c.getUnitSet().getAnnotations().size() <= 0) {
			return;
		}
		try {
			// The U row cannot use ratio or ordinal, so ratio becomes interval and ordinal becomes
			// nominal. Choosing "ratio", for example, computes U with the interval metric and
			// labels it "interval".
			String m = this.metrics.get(ALL);
			if (m.equals(METRIC_RATIO)) {
				m = METRIC_INTERVAL;
			}

			if (m.equals(METRIC_ORDINAL)) {
				m = METRIC_NOMINAL;
			}
			this.alphaU2015 = new KrippendorffUAlpha2015(this.generateMetric(m));


			this.measures.setValueAt("<html><sub>U</sub><span style='font-size:20'>α</span><sub>" + (binary ? "" : m) + "</sub></html>", U, 1);
			// The assignment to alphaUValue sits inside the enabled branch, so a disabled row
			// neither measures nor updates the stored value.
			this.measures.setValueAt(
					!this.alphaUCheck.isSelected() ? "disabled" :
							this.format.format(this.alphaUValue = this.alphaU2015.measure(c)) + (this.showCovering ? (" (covering " + this.alphaU2015.getCovering() + "%)") : "")
					, U, 2);
		} catch (MeasureException ex) {
			this.measures.setValueAt( "Error", U, 2);
		}
		
		try {
			// The cu row uses the chosen metric unchanged. Its measure runs before the enabled and
			// binary checks, so a MeasureException still shows "Error" on a disabled row.
			this.alphaClu = new Alphaclu3(this.generateMetric(this.metrics.get(ALL)));
			
			this.measures.setValueAt("<html><sub>cu</sub><span style='font-size:20'>α</span><sub>" + this.metrics.get(ALL) + "</sub></html>", CLU, 1);
			double cluValue = this.alphaClu.measure(c);
			this.measures
					.setValueAt(
							!this.alphaCluCheck.isSelected() ? "disabled" :
									this.binary ? "NA" :
											(this.format.format(this.alphaCluValue = cluValue) +
													((this.showCovering && !Double.isNaN(cluValue)) ? (" (covering " + (int)Math.round(this.alphaClu.getCovering()) + "%)") : "")),
							CLU, 2
					);
			// A binary corpus has no cu matrices to show, so the link is blanked.
			this.measures.setValueAt(this.binary ? "" : SHOW_MATRICES, CLU, COL_MATRICES);
		} catch (MeasureException ex) {
			this.measures.setValueAt("Error", CLU, 2);
		}
		
		try {
			this.alphaKlu = new AlphakluNew(this.generateMetric(this.metrics.get(ALL)));
			this.measures.setValueAt("<html><sub>(k)u</sub><span style='font-size:20'>α</span><sub>" + this.metrics.get(ALL) + "</sub></html>", KLU, 1);
			// "NA" stays as the result for a binary corpus. A disabled row shows "Disabled",
			// capitalised unlike the other rows.
			String s = "NA";
			if (!this.alphaKluCheck.isSelected()) {
				s = "Disabled";
			} else {
				if (!this.binary) {
					s = "<html>";
					// allMeasures returns one value per entry of getCategories, in the same order.
					// Each category becomes one HTML line, and a NaN value shows "NA". For
					// example, categories 1, 2 and 3 give three lines joined by br.
					double[] results = this.alphaKlu.allMeasures(c);
					for (int i = 0; i < this.alphaKlu.getCategories().size(); i++) {
						if (i != 0) {
							s += "<br>";
						}
						s += "(" + this.alphaKlu.getCategories().get(i) + ")u-α=" + (Double.isNaN(results[i]) ? "NA" :
								(this.format.format(results[i]) + (this.showCovering ? " (covering " + (int)Math.round(this.alphaKlu.getCovering(this.alphaKlu.getCategories().get(i))) + "%)" : "")));
					}
					s += "</html>";
				}
			}
			
			this.measures
					.setValueAt(s,
							KLU, 2
					);
			// The height is the font height times the category count, with a minimum of 50. With a
			// 16-pixel font, 4 categories give 64 and 2 categories give 50.
			this.measures.setRowHeight(KLU, this.binary ? 50 : Math.max(50, this.measures.getFontMetrics(this.measures.getFont()).getHeight() * this.alphaKlu.getCategories().size()));
		} catch (MeasureException ex) {
			this.measures.setValueAt("Error", KLU, 2);
			// On error only one line of text is shown, so the row shrinks to one font height.
			this.measures.setRowHeight(KLU, this.measures.getFontMetrics(this.measures.getFont()).getHeight());
		}
		
		try {
			// The |u measure is built without a metric, so its label always reads "binary" and its
			// covering is a fixed 100%.
			this.alphaFlu = new AlphafluNew2();
			this.measures.setValueAt("<html><sub>|u</sub><span style='font-size:20'>α</span><sub>binary</sub></html>", FLU, 1);


			this.measures.setValueAt(!this.alphaFluCheck.isSelected() ? "disabled" :
					(this.format.format(this.alphaFluValue = this.alphaFlu.measure(c)) + (this.showCovering ? " (covering 100%)" : ""))
					, FLU, 2);
			this.measures.setValueAt(SHOW_MATRICES, FLU, COL_MATRICES);
		} catch (MeasureException ex) {
			this.measures.setValueAt("Error", FLU, 2);
		}



		try {
			// The u row accepts only nominal or no metric; any other choice becomes nominal.
			String m = this.metrics.get(ALL);
			if (!m.equals(METRIC_NOMETRIC)) {
				m = METRIC_NOMINAL;
			}
			this.alphalu = new AlphaluNew2(this.generateMetric(m));
			this.measures.setValueAt("<html><sub>u</sub><span style='font-size:20'>α</span><sub>" + (binary ? "binary" : m) + "</sub></html>", LU, 1);
			this.measures.setValueAt(SHOW_MATRICES, LU, COL_MATRICES);
			this.measures.setValueAt(!this.alphauCheck.isSelected() ? "disabled" :
					this.format.format(this.alphaLuValue = this.alphalu.measure(c)) + (this.showCovering ? " (covering 100%)" : "")
					, LU, 2);
		} catch (MeasureException ex) {
			this.measures.setValueAt("Error", LU, 2);
		}

		// Every measuring pass restarts the bootstraps, because their inputs are the measure
		// objects just replaced.
		this.computeBootstrapsThreaded();
	}


	/**
	 * Bootstraps are slow, so they run off the event thread to keep the window responsive. The
	 * previous run is interrupted: it writes no more results and starts no further bootstrap.
	 */
	private void computeBootstrapsThreaded() {
		if (this.currentThread != null) {
			this.currentThread.interrupt();
		}
		this.currentThread = new Thread() {
			@Override
			public void run() {
				AlphaUI.this.computeBootstraps();
			}
		};
		this.currentThread.start();
	}

	/**
	 * Only the four bootstrapped rows are emptied; the (k)u row never gets a bootstrap.
	 */
	private void clearBootstraps() {
		this.measures.setValueAt("", FLU, 3);
		this.measures.setValueAt("", FLU, 4);
		this.measures.setValueAt("", LU, 3);
		this.measures.setValueAt("", LU, 4);
		this.measures.setValueAt("", CLU, 3);
		this.measures.setValueAt("", CLU, 4);
		this.measures.setValueAt("", U, 3);
		this.measures.setValueAt("", U, 4);
	}

	/**
	 * Runs on the worker thread. Rows are bootstrapped in the order U, u, |u, cu. A row is skipped
	 * when its value is NaN or its check item is off, and cu is also skipped for a binary corpus.
	 * Each Thread.sleep throws InterruptedException when this thread has been interrupted, which
	 * ends the remaining bootstraps; the exception is caught and logged.
	 */
	private void computeBootstraps() {
		this.clearBootstraps();
		try {
			if (corpus.getCorpus().getUnitSet().getAnnotations().size() == 0) {
				return;
			}
			if (!Double.isNaN(this.alphaUValue) && this.alphaUCheck.isSelected()) {
				this.bootstrapU2015(this.alphaU2015, U);
				Thread.sleep(20);
			}

			if (!Double.isNaN(this.alphaLuValue) && this.alphauCheck.isSelected()) {
				this.bootstrap(this.alphalu, LU);
				Thread.sleep(20);
			}
			if (!Double.isNaN(this.alphaFluValue) && this.alphaFluCheck.isSelected()) {
				this.bootstrap(this.alphaFlu, FLU);
				Thread.sleep(20);
			}
			if (!this.binary && !Double.isNaN(this.alphaCluValue) && this.alphaCluCheck.isSelected()) {
				this.bootstrap(this.alphaClu, CLU);
				Thread.sleep(20);
			}
		} catch (InterruptedException ex) {
			Logger.getLogger(AlphaUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Older U bootstrap that passes no confidence or alpha-min setting to BootstrappingU;
	 * computeBootstraps calls bootstrapU2015 for the U row.
	 */
	private void bootstrapU(KrippendorffUAlpha2015 alpha, int row) {
		this.measures.setValueAt(COMPUTING, row, 3);
		this.measures.setValueAt(COMPUTING, row, 4);
		BootstrappingU b = new BootstrappingU(alpha, this.corpus.getCorpus());
		try {
			b.bootstrap();
			// An interrupted run returns without writing, since the newer run has already cleared
			// these cells and will fill them itself.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}

			this.measures.setValueAt(this.format.format(b.getMinimumConfidenceInterval())
					+ " < α < " + this.format.format(b.getMaximumConfidenceInterval()), row, 3);
			this.measures.setValueAt(this.format.format(b.getqPobability()), row, 4);
		} catch (MeasureException ex) {
			this.measures.setValueAt("bootstrap error", row, 3);
		}

	}

	/**
	 * Like bootstrap(), the confidence and alpha-min settings are handed to the U row's bootstrap.
	 */
	private void bootstrapU2015(KrippendorffUAlpha2015 alpha, int row) {
		this.measures.setValueAt(COMPUTING, row, 3);
		this.measures.setValueAt(COMPUTING, row, 4);
		// Selecting "90%" (index 3) gives p = 0.1; an alpha-min index of 1 gives 0.8.
		double p = AlphaUI.pValues[this.confidenceList.getSelectedIndex()];
		double alphaMin = AlphaUI.alphaMinValues[this.alphaMinList.getSelectedIndex()];
		BootstrappingU2015 b = new BootstrappingU2015(alpha, this.corpus.getCorpus(),
				BootstrappingU2015.DEFAULT_XITERATIONS, p, alphaMin);
		try {
			b.bootstrap();
			if (Thread.currentThread().isInterrupted()) {
				return;
			}

			this.measures.setValueAt(this.format.format(b.getMinimumConfidenceInterval())
					+ " < α < " + this.format.format(b.getMaximumConfidenceInterval()), row, 3);
			this.measures.setValueAt(this.format.format(b.getqPobability()), row, 4);
		} catch (MeasureException ex) {
			System.out.println("error de bootstrap");
			ex.printStackTrace();
			this.measures.setValueAt("bootstrap error", row, 3);
		}

	}


	/**
	 * Shared bootstrap for the u, |u and cu measures. It runs Bootstrapping11Avril2015 with 100
	 * iterations and the current p and alpha-min. It writes the interval to column 3 and the
	 * probability q of not exceeding alpha-min to column 4.
	 */
	private void bootstrap(AlphaluBase alpha, int row) {
		this.measures.setValueAt(COMPUTING, row, 3);
		this.measures.setValueAt(COMPUTING, row, 4);


		double p = AlphaUI.pValues[this.confidenceList.getSelectedIndex()];
		double alphaMin = AlphaUI.alphaMinValues[this.alphaMinList.getSelectedIndex()];

		try {
			// The bootstrap is built inside the try so that a MeasureException thrown by its
			// constructor also ends as "bootstrap error".
			Bootstrapping11Avril2015 b = new Bootstrapping11Avril2015(alpha, this.corpus.getCorpus(), 100, p, alphaMin);
			b.bootstrap();
			if (Thread.currentThread().isInterrupted()) {
				return;
			}

			this.measures.setValueAt(this.format.format(b.getMinimumConfidenceInterval())
					+ " < α < " + this.format.format(b.getMaximumConfidenceInterval()), row, 3);
			this.measures.setValueAt(this.format.format(b.getqPobability()), row, 4);
		} catch (MeasureException ex) {
			ex.printStackTrace();
			this.measures.setValueAt("bootstrap error", row, 3);
		}

	}

	/**
	 * Built-in example: a segmentation corpus of length 76 with eight units from two coders across
	 * categories 1 to 4. Both coders mark category "1" at 2, 17 and category "4" at 70, 75;
	 * category "3" is marked only by coder 2. Four categories make the corpus non-binary.
	 */
	public static CorpusImpl getBookExample1SecondPrinting() {
		CorpusImpl c = new CorpusImpl(76, AMCoreConstants.CORPUS_TYPE_SEGMENTATION);
		UnitImpl impl = new UnitImpl("coder 1", "1", 2, 17);
		c.getUnitSet().addAnnotation(impl);
		UnitImpl impl1 = new UnitImpl("coder 1", "1", 22, 37);
		c.getUnitSet().addAnnotation(impl1);
		UnitImpl impl2 = new UnitImpl("coder 2", "1", 2, 17);
		c.getUnitSet().addAnnotation(impl2);
		UnitImpl impl3 = new UnitImpl("coder 1", "2", 58, 68);
		c.getUnitSet().addAnnotation(impl3);
		UnitImpl impl4 = new UnitImpl("coder 1", "4", 70, 75);
		c.getUnitSet().addAnnotation(impl4);
		UnitImpl impl5 = new UnitImpl("coder 2", "3", 32, 45);
		c.getUnitSet().addAnnotation(impl5);
		UnitImpl impl6 = new UnitImpl("coder 2", "1", 58, 63);
		c.getUnitSet().addAnnotation(impl6);
		UnitImpl impl7 = new UnitImpl("coder 2", "4", 70, 75);
		c.getUnitSet().addAnnotation(impl7);
		return c;
	}

	/**
	 * Called for each change of the observed corpus; binary is taken from the corpus passed in,
	 * then every measure and bootstrap is redone.
	 */
	public void onCorpusChanged(ICorpus corpus) {
		this.binary = corpus.getUnitSet().getAnnotationSetByCategory().keySet().size() <= 1;
		this.measureAll();
	}

	/**
	 * Builds both headers from the current selections, e.g. "95% Confidence interval" and a q
	 * header ending in "=0.9". resizeAndRepaint makes the new text show at once.
	 */
	private void updateColumnName() {
		String s1 = "" + AlphaUI.this.confidenceList.getSelectedItem() + " Confidence interval";
		this.measures.getColumnModel().getColumn(3).setHeaderValue(s1);
		String s2 = "<html>probability q of not<br>exceeding <span style='font-size:14'>α</span><sub>min</sub>=" + this.alphaMinList.getSelectedItem() + "</html>";
		this.measures.getColumnModel().getColumn(4).setHeaderValue(s2);

		this.measures.getTableHeader().resizeAndRepaint();
	}

	/**
	 * Opens a new window on every click. The observed matrix is added before the expected one, so
	 * it appears on the left, although the expected panel is built first.
	 */
	private void showMatrices(AlphaluBase measure, String label) {

		JFrame f = new JFrame("Observed and Expected coincidences of " + label);

		Container cp = f.getContentPane();
		cp.setLayout(new GridLayout(1, 3));

		f.getContentPane().removeAll();

		JPanel panelExpected = this.getMatrixView(measure, measure.getExpectedMatrix());
		JPanel panelObserved = this.getMatrixView(measure, measure.getObservedMatrix());


		panelObserved.setBorder(new TitledBorder("Observed coincidences"));
		panelExpected.setBorder(new TitledBorder("Expected coincidences"));
		cp.add(panelObserved);
		cp.add(panelExpected);
		f.pack();
		f.setVisible(true);
	}

	/**
	 * Lays the matrix out as a grid of (column count + 2) rows by (line count + 2) columns. The
	 * top row holds a spacer, the column headers and another spacer. Each line row holds its
	 * header, its cells and its total, and the last row holds a spacer, per-column totals and the
	 * grand total. A 2x2 matrix fills exactly 16 cells, four per row.
	 */
	private JPanel getMatrixView(AlphaluBase measure, MatrixNumeric<String> matrix) {
		JPanel target = new JPanel();

		JLabel cell;

		Font header = new Font("Arial", Font.BOLD, 12);
		Font data = new Font("Arial", Font.PLAIN, 12);
		Font sum = new Font("Arial", Font.ITALIC, 10);

		target.setLayout(new GridLayout(matrix.getColumns().size() + 2, matrix.getLines().size() + 2, 10, 10));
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
				// Cells are read as getValue(column, row).
				target.add(cell = new JLabel(this.matrixFormat.format(matrix.getValue(col, row))));
				cell.setFont(data);
			}
			target.add(cell = new JLabel(this.matrixFormat.format(matrix.getTotalLine(row))));
			cell.setFont(sum);
		}

		target.add(Box.createHorizontalStrut(10));
		for (String col : matrix.getColumns()) {
			// The bottom totals call getTotalLine with each column name.
			target.add(cell = new JLabel(this.matrixFormat.format(matrix.getTotalLine(col))));
			cell.setFont(sum);
		}
		target.add(new JLabel(this.matrixFormat.format(matrix.getTotal())));
		return target;
	}

	/**
	 * Saves the toggled measure under its own text. Nothing is recomputed here, so the table
	 * changes only at the next measureAll. The cast holds because this listener is registered only
	 * on the five check items.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JCheckBoxMenuItem i = (JCheckBoxMenuItem) e.getSource();
		this.preferences.putBoolean(i.getText(), i.isSelected());
	}

}
