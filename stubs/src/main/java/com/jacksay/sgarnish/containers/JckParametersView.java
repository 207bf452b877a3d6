package com.jacksay.sgarnish.containers;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the outside Swing application framework that no registry serves: the parameters
 * window of an application frame, a non-modal window holding tabs in its public content.
 */
public class JckParametersView extends JDialog {

	public JTabbedPane content = new JTabbedPane();

	public JckParametersView(JFrame owner) {
		super(owner, "Parameters", false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		setSize(600, 450);
	}
}
