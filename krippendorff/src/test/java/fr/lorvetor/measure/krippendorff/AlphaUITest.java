/*
 * Opens the alpha window on the event thread with the book example, measures it, and checks its
 * table, which has one row per measure. Column 2 shows the value, column 3 the bootstrapped
 * interval, column 4 q and column 5 opens the matrices. Imports go through the File menu dialog
 * and a file chooser. Bootstraps run on threads of AlphaUI's nested classes: bootstrapsDone waits
 * for the intervals and bootstrapsEnded for the threads. Combos found by index set the metric, the
 * confidence and alpha-min. Every window a test opens is disposed afterwards.
 */
package fr.lorvetor.measure.krippendorff;

import static fr.lorvetor.measure.krippendorff.AlphaPackInMainUITest.find;
import static fr.lorvetor.measure.krippendorff.AlphaPackInMainUITest.findAll;
import static fr.lorvetor.measure.krippendorff.AlphaPackInMainUITest.onEdt;
import static fr.lorvetor.measure.krippendorff.AlphaPackInMainUITest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.jacksay.matrix.MatrixNumeric;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.gui.views.STCorpusImportCorpus;
import fr.lorvetor.measure.utils.CorpusUtil;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import fr.lorvetor.measure.gui.views.STCorpusViewPreview;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The alpha window, started behind the licence check as AlphaUI.main starts it; run under Xvfb. */
@Timeout(120)
class AlphaUITest {

	/**
	 * Row indexes of the measures in the table.
	 */
	static final int U = 0, LU = 1, FLU = 2, CLU = 3, KLU = 4;
	/**
	 * Header row, then coders ann1 and ann2 with three units each and ann3 with two: 8
	 * annotations.
	 */
	static final String FOUR = "length=40,x,0,0\nann1,A,0,10\nann1,B,15,25\nann1,A,30,38\n"
			+ "ann2,A,1,10\nann2,B,15,22\nann2,B,30,38\nann3,A,0,9\nann3,B,14,25\n";

	@TempDir
	File dir;
	/**
	 * Windows that existed before the test; stop disposes only the others.
	 */
	List<Window> before = new ArrayList<>(Arrays.asList(Window.getWindows()));
	AlphaUI ui;
	JTable table;

	@BeforeEach
	void start() throws Exception {
		ui = onEdt(() -> {
			AlphaUI app = new AlphaUI();
			// The example is loaded and measured in one event-thread call before any test reads
			// the table.
			app.onCorpusImported(AlphaUI.getBookExample1SecondPrinting());
			app.measureAll();
			return app;
		});
		table = find(ui, JTable.class);
	}

