package fr.lorvetor.measure.gui.assets;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the corpus views. No art is shipped: every name gives a blank 16x16 placeholder.
 */
public class AssetsProvider {

	public static Icon getIcon(String name) {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name);
	}
}
