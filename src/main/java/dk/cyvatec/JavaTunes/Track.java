/*
 * Holds the tags and file path of one song, ordered by a lowercase sort key built from artist,
 * album, track number and title. It also works out file-based facts on demand: whether a matching
 * .cdg file exists, which makes it a karaoke track, its MD5 digest, and a rotating list of cover
 * images from its folder.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;

final class Track implements Comparable {
	public boolean karaoke = false;
	public String title    = "";
	public String artist   = "";
	public String album    = "";
	public String year     = "";
	public String track    = "";
	public String genre    = "";
	public String filePath;
	public boolean voiceCancel = false;
	public boolean pinned   = false;
	public int playCount    = 0;
	public int duration     = 0;
	public String lyricsPath;
	public String sortName;
	public int startIndex;
	public int endIndex;
	public String md5 = null;
	public String format = "";
	public String bitrateInfo = "";
	public int elapsed;
	public int duplicateFlag;
	public boolean excludedFromStatistics = false;
	public boolean hasEmbeddedImage = false;
	public int index;
	
	private int coverIndex = 0;
	private String[] coverFiles = null;
	private String coverFolder;
	public  String sortKey;
	
	public final String toString() {
		return sortKey;
	}
	
	public final String getSummary() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(artist);
		buffer.append(" : ");
		buffer.append(album);
		buffer.append(" : ");
		buffer.append(title);
		return buffer.toString();
	}
	
	/**
	 * Returns an empty string instead of null.
	 */
	public final String getPath() {
		if (filePath == null) return "";
		return filePath;
	}

	/**
	 * The sort key is the statistics key, so it must be built first.
	 */
	public final void prepareForStatistics() {
		if (sortKey == null) buildSortKey();
	}

	/**
	 * Compares sort keys only, so buildSortKey must have run on both tracks.
	 */
	public final int compareTo(Object o) {
		Track target = (Track)o;
		return sortKey.compareTo(target.sortKey);
	}

	public final boolean checkCdgFile() {
		// Drops the last four characters, a three-letter extension with its dot, so
		// "C:\Music\a.mp3" checks "C:\Music\a.cdg".
		String cdgFile = filePath.substring(0, filePath.length()-4) + ".cdg";
		karaoke = new File(cdgFile).exists();
		return karaoke;
	}

	/**
	 * Artist "ABBA", album "Gold", track "3", title "SOS" gives "abba|gold|3|sos"; track numbers
	 * compare as text, so "10" sorts before "9".
	 */
	public final void buildSortKey() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(artist);
		buffer.append("|");
		buffer.append(album);
		buffer.append("|");
		buffer.append(track);
		buffer.append("|");
		buffer.append(title);
		sortKey = buffer.toString().toLowerCase();
	}
	
	public final String getMd5() {
		if (md5 == null) return "";
		return md5;
	}
	
	public final String computeMd5() {
		// Computed once and cached; URL tracks are skipped and keep returning null.
		if (md5 == null && !isUrl()) {
			md5 = new MD5Frame().calculateMd5(filePath);
			DebugLog.log(md5);
		}
		return md5;
	}
	
	public final boolean isUrl() {
		if (filePath.toLowerCase().indexOf("http://") == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Change backslashes to slashes and escape spaces
	 */
	public final String getEncodedPath() {
		String file = filePath.replace('\\', '/');
		file = TextUtil.replace(file, " ", "%20");
		return file;
	}
	
	/**
	 * Returns the next image path from the track's folder, wrapping to the first after the last;
	 * first=true restarts at index 0. The listing is cached on the first call, so images added
	 * later are not seen.
	 */
	public final String nextCover(boolean first) {
		if (isUrl()) return null;
		
		if (first) {
			coverIndex = 0;
		}
		
		if (coverFiles == null) {
			int i = filePath.lastIndexOf(Common.fileSeparator);
			if (i == -1) return null;
			coverFolder = filePath.substring(0, i);
			File folder = new File(coverFolder);
			coverFiles  = folder.list(new ImageFileFilter());
			
			if (coverFiles == null) return null;
		
			for (i = 0; i < coverFiles.length; i++) {
				String file = coverFiles[i];
				// The first name containing "front" in any case is swapped to index 0 so it is
				// shown first.
				if (file.toLowerCase().indexOf("front") >= 0) {
					if (i > 0) {
						coverFiles[i] = coverFiles[0];
						coverFiles[0] = file;
					}
					break;
				}
			}
		}
		
		// With three images, successive calls give indexes 0, 1, 2, 0 and so on.
		if ((coverFiles != null) && (coverFiles.length > 0)) {
			String coverFile = coverFolder + Common.fileSeparator + coverFiles[coverIndex];
			coverIndex++;
			if (coverIndex > coverFiles.length-1) {
				coverIndex = 0;
			}
			return coverFile;
		}
		
		return null;
	}
	
}