	@AfterEach
	void stop() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) if (!before.contains(w)) w.dispose();
			return null;
		});
	}

	/**
	 * On the event thread the cell is read directly, because onEdt's invokeAndWait would throw
	 * there; the lambdas that waitFor runs take this path.
	 */
	String cell(int row, int col) throws Exception {
		return SwingUtilities.isEventDispatchThread() ? String.valueOf(table.getValueAt(row, col))
				: onEdt(() -> String.valueOf(table.getValueAt(row, col)));
	}

	/** Waits until the four bootstrapped rows show their interval. */
	void bootstrapsDone() throws Exception {
		// Only rows U to CLU are bootstrapped. Each gets up to 5 checks 2 s apart, about 10 s, to
		// show " < α < ".
		for (int row = U; row <= CLU; row++) {
			int r = row;
			for (int i = 0; i < 5 && !cell(r, 3).contains(" < α < "); i++) {
				Thread.sleep(2000);
			}
			assertTrue(cell(r, 3).contains(" < α < "), cell(r, 3));
		}
	}

	File file(String name, String text) throws Exception {
		return Files.writeString(new File(dir, name).toPath(), text).toFile();
	}

	/**
	 * Exact text match; null when no button has it.
	 */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class)) if (text.equals(b.getText())) return b;
		return null;
	}

	static <T> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// The window itself may be of the type, as a dialog is; otherwise a component of that
			// type inside it counts.
			if (w.isShowing() && type.isInstance(w)) return type.cast(w);
			T t = w.isShowing() ? find(w, type) : null;
			if (t != null) return t;
		}
		return null;
	}

	/** File > Import annotations, the file picked in the chooser, the format ticked, Import. */
	void importFile(File f, String format) throws Exception {
		// invokeLater, because the action opens the import dialog and must not hold this thread.
		SwingUtilities.invokeLater(ui.getJMenuBar().getMenu(0).getItem(0)::doClick);
		STCorpusImportCorpus dialog = waitFor(() -> showing(STCorpusImportCorpus.class));
		// The label comes from the resource bundle, so it matches the text the dialog was built
		// with.
		SwingUtilities.invokeLater(button(dialog, JckResourceBundle.get("Choose source file"))::doClick);
		JFileChooser fc = waitFor(() -> showing(JFileChooser.class));
		onEdt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		});
		// The format button is pressed only after the chooser has closed.
		waitFor(() -> showing(JFileChooser.class) == null ? "" : null);
		onEdt(() -> {
			button(dialog, format).doClick();
			return null;
		});
		AbstractButton ok = button(dialog, JckResourceBundle.get("import"));
		Container pane = dialog.getContentPane();
		// Fails if the dialog is shorter than its preferred height, in which case the import
		// button would be cut off.
		assertTrue(onEdt(() -> pane.getHeight() >= pane.getPreferredSize().height), "import button hidden");
		// invokeLater, so that a dialog opened by the import, such as the overlap error, does not
		// block this thread.
		SwingUtilities.invokeLater(ok::doClick);
	}

	@Test
	void theWindowMeasuresTheExampleInFiveRowsThenBootstraps() throws Exception {
		assertEquals("Krippendorff's alpha 1.0", ui.getTitle());
		for (int row = U; row <= CLU; row++) {
			// Each measured row shows three decimals and its covering percentage.
			assertTrue(cell(row, 2).matches("-?[0-9]\\.[0-9]{3} \\(covering [0-9]+%\\)"), cell(row, 2));
		}
		assertEquals("0.382 (covering 100%)", cell(LU, 2));
		assertTrue(cell(KLU, 2).contains("(4)u-α=1.000"), cell(KLU, 2));
		bootstrapsDone();
	}

	@Test
	void licenceDialogShowsTheLicenceText() throws Exception {
		SwingUtilities.invokeLater(() -> new AcceptLicence(false));
		AcceptLicence d = waitFor(() -> showing(AcceptLicence.class));
		assertTrue(find(d, JEditorPane.class).getText().contains("Licence agreement"));
		SwingUtilities.invokeLater(button(d, "OK")::doClick);
		waitFor(() -> d.isShowing() ? null : "");
	}

	@Test
	void importReMeasuresAUnitizingCsvAndAPredefinedUnitsFile() throws Exception {
		importFile(file("four.csv", FOUR), STCorpusImportCorpus.FORMAT_GLOZZ);
		// Waits for the new LU value; the three coders of FOUR become three authors.
		assertEquals("0.568 (covering 100%)", waitFor(() -> cell(LU, 2).startsWith("0.568") ? cell(LU, 2) : null));
		assertEquals(3, ui.corpus.getCorpus().getUnitSet().getAnnotationSetByAuthor().size());
		// A header row and six rows, one per position, so the imported text size is 6.
		importFile(file("pre.csv", "c1,c2,c3\na,a,a\nb,b,a\na,,a\nc,c,c\nb,b,b\n,a,a\n"), STCorpusImportCorpus.FORMAT_CSV);
		waitFor(() -> cell(LU, 2).startsWith("0.541") ? "" : null);
		assertEquals(6, ui.corpus.getCorpus().getTextSize());
		bootstrapsDone();
	}

	@Test
	void anOverlappingCorpusIsRefusedWithAMessage() throws Exception {
		String lu = cell(LU, 2);
		// Coder A's x on [0,10) and y on [5,12) overlap.
		importFile(file("overlap.csv", "A,x,0,10\nA,y,5,12\nB,x,0,10\n"), STCorpusImportCorpus.FORMAT_GLOZZ);
		JDialog error = waitFor(() -> {
			JDialog d = showing(JDialog.class);
			return d != null && "Error !".equals(d.getTitle()) ? d : null;
		});
		assertEquals("Loaded example contains overlap, it can't be computed !", find(error, JOptionPane.class).getMessage());
		onEdt(() -> {
			error.dispose();
			return null;
		});
		// The refused corpus leaves the example in place: size 76 and the same LU value.
		assertEquals(76, ui.corpus.getCorpus().getTextSize());
		assertEquals(lu, cell(LU, 2));
	}

	@Test
	void overlapRuleTakesUnitsAsHalfOpen() throws Exception {
		// Units are half-open: [0,5) and [5,9) only touch, while [0,5) and [4,9) share position 4.
		assertFalse(CorpusUtil.hasOverlap(CorpusUtil.loadFromRichterFile(file("touch.csv", "A,x,0,5\nA,y,5,9\nB,x,0,9\n"))));
		assertTrue(CorpusUtil.hasOverlap(CorpusUtil.loadFromRichterFile(file("over.csv", "A,x,0,5\nA,y,4,9\nB,x,0,9\n"))));
	}

	@Test
	void aSingleCategoryCorpusLeavesTheValuedRowsNotApplicable() throws Exception {
		// One category, x, so c|u and the k row give NA while |u still measures.
		File f = file("one.csv", "length=20,x,0,0\nA,x,0,5\nA,x,8,12\nB,x,1,5\nB,x,9,14\n");
		onEdt(() -> {
			ui.onCorpusImported(CorpusUtil.loadFromRichterFile(f));
			return null;
		});
		assertEquals("NA", cell(CLU, 2));
		assertEquals("NA", cell(KLU, 2));
		assertTrue(cell(FLU, 2).matches("-?[0-9]\\.[0-9]{3}.*"), cell(FLU, 2));
		assertTrue(cell(U, 1).endsWith("<sub></sub></html>"));
	}

	@Test
	void metricConfidenceAndAlphaMinReMeasureOrReBootstrap() throws Exception {
		bootstrapsDone();
		// In the order found: 0 the metric, 1 the confidence and 2 alpha-min.
		List<JComboBox> combos = findAll(ui, JComboBox.class);
		String u = cell(U, 2);
		onEdt(() -> {
			combos.get(0).setSelectedItem(AlphaUI.METRIC_INTERVAL);
			return null;
		});
		// The metric name shows in the labels of both rows, and the U value changes.
		assertTrue(cell(CLU, 1).contains("interval") && cell(U, 1).contains("interval"));
		assertNotEquals(u, cell(U, 2));
		onEdt(() -> {
			combos.get(1).setSelectedItem("90%");
			combos.get(2).setSelectedItem("0.7");
			return null;
		});
		// The confidence sets column 3's header and alpha-min appears in column 4's header.
		assertEquals("90% Confidence interval", onEdt(() -> table.getColumnModel().getColumn(3).getHeaderValue()));
		assertTrue(onEdt(() -> table.getColumnModel().getColumn(4).getHeaderValue().toString()).contains("=0.7"));
		bootstrapsDone();
	}

	/** As AlphaUI_old.main opens it: the older example loaded, not measured, then confidence changed. */
	@Test
	void confidenceOnAnUnmeasuredWindowLeavesNoRowComputing() throws Exception {
		// Replaces the window start built; both are new since before, so stop disposes both.
		ui = onEdt(() -> {
			AlphaUI app = new AlphaUI();
			app.onCorpusImported(AlphaUI_old.getBookExample1SecondPrinting());
			return app;
		});
		table = find(ui, JTable.class);
		JComboBox confidence = findAll(ui, JComboBox.class).get(1);
		onEdt(() -> {
			confidence.setSelectedItem("90%");
			return null;
		});
		// Waits for the bootstrap threads to end, then checks no row is left showing COMPUTING.
		bootstrapsEnded();
		for (int row = U; row <= CLU; row++) {
			assertNotEquals(AlphaUI.COMPUTING, cell(row, 3));
		}
	}

	/** The U row's q is for the chosen alpha-min: U alpha is 0.841 here, between 0.6 and 0.9. */
	@Test
	void theURowsQFollowsAlphaMin() throws Exception {
		StringBuilder text = new StringBuilder();
		// 20 pairs of units, 20 apart. A covers [20i, 20i+10); B ends at the same place but starts
		// 3 later on odd i, e.g. i = 1 gives A [20,30) and B [23,30).
		for (int i = 0; i < 20; i++) text.append("A,x," + i * 20 + "," + (i * 20 + 10) + "\nB,x," + (i * 20 + 3 * (i % 2)) + "," + (i * 20 + 10) + "\n");
		File f = file("u.csv", text.toString());
		JComboBox alphaMin = findAll(ui, JComboBox.class).get(2);
		onEdt(() -> {
			ui.onCorpusImported(CorpusUtil.loadFromRichterFile(f));
			return null;
		});
		assertTrue(cell(U, 2).startsWith("0.841"), cell(U, 2));
		// Column 4 holds q: 0 at alpha-min 0.6 and above 0.5 at 0.9.
		assertQAt(alphaMin, "0.6", q -> q == 0);
		assertQAt(alphaMin, "0.9", q -> q > 0.5);
	}

	/** Each change starts bootstraps beside those still running, so every one is awaited first. */
	void assertQAt(JComboBox alphaMin, String value, java.util.function.DoublePredicate expected) throws Exception {
		// Bootstraps from earlier changes are awaited first, so that only this change's results
		// land in the cell.
		bootstrapsEnded();
		onEdt(() -> {
			alphaMin.setSelectedItem(value);
			return null;
		});
		bootstrapsEnded();
		assertTrue(expected.test(Double.parseDouble(cell(U, 4))), cell(U, 4));
	}

	static void bootstrapsEnded() throws InterruptedException {
		// Polls up to 300 x 100 ms, about 30 s, while any live thread's class name starts with
		// AlphaUI$. On timeout it returns without failing.
		for (int i = 0; i < 300 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(AlphaUI.class.getName() + "$")); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void selectMeasuresStoresTheChoiceForTheNextMeasure() throws Exception {
		// The fourth item of the second menu is the cu measure's check box; its text is also its
		// preferences key.
		JCheckBoxMenuItem clu = (JCheckBoxMenuItem) ui.getJMenuBar().getMenu(1).getItem(3);
		String key = clu.getText();
		assertTrue(key.contains("cu"));
		try {
			onEdt(() -> {
				clu.doClick();
				return null;
			});
			// Unticking stores false at once, but the row only shows disabled after the next
			// measureAll.
			assertFalse(AlphaUI.preferences.getBoolean(key, true));
			assertNotEquals("disabled", cell(CLU, 2));
			onEdt(() -> {
				ui.measureAll();
				return null;
			});
			assertEquals("disabled", cell(CLU, 2));
		} finally {
			// Preferences outlive the test run, so the choice is put back whatever happens.
			AlphaUI.preferences.putBoolean(key, true);
		}
	}

	@Test
	void showOpensObservedAndExpectedMatricesWithTheirTotals() throws Exception {
		for (int row : new int[]{LU, FLU, CLU}) {
			onEdt(() -> {
				// Each row's cell in column 5 is selected and then clicked, which opens that row's
				// frame of matrices.
				table.changeSelection(row, 5, false, false);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
				return null;
			});
		}
		List<String> titles = new ArrayList<>();
		for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof JFrame) titles.add(((JFrame) w).getTitle());
		for (String label : new String[]{"u-α", "|u-α", "cu-α"}) {
			assertTrue(titles.contains("Observed and Expected coincidences of " + label), titles.toString());
		}
		// The LU matrices hold the blank category: every column total sits under its own header.
		JFrame lu = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().endsWith(" u-α")) return (JFrame) w;
			return null;
		});
		MatrixNumeric<String> observed = ui.alphalu.getObservedMatrix();
		JPanel panel = (JPanel) lu.getContentPane().getComponent(0);
		// The panel has n + 2 columns: labels, n categories and totals. Index 1 + j is column j's
		// header, and the totals row starts at (n + 1)(n + 2), e.g. 20 for n = 3, so its column
		// totals start at 21.
		int n = observed.getColumns().size(), last = (n + 1) * (n + 2);
		for (int j = 0; j < n; j++) {
			String col = observed.getColumns().get(j);
			assertEquals(col, ((JLabel) panel.getComponent(1 + j)).getText());
			assertEquals(ui.matrixFormat.format(observed.getTotalColunm(col)), ((JLabel) panel.getComponent(last + 1 + j)).getText());
		}
	}

	@Test
	void previewPopupDeleteAndCategoryChangeReMeasure() throws Exception {
		File f = file("four.csv", FOUR);
		onEdt(() -> {
			ui.onCorpusImported(CorpusUtil.loadFromRichterFile(f));
			return null;
		});
		STCorpusViewPreview preview = find(ui, STCorpusViewPreview.class);
		String before = cell(CLU, 2);
		click(popupItem(preview, "ID_3", "Supprimer"));
		// 8 annotations in FOUR minus the deleted one.
		assertEquals(7, ui.corpus.getCorpus().getUnitSet().getAnnotations().size());
		String deleted = cell(CLU, 2);
		assertNotEquals(before, deleted);
		// The item named B, found in a submenu, changes unit ID_1's category, and the c|u value
		// changes again.
		click(popupItem(preview, "ID_1", "B"));
		assertNotEquals(deleted, cell(CLU, 2));
	}

	static void click(AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	/** Right-clicks the unit in the preview and returns the popup's item of that text. */
	static JMenuItem popupItem(STCorpusViewPreview preview, String id, String text) throws Exception {
		// The preview is painted at once so that drawn units get bounds; the test waits until the
		// unit has a width.
		Rectangle r = waitFor(() -> {
			preview.paintImmediately(preview.getVisibleRect());
			Rectangle b = preview.getDrawedUnitById(id).getBounds();
			return b.width > 0 ? b : null;
		});
		return onEdt(() -> {
			// A right-button press flagged as popup trigger, at the unit's centre, opens its
			// popup.
			preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK,
					r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
			List<JPopupMenu> menus = new ArrayList<>();
			for (Window w : Window.getWindows()) menus.addAll(findAll(w, JPopupMenu.class));
			// Top-level items are searched first, then the items of each submenu, which are
			// reached through getMenuComponents. The popup is hidden before the item is returned.
			for (JPopupMenu menu : menus) {
				for (JMenuItem item : findAll(menu, JMenuItem.class)) {
					if (text.equals(item.getText())) {
						menu.setVisible(false);
						return item;
					}
				}
				for (JMenuItem sub : findAll(menu, JMenuItem.class)) {
					if (sub instanceof javax.swing.JMenu) {
						for (java.awt.Component c : ((javax.swing.JMenu) sub).getMenuComponents()) {
							if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
								menu.setVisible(false);
								return (JMenuItem) c;
							}
						}
					}
				}
			}
			// No popup held an item with this text.
			return null;
		});
	}
}
