/*
 * Accepts a directory entry as an image when its name ends in .jpg, .jpeg, .png or .gif, ignoring
 * letter case.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFileFilter implements FilenameFilter {
	public final boolean accept(File dir, String name) {
		if ( name.toLowerCase().endsWith(".jpg") ||
			  name.toLowerCase().endsWith(".jpeg") ||
			  name.toLowerCase().endsWith(".png") ||
			  name.toLowerCase().endsWith(".gif")) return true;
		return false;	
	}
}
