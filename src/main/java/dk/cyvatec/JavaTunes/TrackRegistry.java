/*
 * Keeps the song library in static shared state: a sorted list of regular songs, a list of karaoke
 * songs, a path map covering both, and album groups built from consecutive regular songs. As a
 * thread, run does one job chosen by mode (load the song file, save it, or drop tracks whose files
 * are gone), reports percent progress to the listener and ends with 100. The static insert, add
 * and remove methods set dirty so a later save writes the file; years and genres are per-instance
 * indexes for choice lists.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

final class TrackRegistry extends Thread {
	public MessageReceiver listener = null;
	public int progress;
	/**
	 * Progress reports are throttled: after reporting p, the next report needs progress above p+5.
	 */
	private int lastReported;
	public static HashMap songsByPath = new HashMap(1024);
	
	public static ArrayList songs = new ArrayList(1024);
	public static ArrayList karaokeSongs = new ArrayList(1024);
	public static ArrayList albumGroups = new ArrayList(256);
	
	// Counter for removed tracks
	public	static int removedCount = 0;
	/**
	 * One of "load", "save" or "remove"; any other value makes run only send the final 100
	 * message.
	 */
	public String mode = "load";

	private Hashtable years = new Hashtable();
	private Hashtable genres = new Hashtable();
	public static boolean dirty = false;
	public boolean finished = false;

	public final void run() {
		progress = 0;
		lastReported = 0;
		finished = false;
		
		if (mode.equals("load")) {
			loadDatabase();
		} else if (mode.equals("save")) {
			saveDatabase();
		} else if (mode.equals("remove")) {
			removeMissingFiles();
		}

		if (listener != null) {
			listener.sendMessage(new Integer(100), null);
		}

		finished = true;
	}

	private static String unwrapTag(String data) {
		// Strips a four-character opening tag and a five-character closing tag, so "<ti>Song</ti>"
		// gives "Song"; only &amp; is unescaped.
		data = data.substring(4, data.length()-5);
		data = TextUtil.replace(data, "&amp;", "&");
		return data;
	}

	/**
	 * Indexes years and genres of regular songs only. The "" key is always present so the choice
	 * lists have a first slot to relabel.
	 */
	public final void rebuildIndexes() {
		int i = 0;
		years.clear();
		genres.clear();
		Track track;
		years.put("", "");
		genres.put("", "");
		int size = songs.size();

		for (i = 0; i < size; i++) {
			track = (Track)songs.get(i);
			if (years.get(track.year) == null) {
				years.put(track.year, "");
			}

			if (genres.get(track.genre) == null) {
				genres.put(track.genre, "");
			}
		}

	}

	/**
	 * Tracks without a track number, album or artist are left out. Only the last group is
	 * compared, so an album forms one group only when its tracks are adjacent in songs, as they
	 * are in sort-key order.
	 */
	private static void addToGroup(Track track) {
		if (track.track.length() <= 0) return;
		if (track.album.length() <= 0) return;
		if (track.artist.length() <= 0) return;

		AlbumGroup group = new AlbumGroup(track.artist, track.album, track.year);
		AlbumGroup currentGroup;
		
		// The first group is added here and then matched by the check below, which gives it the
		// track.
		if (albumGroups.size() == 0) {
			albumGroups.add(group);
		}

		// Find last group
		currentGroup = (AlbumGroup)albumGroups.get(albumGroups.size()-1);
		if ((currentGroup != null) && currentGroup.isSameAlbum(group)) {
			currentGroup.addTrack(track);
		} else {
			albumGroups.add(group);
			group.addTrack(track);
		}
	}

	/**
	 * Drops groups AlbumGroup reports as not complete; i and size step back after each removal so
	 * the group that shifted into slot i is still checked.
	 */
	private static void removeEmptyGroups() {
		int i;
		int size = albumGroups.size();
		AlbumGroup group;

		for (i = 0; i < size; i++) {
			group = (AlbumGroup)albumGroups.get(i);
			if (!group.isComplete()) {
				albumGroups.remove(i);
				i--;
				size--;
			}
		}
	}

	/**
	 * Expects songs sorted by sort key so each album's tracks are adjacent.
	 */
	public final void rebuildGroups() {
		albumGroups.clear();
		int i = 0;
		Track track;

		int size = songs.size();
		for (i = 0; i < size; i++) {
			track = (Track)songs.get(i);
			addToGroup(track);
		}

		removeEmptyGroups();
	}

	public final Object[] getYears() {
		int i = 0;
		Object[] items = new Object[years.size()];

		Enumeration list = years.keys();
		while (list.hasMoreElements()) {
			items[i] = list.nextElement();
			i++;
		}

		Arrays.sort(items);
		// The always-present "" key sorts before any other string, so slot 0 holds it and becomes
		// the prompt; keys "", "1999", "2001" give "Choose Year", "1999", "2001".
		items[0] = "Choose Year";

		return items;
	}

	public final Object[] getGenres() {
		int i = 0;
		Object[] items = new Object[genres.size()];

		Enumeration list = genres.keys();
		while (list.hasMoreElements()) {
			items[i] = list.nextElement();
			i++;
		}

		Arrays.sort(items);
		items[0] = "Choose Genre";
		return items;
	}

	/**
	 * Each "<xx>value</xx>" row sets one field of the current track, and a row starting with
	 * "</so>" files it into songs or karaokeSongs plus songsByPath before a new track begins.
	 * Unrecognised rows are ignored. An empty or absent file returns with nothing loaded.
	 */
	private void loadDatabase() {
		
		years.put("", "");
		genres.put("", "");
		
		long now = System.currentTimeMillis();
		String text = "";

		byte[] bytes = null;

		try {
			int length;
			File file    = new File(Common.songFileLocation);
			length = (int)file.length();
			if (length == 0) return;
			FileInputStream fis = new FileInputStream(file);
			bytes = new byte[length];
			while ((fis.read(bytes)) != -1);
			fis.close();

		} catch (Exception ex) {
			System.out.println("Loading error : " + ex);
		}

		System.out.println("Spend: " + (System.currentTimeMillis()-now));
		// Convert array to string
		try {
			text = new String(bytes, "UTF-8");
		} catch (Exception ex) {
			System.out.println("Error decoding byte array : " + ex);
		}
		// When reading or decoding fails, text stays empty and no rows are parsed.
		int stringLength = text.length();

		int currentPos  = 0;
		int previousPos = 0;
		Track track     = new Track();
		String row;

		while ((currentPos = text.indexOf('\n', previousPos)) != -1) {
			row = text.substring(previousPos, currentPos);
			previousPos = currentPos+1;

			if (row.startsWith("</so>")) {
				if (years.get(track.year) == null) {
					years.put(track.year, "");
				}

				if (genres.get(track.genre) == null) {
					genres.put(track.genre, "");
				}
				
				// Only regular songs join album groups; karaoke tracks are mapped by path but kept
				// in their own list.
				if (!track.karaoke) {
					track.buildSortKey();
					songs.add(track);
					songsByPath.put(track.filePath, track);
					addToGroup(track);
				} else {
					track.buildSortKey();
					songsByPath.put(track.filePath, track);
					karaokeSongs.add(track);
				}
				// Report progress
				progress = (int)(((double)currentPos / stringLength) * 100);
				if (lastReported < progress) {
					lastReported = progress+5;
					if (listener != null) listener.sendMessage(new Integer(progress), null);
				}
				track = new Track();
			} else if (row.startsWith("<fi>")) {
				track.filePath = unwrapTag(row);
			} else if (row.startsWith("<ti>")) {
				track.title    = unwrapTag(row);
			} else if (row.startsWith("<ar>")) {
				track.artist   = unwrapTag(row);
			} else if (row.startsWith("<al>")) {
				track.album    = unwrapTag(row);
			} else if (row.startsWith("<ge>")) {
				track.genre    = unwrapTag(row);
			} else if (row.startsWith("<ye>")) {
				track.year     = unwrapTag(row);
			} else if (row.startsWith("<tn>")) {
				track.track    = unwrapTag(row);
			} else if (row.startsWith("<md>")) {
				track.md5      = unwrapTag(row);
			} else if (row.startsWith("<ec>")) {
				track.voiceCancel = true;
			} else if (row.startsWith("<ka>")) {
				track.karaoke  = true;
			}
 		} // while

		removeEmptyGroups();
		System.out.println("Spend: " + (System.currentTimeMillis()-now));
	}
	
	/**
	 * Removes unpinned regular songs whose file no longer exists from songs and songsByPath;
	 * karaoke songs are not checked. i and size step back after a removal so the track shifted
	 * into slot i is still checked.
	 */
	private void removeMissingFiles() {
		removedCount = 0;
		String path;
		
		int size = songs.size();
		
		for (int i = 0; i < size; i++) {
			if (!((Track)songs.get(i)).pinned) {
				path = ((Track)songs.get(i)).filePath;
				File file = new File(path);

				// Remove tracks that do not exists physically
				if (!file.exists()) {
					removedCount++;
					dirty = true;
					songs.remove(i);
					songsByPath.remove(path);
					size--;
					i--;
				}
			}
			
			// Report
			progress = (int)(((double)i / size) * 100);
			if (lastReported < progress) {
				lastReported = progress+5;
				if (listener != null) listener.sendMessage(new Integer(progress), null);
			}

		}
	}

	/**
	 * Writes regular songs, then karaoke songs, as "so" elements using the tag names loadDatabase
	 * reads back; empty text fields and a null MD5 are left out and flags are written as "1". Both
	 * shared lists are sorted in place first.
	 */
	public final void saveDatabase() {
		long now = System.currentTimeMillis();
		XmlWriter writer = new XmlWriter();

		writer.openTag("items");
		Track track;
		ArrayList tempList = new ArrayList();
		Collections.sort(TrackRegistry.songs);
		Collections.sort(karaokeSongs);
		tempList.addAll(TrackRegistry.songs);
		tempList.addAll(karaokeSongs);
		DebugLog.log("arrKaraokeSongs saving:" + karaokeSongs.size());

		int size = tempList.size();
		for (int i = 0; i < size; i++) {
			track = (Track)tempList.get(i);
			writer.openTag("so");
			writer.addElement("fi", track.filePath);
			if (!track.title.equals(""))    writer.addElement("ti", track.title);
			if (!track.artist.equals(""))   writer.addElement("ar", track.artist);
			if (!track.album.equals(""))    writer.addElement("al", track.album);
			if (!track.genre.equals(""))    writer.addElement("ge", track.genre);
			if (!track.year.equals(""))     writer.addElement("ye", track.year);
			if (!track.track.equals("")) writer.addElement("tn", track.track);
			if (track.md5 != null) writer.addElement("md", track.md5);
			if (track.voiceCancel) writer.addElement("ec", "1");
			if (track.karaoke) writer.addElement("ka", "1");
			writer.closeTag();
			
			// Report progress
			if (listener != null) {
				progress = (int)(((double)i / size) * 100);
				if (lastReported < progress) {
					lastReported = progress+5;
					listener.sendMessage(new Integer(progress), null);
				}
			}
		}
		
		writer.closeTag();

		writer.save(Common.songFileLocation);
		System.out.println("Spend: " + (System.currentTimeMillis()-now));
		dirty = false;
	}
	
	/**
	 * On Windows the key is lowercased, so a match there needs a lowercase map key.
	 */
	public static Track findSongByPath(String path) {
		if (Common.isWindows) {
			path = path.toLowerCase();
		}

		return (Track)songsByPath.get(path);
	}

	/**
	 * Finds a song or karaoke song by its sort key, which is also the statistics key.
	 */
	public static Track findByKey(String key) {
		// Searches regular songs, then karaoke songs, linearly; the first match wins and tracks
		// without a sort key never match.
		ArrayList[] lists = { songs, karaokeSongs };
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; i < lists[l].size(); i++) {
				Track track = (Track)lists[l].get(i);
				if (key.equals(track.sortKey)) return track;
			}
		}
		return null;
	}

	/**
	 * Removes only the map entries for the given indexes into songs, walking from last to first;
	 * the tracks stay in the list.
	 */
	public static void unindexSongs(int[] selected) {
		String path;
		for (int i = selected.length-1; i != -1; i--) {
			path = ((Track)songs.get(selected[i])).filePath;
			songsByPath.remove(path);
		}
	}

	public static void removeSong(Object song) {
		dirty = true;
		
		if (((Track)song).karaoke) {
			karaokeSongs.remove(song);
		} else {
			songs.remove(song);
		}

		songsByPath.remove(((Track)song).filePath);
	}
	
	/**
	 * The track goes before the first entry with a greater sort key, or at the end, so equal keys
	 * keep insertion order; keys a, c with a new b give a, b, c.
	 */
	public static void insertKaraokeSong(Track track) {
		dirty = true;
		// Karaoke files must also be sorted
		int size = karaokeSongs.size();
		for (int i = 0; i < size+1; i++) {
			if ((i == size) || (track.compareTo(karaokeSongs.get(i)) < 0)) {
				karaokeSongs.add(i, track);
				songsByPath.put(track.filePath, track);
				break;
			}
		}
	}
	
	public static void insertSong(Track track) {
		dirty = true;
		int size = songs.size();

		// Sort by adding it in the correct position
		for (int i = 0; i < size+1; i++) {
			if ((i == size) || (track.compareTo(songs.get(i)) < 0)) {
				songs.add(i, track);
				songsByPath.put(track.filePath, track);
				break;
			}
		}
	}
	
	/**
	 * Appends without ordering, unlike the insert methods, so the list's sort order is not kept.
	 */
	public static void addSong(Track track) {
		dirty = true;
		if (track.karaoke) {
			karaokeSongs.add(track);
		} else {
			songs.add(track);
		}
		songsByPath.put(track.filePath, track);
	}


	
	

}
