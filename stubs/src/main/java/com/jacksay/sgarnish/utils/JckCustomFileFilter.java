package com.jacksay.sgarnish.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the outside Swing application framework that no registry serves: a filter on
 * file name extensions, usable by a file chooser and by File.listFiles. Folders pass, so a
 * chooser can browse.
 */
public class JckCustomFileFilter extends FileFilter implements java.io.FileFilter {

	private final String description;
	private final String[] extensions;

	public JckCustomFileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith("." + ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
