/*
 * Drives a real MainUI window through its Swing components, doing every read and write on the
 * event dispatch thread. onEdt runs a callable there with invokeAndWait and rethrows its
 * exception. waitFor polls onEdt until a non-null result arrives, and find and findAll search the
 * component tree. The tests cover the menus and tabs at start-up, opening a CSV file through the
 * file chooser, a missing file reported on the status bar, and reloading from the edited CSV tab.
 * They also cover mouse gestures on the preview that move, resize, draw or refuse units, each
 * checked in both the corpus and the CSV tab.
 */
package fr.lorvetor.measure.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvetor.measure.gui.model.STEvaluationSimpleModel;
import fr.lorvetor.measure.gui.views.STCorpusView;
import fr.lorvetor.measure.gui.views.STCorpusViewPreview;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.utils.CSVToAnnotationSetAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The MainUI window jobs, run under Xvfb. */
@Timeout(60)
class MainUITest {

	/**
	 * Rows are id, author, category, an empty field, start and end: two units for each of three
	 * annotators. The CSV tab shows the ids with an "ID_" prefix.
	 */
	static final String CSV = "1,Alex,A,,0,5\n2,Alex,B,,8,14\n3,Paul,A,,1,5\n4,Paul,B,,7,12\n"
			+ "5,Suzan,A,,0,6\n6,Suzan,B,,9,14\n";

	@TempDir
	File dir;
	MainUI gui;

	@BeforeEach
	void start() throws Exception {
		// A fresh window is built and shown on the EDT before each test and disposed after it, so
		// no window state is shared between tests.
		gui = onEdt(() -> {
			MainUI ui = new MainUI();
			ui.setVisible(true);
			return ui;
		});
	}

	@AfterEach
	void stop() throws Exception {
		onEdt(() -> {
			gui.dispose();
			return null;
		});
	}

	@Test
	void startsWithPanelsMenusStatusAndPluginsFolder() throws Exception {
		assertEquals("File", gui.getJMenuBar().getMenu(0).getText());
		assertEquals("Measures", gui.getJMenuBar().getMenu(1).getText());
		JTabbedPane tabs = find(find(gui, STCorpusView.class), JTabbedPane.class);
		assertEquals("Preview", tabs.getTitleAt(0));
		assertEquals("CSV", tabs.getTitleAt(1));
		assertNotNull(find(gui, STCorpusViewPreview.class));
		assertTrue(gui.getStatus().isShowing());
		// the first start creates the plugins folder
		File plugins = gui.getPluginDirectory();
		assertEquals("plugins", plugins.getName());
		// delete succeeds only on an empty folder. In that case a new MainUI has to create the
		// folder again; otherwise the existing folder must still be a directory.
		if (plugins.delete()) {
			onEdt(() -> new MainUI()).dispose();
		}
		assertTrue(plugins.isDirectory());
	}

