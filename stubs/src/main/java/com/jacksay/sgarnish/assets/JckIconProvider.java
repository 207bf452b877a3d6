package com.jacksay.sgarnish.assets;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for the outside Swing application framework that no registry serves: its icon set.
 * No art exists, so every name gives a blank 16x16 placeholder.
 */
public class JckIconProvider {

	public static Icon getIcon(String name) {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name);
	}
}
