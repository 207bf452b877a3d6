package com.jacksay.sgarnish.components;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Stand-in for the outside Swing application framework that no registry serves: the status bar
 * at the bottom of an application frame. It shows the last message; errors in red.
 */
public class JckStatusBar extends JLabel {

	public JckStatusBar() {
		super(" ");
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
	}

	public void info(String message) {
		setForeground(Color.BLACK);
		setText(message);
	}

	public void error(String message) {
		setForeground(Color.RED);
		setText(message);
	}

	public void addError(Exception ex) {
		error(ex.getMessage() != null ? ex.getMessage() : ex.toString());
	}
}
