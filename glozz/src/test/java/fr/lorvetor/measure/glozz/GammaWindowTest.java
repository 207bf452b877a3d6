/*
 * Drives the Swing gamma window end to end, the way a user would. The application's main runs on
 * its own thread. Components are found by type and text across every showing window, clicks go
 * through invokeLater, and waitFor polls a condition on the event thread until it holds. Every
 * window is disposed after each test, and each test is limited to 60 seconds. The tests cover the
 * licence dialog, quitting in a separate JVM, loading annotations and changing the measure and
 * precision, choosing a corpus-set directory with an expected value, and the preview's popup menu.
 */
package fr.lorvetor.measure.glozz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.jacksay.sgarnish.components.JckStatusBar;

import fr.lorvetor.measure.glozz.gui.model.ProjectModelRulesTest;
import fr.lorvetor.measure.glozz.gui.views.ConfigurationPaneView;
import fr.lorvetor.measure.glozz.gui.views.CorpusSetView;
import fr.lorvetor.measure.gui.views.STCorpusViewPreview;

/** The gamma window's jobs, under Xvfb, as a user drives them. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class GammaWindowTest {

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing on the event thread keeps a later lookup by title or type from finding a
		// window left by an earlier test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	void licenceThenWindowThenNoMoreLicence() throws Exception {
		// Clearing the stored acceptance makes the licence dialog show.
		AcceptLicence.preferences.remove("licenseAccepted");
		// A separate thread leaves the test thread free to drive the dialog. It is joined later
		// with a 20-second limit.
		Thread start = new Thread(() -> GammaSoftware.main(new String[0]));
		start.start();
		Window dialog = waitFor(() -> window(AcceptLicence.class));
		assertTrue(find(dialog, JEditorPane.class).get(0).getText().contains("Licence agreement"));
		// Start is clicked before the box is ticked, so a refusal message must appear.
		click(button(dialog, "Start"));
		// Gives null until an option pane shows, then the window holding it.
		Window message = waitFor(() -> showing(find(JOptionPane.class)) ? SwingUtilities.getWindowAncestor(find(JOptionPane.class).get(0)) : null);
		assertTrue(find(message, JLabel.class).stream().anyMatch(l -> l.getText().contains("You must accept")));
		click(button(message, "OK"));
		click(find(dialog, JCheckBox.class).get(0));
		click(button(dialog, "Start"));
		JFrame ui = waitFor(() -> titled("AlexPaulSuzan.csv"));
		assertEquals(List.of("Alex", "Paul", "Suzan"), preview(ui).annotators);
		assertTrue(AcceptLicence.preferences.getBoolean("licenseAccepted", false));
		start.join(20000);

		// Closes the first window within the same test, so the second start's title lookup finds
		// only the new one.
		closeWindows();
		Thread again = new Thread(() -> GammaSoftware.main(new String[0]));
		again.start();
		waitFor(() -> titled("AlexPaulSuzan.csv"));
		// The acceptance stored earlier must keep the dialog from showing.
		assertEquals(null, window(AcceptLicence.class));
	}

	/** In a JVM of its own, since Quit ends it: the dialog's Quit exits and accepts nothing. */
	@Test
	void quitExits(@TempDir Path prefs) throws Exception {
		// The surefire class path is used when set, otherwise the JVM's own.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// A temporary preference root gives the child a fresh store, so the licence is not yet
		// accepted and the dialog shows.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				"-Djava.util.prefs.userRoot=" + prefs, QuitThroughDialog.class.getName()).inheritIO().start();
		assertTrue(p.waitFor(40, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		// Exit code 0 within 40 seconds, together with the licence text written to QUIT, shows
		// that the dialog was up and that Quit ended the JVM.
		assertFalse(Files.readString(prefs.resolve("QUIT")).isEmpty());
	}

	public static class QuitThroughDialog {
		public static void main(String[] args) throws Exception {
			new Thread(() -> {
				try {
					Window dialog = waitFor(() -> window(AcceptLicence.class));
					Files.writeString(Path.of(System.getProperty("java.util.prefs.userRoot"), "QUIT"),
							find(dialog, JEditorPane.class).get(0).getText());
					click(button(dialog, "Quit"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}).start();
			GammaSoftware.main(args);
			// Reached only if main returns without exiting, and gives the code 3 that the test
			// rejects.
			System.exit(3);
		}
	}

	@Test
	void loadAnnotationsThenChangeMeasureAndPrecision(@TempDir Path dir) throws Exception {
		JFrame ui = startWindow();
		Path two = Files.writeString(dir.resolve("two.csv"), "1,A,N,f,0,5\n2,A,V,f,6,10\n3,A,N,f,30,40\n4,B,N,f,0,6\n5,B,N,f,6,10\n");
		Path three = Files.writeString(dir.resolve("three.csv"),
				"1,A,N,f,0,5\n2,A,V,f,6,10\n3,B,N,f,0,6\n4,B,V,f,6,10\n5,C,N,f,1,5\n6,C,N,f,7,10\n7,C,V,f,30,40\n");
		for (Path file : new Path[] {two, three}) {
			// The earlier text is kept so the wait below ends only on a new value.
			String before = result(ui);
			choose(menuItem(ui, "Load annotations"), file.toFile());
			waitFor(() -> titled(file.getFileName().toString()));
			// A leading digit, optionally after a minus sign, tells a measured value apart from
			// the texts shown before it.
			waitFor(() -> !result(ui).equals(before) && result(ui).matches("-?\\d.*"));
		}
		// The preview shows the annotators of the last file loaded.
		assertEquals(List.of("A", "B", "C"), preview(ui).annotators);

		ConfigurationPaneView config = find(ui, ConfigurationPaneView.class).get(0);
		String gamma = result(ui);
		@SuppressWarnings("unchecked")
		JComboBox<String> measure = find(config, JComboBox.class).get(0);
		onEdt(() -> measure.setSelectedItem("GammaCat"));
		// Compared right after invokeAndWait, so the new result must already be shown once the
		// selection's listener returns.
		assertNotEquals(gamma, result(ui));
		String gammaCat = result(ui);
		@SuppressWarnings("unchecked")
		JComboBox<String> precision = find(config, JComboBox.class).get(1);
		onEdt(() -> precision.setSelectedItem("10%"));
		assertNotEquals(gammaCat, result(ui));
	}

	@Test
	void corpusSetDirectoryThenExpectedValue(@TempDir Path dir) throws Exception {
		JFrame ui = startWindow();
		// Fills the directory with the corpus files the list must then show, three of them with
		// b.csv among them.
		ProjectModelRulesTest.corpusSetDirectory(dir);
		choose(menuItem(ui, "Choose a corpus-set directory"), dir.toFile());
		CorpusSetView view = find(ui, CorpusSetView.class).get(0);
		@SuppressWarnings("unchecked")
		JList<String> list = find(view, JList.class).get(0);
		waitFor(() -> list.getModel().getSize() == 3 ? list : null);
		onEdt(() -> list.setSelectedValue("b.csv", true));
		waitFor(() -> titled("b.csv"));

		AbstractButton compute = button(view, "Calculate expected");
		// Clicked before any dissimilarity is chosen, it must leave the configuration message in
		// the status bar.
		onEdt(compute::doClick);
		assertEquals("Configure dissimilarity for calculate expected", find(ui, JckStatusBar.class).get(0).getText());
		List<JComboBox> choices = find(view, JComboBox.class);
		// Tries the first two positional entries with Nominal. The label is cleared before each
		// click, so the text matched afterwards comes from that click.
		for (int positional = 0; positional < 2; positional++) {
			int p = positional;
			onEdt(() -> choices.get(0).setSelectedIndex(p));
			onEdt(() -> choices.get(1).setSelectedItem("Nominal"));
			JLabel expected = find(view, JLabel.class).stream().filter(l -> l.getText().startsWith("Expected")).findFirst().get();
			onEdt(() -> expected.setText(""));
			onEdt(compute::doClick);
			// One digit, a dot or comma depending on the locale, then four decimals.
			assertTrue(expected.getText().matches("Expected: \\d[.,]\\d{4}"), expected.getText());
		}
		// The data-driven categorial choice must put a message containing "implément" in the
		// status bar.
		onEdt(() -> choices.get(1).setSelectedItem("Data driven"));
		assertTrue(find(ui, JckStatusBar.class).get(0).getText().contains("implément"));
	}

	@Test
	void previewPopupChangesACategoryThenDeletesAUnit() throws Exception {
		JFrame ui = startWindow();
		STCorpusViewPreview preview = preview(ui);
		// Alex's first unit, 2 to 9 of 60 and of category 1, in the first lane
		int x = (int) (5.5 * preview.getWidth() / 60), y = 30;
		// Choosing item 6 changes the category. The menu is reopened at the same point until item
		// 6 shows as selected.
		click(item(waitFor(() -> popup(preview, x, y)), "6"));
		waitFor(() -> { JPopupMenu m = popup(preview, x, y); return m != null && item(m, "6").isSelected(); });
		click(item(waitFor(() -> popup(preview, x, y)), "Supprimer"));
		// Once the unit is deleted, pressing the same point gives no menu.
		waitFor(() -> popup(preview, x, y) == null);
	}

	// ----- driving the window -----

	static JFrame startWindow() throws Exception {
		new Thread(() -> GlozzStandaloneUI.main(new String[0])).start();
		JFrame ui = waitFor(() -> titled("AlexPaulSuzan.csv"));
		// Returns only after the first measure has put a number in the result label.
		waitFor(() -> result(ui).matches("-?\\d.*") ? "measured" : null);
		return ui;
	}

	static STCorpusViewPreview preview(Container ui) {
		return find(ui, STCorpusViewPreview.class).get(0);
	}

	static String result(Container ui) {
		List<JLabel> labels = find(find(ui, ConfigurationPaneView.class).get(0), JLabel.class);
		// In the configuration panel the last three labels are the result, the empty spacer and
		// the bounds, so this joins the result and bounds texts.
		return labels.get(labels.size() - 3).getText() + " " + labels.get(labels.size() - 1).getText();
	}

	static JFrame titled(String name) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().endsWith(name)) {
				return (JFrame) w;
			}
		}
		return null;
	}

	static Window window(Class<?> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && type.isInstance(w)) {
				return w;
			}
		}
		return null;
	}

	/** Clicks the item (its action opens a modal chooser), then picks the file in the chooser. */
	static void choose(AbstractButton item, File file) throws Exception {
		// invokeLater, because the click opens a modal chooser that would block invokeAndWait.
		SwingUtilities.invokeLater(item::doClick);
		JFileChooser fc = waitFor(() -> showing(find(JFileChooser.class)) ? find(JFileChooser.class).get(0) : null);
		onEdt(() -> {
			fc.setSelectedFile(file);
			// approveSelection closes the chooser as if its approve button were pressed.
			fc.approveSelection();
		});
	}

	static JMenuItem menuItem(JFrame ui, String text) {
		// Only the first menu is searched. getItem gives null for entries that are not menu items,
		// such as separators.
		for (int i = 0; i < ui.getJMenuBar().getMenu(0).getItemCount(); i++) {
			JMenuItem item = ui.getJMenuBar().getMenu(0).getItem(i);
			if (item != null && text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Right-presses the preview (on the event thread) and gives the menu shown, if any. */
	static JPopupMenu popup(STCorpusViewPreview preview, int x, int y) {
		// Hiding open menus first ensures the one found comes from this press.
		for (JPopupMenu m : find(JPopupMenu.class)) {
			m.setVisible(false);
		}
		// A synthetic right-button press with the popup-trigger flag set.
		preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
		return find(JPopupMenu.class).stream().filter(Component::isShowing).findFirst().orElse(null);
	}

	static JMenuItem item(JPopupMenu menu, String text) {
		return find(menu, JMenuItem.class).stream().filter(i -> text.equals(i.getText())).findFirst().get();
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static void click(AbstractButton b) {
		// invokeLater keeps the test thread free when the click opens a modal dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	static boolean showing(List<? extends Component> list) {
		return !list.isEmpty() && list.get(0).isShowing();
	}

	static <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				found.addAll(find(w, type));
			}
		}
		return found;
	}

	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		// A JMenu holds its items in its popup menu, which getMenuComponents reaches and
		// getComponents does not.
		Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Polls, on the event thread, until the supplier gives a value. */
	static <T> T waitFor(Supplier<T> s) throws Exception {
		// 400 tries 50 ms apart, about 20 seconds plus the time the checks take. Boolean.FALSE
		// counts as not yet, so boolean conditions can be passed too.
		for (int i = 0; i < 400; i++) {
			Object[] box = new Object[1];
			// A one-element array carries the value out of the lambda, which cannot assign a local
			// variable.
			SwingUtilities.invokeAndWait(() -> box[0] = s.get());
			if (box[0] != null && !Boolean.FALSE.equals(box[0])) {
				@SuppressWarnings("unchecked")
				T t = (T) box[0];
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain");
	}
}
