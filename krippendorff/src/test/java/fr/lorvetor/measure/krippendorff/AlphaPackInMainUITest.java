/*
 * Builds a measure-pack jar from this module's compiled classes and installs it into MainUI in
 * three ways: through the Measures menu and a file chooser, by copying it into the plugins folder
 * before start, or directly through PluginInstaller. The tests then check the measures combo, the
 * result views and the re-measuring when the metric or the corpus changes. Swing work runs on the
 * event thread through onEdt, and waitFor polls it until a condition holds. After each test, any
 * frame the test opened is disposed and the jar copied into the shared plugins folder is deleted.
 */
package fr.lorvetor.measure.krippendorff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jacksay.sgarnish.containers.JckParametersView;
import com.jacksay.sgarnish.utils.JckFileUtils;

import fr.lorvetor.measure.gui.MainUI;
import fr.lorvetor.measure.gui.componements.STMeasuresComboBox;
import fr.lorvetor.measure.gui.plugins.PluginInstaller;
import fr.lorvetor.measure.gui.plugins.PluginInstallerException;
import fr.lorvetor.measure.gui.views.STMeasureView;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The alpha pack installed into MainUI, and AlphaPack's own main; run under Xvfb. */
@Timeout(90)
class AlphaPackInMainUITest {

	/**
	 * Expected both as the parameters tab title and, followed by a colon, as the first combo item.
	 */
	static final String PACK = "Krippendorff's Alpha measures";
	/**
	 * The plugins folder next to the application path; it is shared by every test, unlike dir, so
	 * stop removes what a test put there.
	 */
	static final File PLUGINS = new File(JckFileUtils.getAppPath(MainUI.class) + "/plugins");

	@TempDir
	File dir;
	MainUI gui;
	/**
	 * Frames that existed before this test; stop disposes only the others. Arrays.asList is
	 * fixed-size, which is why newFrame copies it before adding.
	 */
	List<Frame> before = Arrays.asList(Frame.getFrames());

	@AfterEach
	void stop() throws Exception {
		// File.delete returns false when the jar isn't there, so this is harmless for the tests
		// that never copy it.
		new File(PLUGINS, "alpha-pack.jar").delete();
		onEdt(() -> {
			for (Frame f : Frame.getFrames()) if (!before.contains(f)) f.dispose();
			return null;
		});
	}

	@Test
	void installFromTheMeasuresMenu() throws Exception {
		start();
		File jar = packJar();
		// The second menu's first item opens a file chooser; choose answers it with the jar.
		choose(() -> gui.getJMenuBar().getMenu(1).getItem(0).doClick(), jar);
		// Installing opens a parameters window owned by the main window; the test waits until it
		// is showing.
		JckParametersView params = waitFor(() -> {
			for (Window w : gui.getOwnedWindows())
				if (w instanceof JckParametersView && w.isShowing()) return (JckParametersView) w;
			return null;
		});
		assertEquals(PACK, params.content.getTitleAt(0));
		JEditorPane infos = find(params.content, JEditorPane.class);
		// The info pane is filled after the window shows, so the test waits until it names the
		// last measure.
		waitFor(() -> infos.getText().contains("ALPHACLU2013") ? "" : null);
		// One header item for the pack followed by its three measure ids.
		assertEquals(List.of(PACK + ":", "ALPHA2004", "ALPHAU2013", "ALPHACLU2013"), comboItems());
		// Installing copies the jar, under the same name, into the plugin directory.
		assertTrue(new File(gui.getPluginDirectory(), jar.getName()).isFile());
	}

	@Test
	void nextStartInstallsThePacksOfThePluginsFolder() throws Exception {
		// mkdir just returns false when the folder already exists.
		PLUGINS.mkdir();
		Files.copy(packJar().toPath(), new File(PLUGINS, "alpha-pack.jar").toPath());
		start();
		// The measures map is keyed by pack name, and exactly one pack was loaded at start.
		assertEquals(List.of(PACK), new ArrayList<>(gui.getMeasures().keySet()));
		// 4 = the header item plus the three measures.
		assertEquals(4, comboItems().size());
	}

