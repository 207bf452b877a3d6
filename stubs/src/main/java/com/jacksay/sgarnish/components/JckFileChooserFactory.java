package com.jacksay.sgarnish.components;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the outside Swing application framework that no registry serves: builds the
 * file choosers the application opens.
 */
public class JckFileChooserFactory {

	/** A chooser of files, starting in the given folder, with the given filter selected. */
	public static JFileChooser createJFileChooser(FileFilter filter, File directory) {
		JFileChooser fc = new JFileChooser(directory);
		fc.setFileFilter(filter);
		return fc;
	}

	/** A chooser of folders, starting in the given folder. */
	public static JFileChooser createJFileChooserDirectory(File directory) {
		JFileChooser fc = new JFileChooser(directory);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fc;
	}

	public static JFileChooser createJFileChooserDirectory(String directory) {
		return createJFileChooserDirectory(new File(directory));
	}
}
