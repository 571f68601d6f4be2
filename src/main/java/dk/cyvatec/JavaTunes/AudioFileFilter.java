/*
 * Accepts file names ending in .cdg, .mp3 or .ogg in any letter case, and every directory whatever
 * its name.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FilenameFilter;

final class AudioFileFilter implements FilenameFilter {
	public final boolean accept(File dir, String name) {
		if (name.toLowerCase().endsWith(".cdg") || name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".ogg")
			|| new File(dir, name).isDirectory()) {
			return true;
		}
		else {
			return false;
		}
	}
}