	@Test
	void aFileThatIsNoPackGivesTheErrorOnTheStatusBar() throws Exception {
		start();
		File bad = new File(dir, "bad.jar");
		// Not a zip at all; through the menu, the failure ends up on the status bar rather than as
		// an exception.
		Files.writeString(bad.toPath(), "not a jar");
		choose(() -> gui.getJMenuBar().getMenu(1).getItem(0).doClick(), bad);
		assertEquals("Cannot read the jar " + bad.getAbsolutePath(), waitFor(() -> gui.getStatus().getText().startsWith("Cannot") ? gui.getStatus().getText() : null));
		// a jar without Main-Class
		File plain = new File(dir, "plain.jar");
		// A valid but empty jar with no manifest, and so no Main-Class.
		new JarOutputStream(new FileOutputStream(plain)).close();
		PluginInstallerException ex = assertThrows(PluginInstallerException.class, () -> new PluginInstaller(plain, gui).install());
		assertEquals("Not a measure pack: " + plain.getAbsolutePath(), ex.getMessage());
		// Neither failed install registered a pack.
		assertTrue(gui.getMeasures().isEmpty());
	}

	@Test
	void eachMeasureAddedShowsItsValueAndDetails() throws Exception {
		List<IMeasurePlugin> measures = startWithTheThreeMeasures();
		assertEquals(List.of("Alpha 2004", "Alpha U", "Alpha C|U"), names(measures));
		for (IMeasurePlugin m : measures) {
			// parseDouble throws, and so fails the test, unless the simple view shows a number.
			Double.parseDouble(find((Container) m.getResultSimpleView(), JTextField.class).getText());
			// The decimal separator may be a dot or a comma depending on the locale; five decimals
			// are required.
			for (JTextField f : findAll((Container) m.getResultDetailsView(), JTextField.class))
				assertTrue(f.getText().matches("-?[0-9]+[.,][0-9]{5}"), m.getName() + ": " + f.getText());
		}
		// Index 2 is Alpha C|U, per the names checked above.
		Container clu = (Container) measures.get(2).getResultDetailsView();
		assertNotNull(find(clu, ChartPanel.class));
		JPanel observed = (JPanel) find(clu, JTabbedPane.class).getComponentAt(1);
		// two categories: headers, 2 x 2 cells and totals
		assertEquals(16, observed.getComponentCount());
		// The second text field of the c|u details; a ratio metric must change it.
		JTextField expected = findAll(clu, JTextField.class).get(1);
		String nominal = expected.getText();
		// The field is read right after this call returns, with no waiting, so the change has to
		// be applied within this event-thread call.
		onEdt(() -> {
			find(clu, JComboBox.class).setSelectedItem(AlphaCLU2013Plugin.METRIC_RATIO);
			return null;
		});
		assertNotEquals(nominal, expected.getText());
	}

	/** Before any corpus, a metric change rebuilds the c|u measure; the next corpus is measured. */
	@Test
	void theCluMetricChangesBeforeAnyCorpus() throws Exception {
		List<IMeasurePlugin> measures = startWithTheThreeMeasures(null);
		Container clu = (Container) measures.get(2).getResultDetailsView();
		// Turning the resource URL into a File only works while the resources are a folder, not
		// inside a jar.
		File csv = new File(AlphaPack.class.getResource("/single-valued.csv").toURI());
		// Both steps run in one event-thread call, so the corpus is loaded after the measure is
		// rebuilt for the new metric.
		onEdt(() -> {
			find(clu, JComboBox.class).setSelectedItem(AlphaCLU2013Plugin.METRIC_RATIO);
			gui.openAnnotationsFile.loadAnnotations(csv);
			return null;
		});
		Double.parseDouble(results(measures).get(2));
	}

