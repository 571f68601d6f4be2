/*
 * Holds one named playlist whose tracks are read lazily from a file in the data folder and written
 * back only when changed. Each file line is a CSV pair of path and MD5; load resolves the paths
 * through the track registry, keeps the tracks it finds and remembers the rest so save writes them
 * back with an empty MD5. The name-only constructor builds a global playlist that counts as loaded
 * and has no file.
 */
package dk.cyvatec.JavaTunes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

final class Playlist {
	public ArrayList songs = new ArrayList();
	/**
	 * Paths from the file that matched no known track, kept only so save can write them back.
	 */
	private ArrayList missingFiles = new ArrayList();
	public boolean loaded = false;
	public boolean modified = false;
	public String name;
	public String fileName;
	public boolean global = false;
	public int[] selection = null;
	public int index = 0;
	
	Playlist(String name, String fileName) {
		this.name = name;
		this.fileName = fileName;
	}
	
	Playlist(String name) {
		this.name = name;
		loaded = true;
		global = true;
	}
	
	public final String toString() {
		return name;
	}

	public final ArrayList getSongs() {
		load();
		return songs;
	}

	/**
	 * Duplicates are found by a linear contains scan; a refused song returns false and leaves
	 * modified unchanged.
	 */
	public final boolean addSong(Object song) {
		if (!songs.contains(song)) {
			songs.add(song);
			modified = true;
			return true;
		} else {
			return false;
		}
	}
	
	public final void addSongs(Object[] songs) {
		for (int i = 0; i < songs.length; i++) {
			addSong(songs[i]);
		}
	}
	
	public final void removeSong(Object song) {
		songs.remove(song);
		modified = true;
	}

	public final void save() {
		if (!modified) return;
		if (!loaded) load();
		// Sorting by sort key puts file lines in artist, album, track number and title order;
		// lines are newline-separated with no trailing newline.
		Collections.sort(songs);

		DebugLog.log("Saving playlist");
		
		BufferedWriter out = null;
		String[] arr = new String[2];

		try {
			String fullPath = Common.dataFolder + Common.fileSeparator + fileName;
			out = new BufferedWriter(new FileWriter(fullPath), 8192);
			for (int i = 0; i < songs.size(); i++) {
				arr[0] = ((Track) songs.get(i)).filePath;
				arr[1] = ((Track) songs.get(i)).getMd5();
				if (i > 0) out.write("\n");
				out.write(CsvUtil.joinCsvLine(arr));
			}

			// Missing files are kept as plain paths
			for (int i = 0; i < missingFiles.size(); i++) {
				arr[0] = (String) missingFiles.get(i);
				arr[1] = "";
				// A newline goes before a missing path unless it is the first line of the file,
				// e.g. with no songs the first missing path starts the file.
				if (i > 0 || songs.size() > 0) out.write("\n");
				out.write(CsvUtil.joinCsvLine(arr));
			}

			out.close();
			// Cleared only once the file is written, so a playlist whose save failed stays unsaved.
			modified = false;
		} catch (Exception ex) {
			DebugLog.log("save : " + ex);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ex) {
			}
		}
	}

	private void load() {
		if (loaded) return;
		DebugLog.log("Loading playlist");
		BufferedReader in = null;
		
		try {
			String fullPath = Common.dataFolder + Common.fileSeparator + fileName;
			in = new BufferedReader(new FileReader(fullPath), 8192);
			String line;
			String[] arr;
			Track song;
			
			while ((line = in.readLine()) != null) {
				arr = CsvUtil.splitCsvLine(line);
				// Only the path column is used; the stored MD5 is not read back.
				song = TrackRegistry.findSongByPath(arr[0]);
				if (song != null) {
					songs.add(song);
				} else {
					missingFiles.add(arr[0]);
				}
			}
			in.close();
		} catch (Exception ex) {
			DebugLog.log("load : " + ex);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ex) {
			}
		}
		// Set even when reading fails, so an absent file gives an empty playlist that is not read
		// again.
		loaded = true;
	}

}