	@Test
	void mainStartsWithoutAnError() throws Exception {
		MainUI.main(new String[0]);
		// main opens its window on its own, so the test polls for a showing MainUI other than the
		// one created in start.
		MainUI started = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof MainUI && w != gui && w.isShowing()) return (MainUI) w;
			}
			return null;
		});
		String status = onEdt(() -> {
			started.dispose();
			return started.getStatus().getText();
		});
		// Start-up must not report a missing file on the status bar.
		assertFalse(status.startsWith("File not found"), status);
	}

	@Test
	void openAnnotationsFromTheFileMenu() throws Exception {
		File csv = write("a.csv", CSV);
		// The action is posted with invokeLater rather than run through onEdt, so this thread does
		// not wait for it and can go looking for the chooser it opens.
		SwingUtilities.invokeLater(() -> gui.openAnnotationsFile.actionPerformed(null));
		JFileChooser fc = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (c != null) return c;
			}
			return null;
		});
		onEdt(() -> {
			fc.setSelectedFile(csv);
			fc.approveSelection();
			return null;
		});
		// Loading finishes after the chooser is approved, so the test polls until the model holds
		// a corpus.
		ICorpus corpus = waitFor(() -> gui.getAppModel().getCurrentEvaluationSimpleModel().getCorpus());
		assertEquals(6, corpus.getUnitSet().getAnnotations().size());
		STCorpusViewPreview preview = find(gui, STCorpusViewPreview.class);
		assertEquals(List.of("Alex", "Paul", "Suzan"), onEdt(() -> preview.annotators));
		String text = onEdt(() -> csvTab().getText());
		assertTrue(text.contains("ID_4,Paul,B,,7,12"), text);
		// The tab holds exactly one line per unit, six here.
		assertEquals(6, text.trim().split("\n").length);
	}

	@Test
	void missingFileShowsTheErrorOnTheStatusBar() throws Exception {
		File missing = new File(dir, "none.csv");
		String status = onEdt(() -> {
			// A missing file goes to loadAnnotations directly; the error must appear as text on
			// the status bar, with the absolute path.
			gui.openAnnotationsFile.loadAnnotations(missing);
			return gui.getStatus().getText();
		});
		assertEquals("File not found: " + missing.getAbsolutePath(), status);
	}

	@Test
	void editedCsvTabIsLoadedFromTheTextarea() throws Exception {
		load(CSV);
		ICorpus corpus = onEdt(() -> {
			// A seventh row is appended to the tab's text, and the "Load from textarea" button is
			// clicked on the same EDT task.
			csvTab().setText(csvTab().getText() + "ID_7,Zoe,A,,2,6\n");
			for (JButton b : findAll(gui, JButton.class)) {
				if ("Load from textarea".equals(b.getText())) b.doClick();
			}
			return gui.getAppModel().getCurrentEvaluationSimpleModel().getCorpus();
		});
		assertEquals(7, corpus.getUnitSet().getAnnotations().size());
		assertEquals(List.of("Alex", "Paul", "Suzan", "Zoe"), find(gui, STCorpusViewPreview.class).annotators);
		assertTrue(onEdt(() -> csvTab().getText()).contains("Zoe,A,,2,6"));
	}

	@Test
	void previewDragResizeAndDrawChangeTheCorpusAndTheCsvTab() throws Exception {
		load(CSV);
		STCorpusViewPreview p = find(gui, STCorpusViewPreview.class);
		// move Paul's B (7,12) one position right
		Rectangle2D r = painted(p, "ID_4");
		// Paul's B spans 7 to 12, five positions, so a fifth of its painted width is the pixel
		// width of one position; dragging w + 1 pixels moves the unit from 7..12 to 8..13.
		double w = r.getWidth() / 5;
		gesture(p, r.getCenterX(), r.getCenterY(), w + 1);
		// Alex's A (0,5) moved two positions left would leave the text: it stays
		r = painted(p, "ID_1");
		// Moving Alex's A two positions left would start it at -2, so the move must be refused and
		// the unit left at 0..5.
		gesture(p, r.getCenterX(), r.getCenterY(), -(2 * w + 1));
		// pull the end of Suzan's A (0,6) one position right
		r = painted(p, "ID_5");
		// Pressing at 95% of the width grabs the unit's end, so Suzan's A grows from 0..6 to 0..7
		// rather than moving.
		gesture(p, r.getX() + r.getWidth() * 0.95, r.getCenterY(), w + 1);
		// draw a unit right to left on Alex's row, in the gap between 5 and 8
		painted(p, "ID_1");
		// y = 30 lies in Alex's row. The drag runs right to left from about position 7.8, and the
		// test expects a new unit at 5..7, appended last with Alex as author.
		gesture(p, 7.8 * w, 30, -(2 * w + 1));

		String text = onEdt(() -> csvTab().getText());
		assertTrue(text.contains("ID_4,Paul,B,,8,13"), text);
		assertTrue(text.contains("ID_5,Suzan,A,,0,7"), text);
		assertTrue(text.contains("ID_1,Alex,A,,0,5"), text);
		List<IUnit> units = gui.getAppModel().getCurrentEvaluationSimpleModel().getCorpus().getUnitSet().getAnnotations();
		assertEquals(7, units.size());
		IUnit drawn = units.get(6);
		assertEquals("Alex", drawn.getAuthor());
		assertEquals(5, drawn.getStartIndex());
		assertEquals(7, drawn.getEndIndex());
		assertTrue(text.contains(drawn.toString()), text);
	}

	@Test
	void drawingWithoutCorpusOrBelowTheRowsMakesNoUnit() throws Exception {
		STCorpusViewPreview p = find(gui, STCorpusViewPreview.class);
		// With no corpus loaded, a drag must create nothing and must not throw.
		gesture(p, 100, 30, 30);
		load(CSV);
		double w = painted(p, "ID_1").getWidth() / 5;
		// three rows of 49.5 px
		gesture(p, 100, 170, 2 * w);
		assertEquals(6, gui.getAppModel().getCurrentEvaluationSimpleModel().getCorpus().getUnitSet().getAnnotations().size());
	}

	@Test
	void rightClickOnAUnitShowsItsMenuWhenTheTriggerComesOnRelease() throws Exception {
		load(CSV);
		STCorpusViewPreview p = find(gui, STCorpusViewPreview.class);
		Rectangle2D r = painted(p, "ID_4");
		int x = (int) r.getCenterX(), y = (int) r.getCenterY(), dx = (int) (r.getWidth() / 5) + 1;
		int shown = onEdt(() -> {
			mouse(p, MouseEvent.MOUSE_MOVED, x, y);
			int down = MouseEvent.BUTTON3_DOWN_MASK;
			// The right button is pressed and dragged by about one position, and the popup trigger
			// flag is set only on release.
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, down, x, y, 1, false, MouseEvent.BUTTON3));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, down, x + dx, y, 1, false, MouseEvent.NOBUTTON));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x + dx, y, 1, true, MouseEvent.BUTTON3));
			// A selected path of length 1 means the unit's popup menu is open; clearing the path
			// closes it again.
			int n = MenuSelectionManager.defaultManager().getSelectedPath().length;
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return n;
		});
		assertEquals(1, shown);
		IUnit paulB = gui.getAppModel().getCurrentEvaluationSimpleModel().getCorpus().getUnitSet().getAnnotations().get(3);
		// The right-button drag must not have moved Paul's B, which stays at 7..12.
		assertEquals(7, paulB.getStartIndex());
		assertEquals(12, paulB.getEndIndex());
	}

	@Test
	void previewOfACorpusChangedBeforeLayoutPaintsOnceLaidOut() throws Exception {
		STEvaluationSimpleModel model = new STEvaluationSimpleModel();
		File f = write("c.csv", CSV);
		STCorpusViewPreview p = onEdt(() -> {
			// The corpus is loaded after the preview exists but before it has a size, and only
			// then is the preview sized.
			STCorpusViewPreview preview = new STCorpusViewPreview(model);
			model.loadAnnotationSet(new CSVToAnnotationSetAdapter(f.getAbsolutePath()).convert());
			preview.setSize(600, 200);
			return preview;
		});
		// print runs on another thread and must return within 10 seconds, so a stalled paint fails
		// here instead of waiting for the class timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> p.print(new BufferedImage(600, 200, BufferedImage.TYPE_INT_ARGB).createGraphics()));
	}

	private void load(String csv) throws Exception {
		File f = write("c.csv", csv);
		onEdt(() -> {
			gui.openAnnotationsFile.loadAnnotations(f);
			return null;
		});
	}

	/** Paints the preview, which places the unit rectangles, and gives that of the unit. */
	private Rectangle2D painted(STCorpusViewPreview p, String id) throws Exception {
		return onEdt(() -> {
			// The image matches the preview's current size, so the rectangles are placed as they
			// would be on screen.
			p.paint(new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_ARGB).createGraphics());
			// The clone gives the caller a copy that later paints cannot change.
			return (Rectangle2D) p.getDrawedUnitById(id).clone();
		});
	}

	/** Hover, press, drag by dx, release, as the mouse does. */
	private void gesture(STCorpusViewPreview p, double x, double y, double dx) throws Exception {
		// All four events are dispatched in one EDT task, in the order a real gesture produces
		// them.
		onEdt(() -> {
			mouse(p, MouseEvent.MOUSE_MOVED, x, y);
			mouse(p, MouseEvent.MOUSE_PRESSED, x, y);
			mouse(p, MouseEvent.MOUSE_DRAGGED, x + dx, y);
			mouse(p, MouseEvent.MOUSE_RELEASED, x + dx, y);
			return null;
		});
	}

	private static void mouse(Component c, int id, double x, double y) {
		// Pressed, dragged and released carry button 1 in their modifiers, while a move carries
		// none. The coordinates are truncated to whole pixels.
		int mods = id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, (int) x, (int) y, 1, false,
				id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	private JTextPane csvTab() {
		return find(find(gui, STCorpusView.class), JTextPane.class);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// invokeAndWait cannot be called from the EDT itself, so onEdt must only be used from the
		// test thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		// Checked and unchecked exceptions from the callable are rethrown here as they were; an
		// Error thrown inside reaches the caller wrapped by invokeAndWait.
		if (error.get() != null) throw error.get();
		return result.get();
	}

	static <T> T waitFor(Callable<T> call) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 seconds in all. A null result means "not yet", so
		// a callable that legitimately returns null always times out.
		for (int i = 0; i < 100; i++) {
			T t = onEdt(call);
			if (t != null) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Returns the first match of a depth-first search, or null if there is none.
	 */
	static <T> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			// The search also descends into components that already matched, so nested matches are
			// found after their parent.
			if (child instanceof Container) found.addAll(findAll((Container) child, type));
		}
		return found;
	}
}