	@Test
	void openingAnotherFileMeasuresAgain() throws Exception {
		List<IMeasurePlugin> measures = startWithTheThreeMeasures();
		List<String> first = results(measures);
		File other = new File(dir, "other.csv");
		// Six-field rows: coders A, B and C with two units each.
		Files.writeString(other.toPath(), "1,A,c1,,0,4\n2,A,c2,,6,9\n3,B,c1,,1,4\n4,B,c1,,6,10\n5,C,c2,,0,4\n6,C,c2,,5,9\n");
		onEdt(() -> {
			gui.openAnnotationsFile.loadAnnotations(other);
			return null;
		});
		List<String> second = results(measures);
		// Every measure must give a new value; the message names the one that did not.
		for (int i = 0; i < 3; i++) assertNotEquals(first.get(i), second.get(i), measures.get(i).getName());
	}

	@Test
	void alphaPackMainWithoutArgumentsShowsAlphaCluOnTheBundledCorpus() throws Exception {
		AlphaPack.main(new String[0]);
		Container frame = newFrame();
		assertNotNull(find(frame, ChartPanel.class));
		// The comma is replaced so the check holds in any locale.
		assertEquals("0.59172", findAll(frame, JTextField.class).get(2).getText().replace(',', '.'));
	}

	@Test
	void alphaPackMainOpensTheNamedMeasureOnTheFile() throws Exception {
		String csv = new File(AlphaPack.class.getResource("/single-valued.csv").toURI()).getPath();
		// Each call opens a frame whose labels show that measure's formula. newFrame disposes it
		// and adds it to before, so the next call finds the next frame.
		AlphaPack.main(new String[] {"ALPHAU2013", csv});
		assertTrue(labels(newFrame()).contains("<html><sub>u</sub>&alpha; = 1 - </html>"));
		AlphaPack.main(new String[] {"ALPHA2004", csv});
		assertTrue(labels(newFrame()).contains("<html>&alpha; = </html>"));
		// An unknown id makes main throw instead of opening a frame.
		RuntimeException ex = assertThrows(RuntimeException.class, () -> AlphaPack.main(new String[] {"ALPHA", csv}));
		assertEquals("Unknow measure call 'ALPHA'", ex.getMessage());
	}

	private void start() throws Exception {
		// MainUI is built and shown on the event thread, as Swing components should be.
		gui = onEdt(() -> {
			MainUI ui = new MainUI();
			ui.setVisible(true);
			return ui;
		});
	}

	/** A corpus opened, the pack installed, and its three measures added with the add button. */
	private List<IMeasurePlugin> startWithTheThreeMeasures() throws Exception {
		return startWithTheThreeMeasures(new File(AlphaPack.class.getResource("/single-valued.csv").toURI()));
	}

	/** As above, without opening a corpus when csv is null. */
	private List<IMeasurePlugin> startWithTheThreeMeasures(File csv) throws Exception {
		start();
		File jar = packJar();
		// Loading, installing and adding all run in one event-thread call, so no event can come
		// between them.
		return onEdt(() -> {
			if (csv != null) gui.openAnnotationsFile.loadAnnotations(csv);
			new PluginInstaller(jar, gui).install();
			STMeasuresComboBox combo = find(gui, STMeasuresComboBox.class);
			// For each measure id, the matching combo item is selected, then every button of the
			// measure view is clicked. Buttons whose parent is a JComboBox are skipped, as that is
			// the combo's own arrow.
			for (String name : AlphaPack.measures) {
				for (int i = 0; i < combo.getItemCount(); i++)
					if (combo.getItemAt(i).toString().equals(name)) combo.setSelectedIndex(i);
				for (JButton add : findAll(find(gui, STMeasureView.class), JButton.class))
					if (!(add.getParent() instanceof JComboBox)) add.doClick();
			}
			// The measures come back in the order they were added, which fixes the indexes the
			// tests use.
			return new ArrayList<>(gui.getAppModel().getCurrentEvaluationSimpleModel().getMeasures());
		});
	}

