/*
 * Holds the program's images in static fields, loaded from the class path root by the system class
 * loader; the fields stay null until an Icons object is constructed, and each construction loads
 * them again.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Image;

import javax.swing.ImageIcon;

final class Icons {
	public static Image cdImage;
	public static Image nodeImage;
	public static Image statImage;
	public static Image iconImage;
	public static Image micImage;
	public static Image starImage;
	
	public Icons() {
		cdImage = new ImageIcon(ClassLoader.getSystemResource("cd.gif")).getImage();
		nodeImage = new ImageIcon(ClassLoader.getSystemResource("node.gif")).getImage();
		statImage = new ImageIcon(ClassLoader.getSystemResource("stat.gif")).getImage();
		iconImage = new ImageIcon(ClassLoader.getSystemResource("icon.gif")).getImage();
		micImage = new ImageIcon(ClassLoader.getSystemResource("mic.gif")).getImage();
		starImage = new ImageIcon(ClassLoader.getSystemResource("star.gif")).getImage();
	}
}
