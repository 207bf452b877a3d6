package com.jacksay.sgarnish.utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the outside Swing application framework that no registry serves: file helpers.
 */
public class JckFileUtils {

	/**
	 * The folder the application sits in: the folder holding the jar, or the classes folder,
	 * the class was loaded from.
	 */
	public static String getAppPath(Class<?> c) {
		try {
			File location = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.getAbsoluteFile().getParent();
		} catch (URISyntaxException | RuntimeException ex) {
			return new File("").getAbsolutePath();
		}
	}

	/** Copies the file, replacing the target. */
	public static void copy(File source, File target) throws JckFileUtilsException {
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new JckFileUtilsException("Cannot copy " + source + " to " + target, ex);
		}
	}
}