	private static List<String> names(List<IMeasurePlugin> measures) {
		List<String> names = new ArrayList<>();
		for (IMeasurePlugin m : measures) names.add(m.getName());
		return names;
	}

	private static List<String> results(List<IMeasurePlugin> measures) {
		List<String> values = new ArrayList<>();
		// Reads the first text field of each simple view, which holds the measure's value.
		for (IMeasurePlugin m : measures) values.add(find((Container) m.getResultSimpleView(), JTextField.class).getText());
		return values;
	}

	private List<String> comboItems() throws Exception {
		return onEdt(() -> {
			STMeasuresComboBox combo = find(gui, STMeasuresComboBox.class);
			List<String> items = new ArrayList<>();
			// toString gives the text the combo shows for each item.
			for (int i = 0; i < combo.getItemCount(); i++) items.add(combo.getItemAt(i).toString());
			return items;
		});
	}

	private static List<String> labels(Container c) {
		List<String> texts = new ArrayList<>();
		for (JLabel l : findAll(c, JLabel.class)) texts.add(l.getText());
		return texts;
	}

	private Container newFrame() throws Exception {
		// Polls for a showing JFrame not yet in before, records it there so it is found only once,
		// disposes it and returns its content pane, whose components can still be read.
		return waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (!before.contains(f) && f.isShowing() && f instanceof JFrame) {
					before = new ArrayList<>(before);
					before.add(f);
					f.dispose();
					return ((JFrame) f).getContentPane();
				}
			return null;
		});
	}

	/** Starts the action, then picks the file in the chooser it opens. */
	private void choose(Runnable action, File file) throws Exception {
		// invokeLater returns at once, so this thread can look for the chooser while the action is
		// still inside its call; invokeAndWait would not return until the action ended.
		SwingUtilities.invokeLater(action);
		JFileChooser fc = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Looks inside every showing window, as the chooser is a component of its dialog.
				JFileChooser c = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (c != null) return c;
			}
			return null;
		});
		onEdt(() -> {
			// Approving closes the chooser and lets the action go on with this file.
			fc.setSelectedFile(file);
			fc.approveSelection();
			return null;
		});
	}

	/** A pack jar of this module's built classes, with the pack's manifest. */
	private File packJar() throws Exception {
		// The same name that stop deletes from the plugins folder.
		File jar = new File(dir, "alpha-pack.jar");
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The installer needs a Main-Class; the jar without one is refused with the message
		// checked above.
		mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, AlphaPack.class.getName());
		// The folder or jar the compiled AlphaPack came from; Files.walk below works on it only
		// when it is a folder.
		Path classes = Paths.get(AlphaPack.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf);
				Stream<Path> files = Files.walk(classes)) {
			// A method reference turns the stream into an Iterable for the for-each loop;
			// try-with-resources closes the walk.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Jar entry names use '/', so Windows separators are replaced.
				out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace('\\', '/')));
				Files.copy(p, out);
				out.closeEntry();
			}
		}
		return jar;
	}

	/**
	 * Runs call on the event thread and waits for it. A thrown Exception is carried back and
	 * rethrown on the caller's thread. invokeAndWait itself throws if called from the event
	 * thread, which is why AlphaUITest.cell checks the thread first.
	 */
	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/**
	 * Up to 100 tries 100 ms apart, about 10 s plus run time, before failing with "timed out".
	 */
	static <T> T waitFor(Callable<T> call) throws Exception {
		for (int i = 0; i < 100; i++) {
			T t = onEdt(call);
			if (t != null) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static <T> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Depth-first over getComponents: a match that is also a Container is searched too. A JMenu's
	 * items aren't among its components, so they aren't found here.
	 */
	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(findAll((Container) child, type));
		}
		return found;
	}
}
