package com.jacksay.sgarnish.containers;

import com.jacksay.sgarnish.components.JckStatusBar;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Stand-in for the outside Swing application framework that no registry serves: the main
 * application window. Only the members this project calls.
 * The constructor runs the hooks in this order: initializeConfiguration, (mainFrame, status bar,
 * viewParameters are created), initializeComponment, the menu bar (File menu through populateFile,
 * then hookAddMenu), the title from the bundle keys app.name and app.version, the close handling,
 * and at last setVisible(true).
 */
public class JckApplicationFrame extends JFrame implements Observer {

	/** The panel subclasses fill (not the frame itself). */
	protected JPanel mainFrame;
	protected JMenuBar mainMenu;
	/** When true, closing the window asks for a confirmation first. */
	protected boolean msgClosing = true;
	protected JckParametersView viewParameters;
	private JckStatusBar status;

	public JckApplicationFrame() {
		initializeConfiguration();
		mainFrame = new JPanel();
		status = new JckStatusBar();
		viewParameters = new JckParametersView(this);
		initializeComponment();

		mainMenu = new JMenuBar();
		JMenu menuFile = new JMenu("File");
		menuFile.setMnemonic(KeyEvent.VK_F);
		populateFile(menuFile);
		mainMenu.add(menuFile);
		hookAddMenu(mainMenu);
		setJMenuBar(mainMenu);

		setTitle(JckResourceBundle.get("app.name") + " " + JckResourceBundle.get("app.version"));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				quit();
			}
		});
		setVisible(true);
	}

	/** Hook run first, before any component exists. */
	public void initializeConfiguration() {
	}

	/** Lays out mainFrame above the status bar. */
	protected void initializeComponment() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainFrame, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.PAGE_END);
		setSize(900, 650);
		setLocationRelativeTo(null);
	}

	/** Fills the File menu; the base adds Quit. */
	protected void populateFile(JMenu menuFile) {
		populateMenu(menuFile, new AbstractAction("Quit") {
			@Override
			public void actionPerformed(ActionEvent e) {
				quit();
			}
		}, KeyEvent.VK_Q);
	}

	/** Hook to add menus after the File menu. */
	public void hookAddMenu(JMenuBar menu) {
	}

	/** Adds the action to the menu, with Ctrl + keyCode as its accelerator. */
	public void populateMenu(JMenu menu, Action action, int keyCode) {
		JMenuItem item = new JMenuItem(action);
		item.setAccelerator(KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK));
		menu.add(item);
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	public JckStatusBar getStatus() {
		return status;
	}

	/** Shows the parameters window (its tabs are in viewParameters.content). */
	public void displayParameters() {
		viewParameters.setLocationRelativeTo(this);
		viewParameters.setVisible(true);
	}

	private void quit() {
		if (msgClosing && JOptionPane.showConfirmDialog(this, "Quit?", getTitle(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		dispose();
		System.exit(0);
	}
}
