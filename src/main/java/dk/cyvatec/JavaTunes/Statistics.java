/*
 * Counts plays of tracks: load reads the statistics file, adds counts to tracks found in
 * TrackRegistry and keeps the rest as unknownTracks, recordPlay adds one play, and save writes
 * known and unknown entries back ordered by count. popularTracks holds every counted track, and
 * isPopular compares a count with a threshold that load sets from the middle of that list. All
 * state is static and shared by every instance.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class Statistics {
	public static ArrayList popularTracks = new ArrayList(256);
	public static ArrayList unknownTracks = new ArrayList(256);
	/**
	 * Used until load finds more than one counted track; with it, three or more plays are popular.
	 */
	private static int popularThreshold = 2;
	public static boolean loaded = false;
	private static boolean modified = false;

	final public void recordPlay(Track track) {
		if (track.excludedFromStatistics) {
			return;
		}
		
		addCount(track, 1);
		
		// A first play appends the track with count 1 at the end without sorting; later plays
		// re-sort the list.
		if (track.playCount > 1) {
			sortByCount(popularTracks);
		}
	}

	static public boolean isPopular(int count) {
		if (count > popularThreshold) {
			return true;
		}
		else {
			return false;
		}
	}

	final public void load() {
		// Set before reading, so a later save overwrites the file instead of appending, even if
		// the file was empty or missing.
		Statistics.loaded = true;
		String allData = "";
		byte[] data = null;
		try {
			File statFile = new File(Common.statFileLocation);
			int fileLength = (int) statFile.length();
			// A missing file also has length 0, so the method ends here with no counts.
			if (fileLength == 0) {
				return;
			}
			FileInputStream unicodeFileInputStream = new FileInputStream(statFile);
			data = new byte[fileLength];
			while ((unicodeFileInputStream.read(data) != -1)) {}

			unicodeFileInputStream.close();
		}
		catch (Exception e) {
			System.out.println("Loading error : " + e);
		}

		try {
			allData = new String(data, "UTF-8");
		}
		catch (Exception e) {
			System.out.println("Converting error : " + e);
		}

		int pos = 0;
		int end = 0;
		String[] fields = null;
		int count = 0;
		for (;;) {
			// Only lines ending in '\n' are read; save ends every line it writes with one.
			end = allData.indexOf('\n', pos);
			if (end == -1) {
				break; // End of data
			}
			String line = allData.substring(pos, end);
			pos = end + 1;
			fields = CsvUtil.splitCsvLine(line);
			// The "[JavaTunes statistic]" header has no quotes and yields no fields, so it is
			// skipped, as is any line that is not key, path and count.
			if (fields.length == 0) {
				continue;
			}
			if (fields.length != 3) {
				continue;
			}

			try {
				count = Integer.parseInt(fields[2]);
			}
			catch (Exception e) {}

			Track currentTrack = TrackRegistry.findByKey(fields[0]);
			if (currentTrack != null) {
				// known track: use the stored path when it has none
				if (currentTrack.getPath().equals("")) {
					currentTrack.filePath = fields[1];
				}
				addCount(currentTrack, count);
			}
			else {
				// Did not exist in database
				currentTrack = new Track();
				currentTrack.title = "Unknown";
				currentTrack.sortKey = fields[0];
				currentTrack.filePath = fields[1];
				currentTrack.playCount = count;
				Statistics.unknownTracks.add(currentTrack);
			}

		}

		if (Statistics.popularTracks.size() > 1) {
			// Taken from popularTracks before it is sorted, so in file line order: with 10 counted
			// tracks the track at index 5 sets the threshold, which is kept at least 1.
			int index = Statistics.popularTracks.size() / 2;
			Track fiftyPercentTrack = (Track) Statistics.popularTracks.get(index);
			Statistics.popularThreshold = fiftyPercentTrack.playCount;
			if (Statistics.popularThreshold < 1) {
				Statistics.popularThreshold = 1;
			}
			DebugLog.log("popularThreshold : " + Statistics.popularThreshold);
		}

		DebugLog.log("Uknown statistics:" + unknownTracks.size());
		sortByCount(popularTracks);
		Statistics.modified = false;
	}

	private static void addCount(Track track, int count) {
		Statistics.modified = true;
		// A positive count means the track is already in popularTracks; otherwise it is prepared
		// and added.
		if (track.playCount > 0) { // already existed
			track.playCount = track.playCount + count;
		}
		else { // new entry
			track.prepareForStatistics();
			track.playCount = count;
			Statistics.popularTracks.add(track);
		}
	}

	private static void writeEntry(Track currentSong, OutputStreamWriter statFileOutputStream) throws Exception {
		String path = currentSong.getPath();

		String[] fields = {
			currentSong.sortKey, path, "" + currentSong.playCount };
		statFileOutputStream.write(CsvUtil.joinCsvLine(fields) + "\n");
	}

	final public void save() {
		if (!Statistics.modified) {
			return;
		}
		DebugLog.log("Saving Statistic.. Count : " + Statistics.popularTracks.size());

		Track currentSong = null;
		int unknownIndex = 0;
		int unknownCount = Statistics.unknownTracks.size();

		try {
			boolean appendMode = false;
			// Before any load the file is appended to without the header, so existing lines are
			// kept.
			if (!Statistics.loaded) {
				appendMode = true;
			}
			OutputStreamWriter statFileOutputStream = new OutputStreamWriter(new FileOutputStream(Common.statFileLocation, appendMode), "UTF-8");

			if (!appendMode) {
				statFileOutputStream.write("[JavaTunes statistic]\n");
			}

			int itemCount = Statistics.popularTracks.size();
			for (int i = 0; i < itemCount; i++) {
				currentSong = (Track) Statistics.popularTracks.get(i);
				DebugLog.log("Saving :" + currentSong.getSummary());

				// now write unknown items that have higher counts
				while (unknownIndex < unknownCount) {
					Track currentUnknownSong = (Track) Statistics.unknownTracks.get(unknownIndex);
					if (currentUnknownSong.playCount <= currentSong.playCount) {
						break;
					}
					writeEntry(currentUnknownSong, statFileOutputStream);

					unknownIndex++;
				}
				// now write known item
				writeEntry(currentSong, statFileOutputStream);

			}

			// Finish writing remaining unknown items
			while (unknownIndex < unknownCount) {
				Track currentUnknownSong = (Track) Statistics.unknownTracks.get(unknownIndex);
				writeEntry(currentUnknownSong, statFileOutputStream);
				unknownIndex++;
			}

			statFileOutputStream.close();
		}
		catch (Exception e) {
			DebugLog.log("Error Statistic->save: " + e);
		}
	}

	private static void sortByCount(ArrayList trackList) {
		Comparator countComparator = new CountDescendingComparator();
		Collections.sort(trackList, countComparator);
	}
}
