package com.jacksay.sgarnish.utils;

/**
 * Stand-in for the outside Swing application framework that no registry serves: a failed file
 * operation of JckFileUtils.
 */
public class JckFileUtilsException extends Exception {

	public JckFileUtilsException(String message, Throwable cause) {
		super(message, cause);
	}
}
