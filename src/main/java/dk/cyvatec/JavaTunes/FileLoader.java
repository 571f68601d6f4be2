/*
 * Scans folders for audio files on a background thread and merges what it finds into
 * TrackRegistry, then runs optional registry passes. run stamps the start time and calls doit,
 * which walks each root through the recursive readFiles and sends the final counts. It then runs
 * the remove, MD5 and save passes one after another, each as its own TrackRegistry thread that it
 * polls until finished. Progress goes to the MessageReceiver as twelve-string arrays, and the last
 * message has type "end". The search, remove and calcMD5 flags must be set before start, and
 * clearing running stops the walk between files.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;

public class FileLoader extends Thread {

	private MessageReceiver listener;

	private File[] roots;

	private int karaokeCount = 0;

	private int addedCount = 0;

	private int fileCount = 0;

	private int updatedCount = 0;

	public boolean running = true;

	/**
	 * Keys are full .cdg paths with the four-character extension cut off, so an audio file with
	 * the same base path can be looked up; the values are empty strings.
	 */
	Hashtable cdgFiles = new Hashtable();

	private long startTime;

	TagReader tagReader = new TagReader();

	public boolean search;

	public boolean remove;

	public boolean calcMD5;

	public FileLoader(MessageReceiver listener, File[] roots) {
		this.listener = listener;
		this.roots = roots;
		running = true;
	}

	public void run() {
		startTime = System.currentTimeMillis();
		doit();
	}

	public void doit() {
		// Scan for songs
		if (search) {
			for (int x = 0; x < roots.length; x++) {
				readFiles(roots[x].getPath());
				if (!running) break;
			}
		}

		// Same twelve fields as the periodic message in readFiles, with "-" in the folder slot.
		// fps is tagged files read per second since run began; for example, 300 files in 12.5 s
		// gives 24.
		long timeEnd = System.currentTimeMillis();
		double time = (timeEnd - startTime) / 1000.0;
		double fps = fileCount / time;
		String msg[] = { "" + tagReader.id3, "" + tagReader.id3v23, "" + tagReader.id3v24, "" + tagReader.ogg, "" + tagReader.noTag, "-",
				"" + addedCount, "" + updatedCount, "" + tagReader.embededCover, "" + fileCount, "" + fps,
				"" + karaokeCount };
		listener.sendMessage(msg, null);
		FrameProgress frameProg = new FrameProgress("Searching deleted songs...");
		frameProg.setVisible(true);
		if (remove) {
			TrackRegistry trackRegistry = new TrackRegistry();
			trackRegistry.setPriority(Thread.MIN_PRIORITY);
			trackRegistry.listener = frameProg;
			trackRegistry.mode = "remove";
			trackRegistry.start();
			// Each pass is waited for before the next one starts, so removing, hashing and saving
			// never overlap; the flag is polled every 100 ms.
			while (!trackRegistry.finished) {
				try {
					sleep(100l);
				} catch (Exception e) {
				}
			}
		}

		if (calcMD5) {
			TrackRegistry trackRegistry = new TrackRegistry();
			trackRegistry.setPriority(Thread.MIN_PRIORITY);
			trackRegistry.listener = frameProg;
			frameProg.setText("Calculating MD5...");
			frameProg.sendMessage(new Integer(0), null);
			trackRegistry.mode = "MD5";
			trackRegistry.start();
			while (!trackRegistry.finished) {
				try {
					sleep(100l);
				} catch (Exception e) {
				}
			}
		}

		// Saving only happens if the scan or an earlier pass set the shared dirty flag.
		if (TrackRegistry.dirty) {
			TrackRegistry trackRegistry = new TrackRegistry();
			trackRegistry.setPriority(Thread.MIN_PRIORITY);
			trackRegistry.listener = frameProg;
			frameProg.setText("Saving songs...");
			frameProg.sendMessage(new Integer(0), null);
			trackRegistry.mode = "save";
			trackRegistry.start();
			while (!trackRegistry.finished) {
				try {
					sleep(100l);
				} catch (Exception e) {
				}
			}
		}

		frameProg.setVisible(false);
		TrackRegistry trackRegistry = new TrackRegistry();
		trackRegistry.rebuildGroups();
		// The "end" message carries this run's removed count and makes FrameLoader re-enable its
		// buttons.
		listener.sendMessage(String.valueOf(remove ? TrackRegistry.removedCount : 0), "end");
	}

	public void readFiles(String src) {
		String fileName = "";
		try {
			File file = new File(src);
			// Sorting the names gives a stable walk order. If src is not a readable folder, list
			// returns null, and the sort throws into the catch below, ending this folder.
			String names[] = file.list(new AudioFileFilter());
			Arrays.sort(names);
			for (int x = 0; x < names.length; x++) {
				if (!running) break;
				fileName = src + Common.fileSeparator + names[x];
				if (Common.isWindows) {
					fileName = fileName.toLowerCase();
				}
				if (fileName.toLowerCase().endsWith(".cdg")) {
					cdgFiles.put(fileName.substring(0, fileName.length() - 4), "");
				}
				file = new File(fileName);
				if (file.isDirectory()) {
					readFiles(fileName);
				} else {
					// x counts every entry in this folder, directories included, so a progress
					// message goes out on entries 0, 20, 40 and so on.
					if (x % 20 == 0) {
						long timeEnd = System.currentTimeMillis();
						double time = (timeEnd - startTime) / 1000.0;
						double fps = fileCount / time;
						String msg[] = { "" + tagReader.id3, "" + tagReader.id3v23, "" + tagReader.id3v24, "" + tagReader.ogg,
								"" + tagReader.noTag, "" + src, "" + addedCount, "" + updatedCount,
								"" + tagReader.embededCover, "" + fileCount, "" + fps, "" + karaokeCount };
						listener.sendMessage(msg, null);
					}
					Track track = tagReader.read(file);
					if (track != null) {
						// a matching .cdg file marks the track as karaoke
						if (cdgFiles.get(fileName.substring(0, fileName.length() - 4)) != null) {
							karaokeCount++;
							track.karaoke = true;
						}
						fileCount++;
						// Existing tracks are matched by file path. A match is pinned, and it is
						// only overwritten, re-keyed and counted as updated when some tag field or
						// flag differs.
						Track knownTrack = TrackRegistry.findSongByPath(track.filePath);
						if (knownTrack == null) {
							track.buildSortKey();
							TrackRegistry.addSong(track);
							addedCount++;
						} else {
							knownTrack.pinned = true;
							if (!knownTrack.album.equals(track.album) || !knownTrack.artist.equals(track.artist)
									|| !knownTrack.title.equals(track.title) || !knownTrack.year.equals(track.year)
									|| !knownTrack.genre.equals(track.genre) || !knownTrack.track.equals(track.track)
									|| knownTrack.voiceCancel != track.voiceCancel
									|| knownTrack.karaoke != track.karaoke) {
								knownTrack.album = track.album;
								knownTrack.artist = track.artist;
								knownTrack.title = track.title;
								knownTrack.year = track.year;
								knownTrack.genre = track.genre;
								knownTrack.track = track.track;
								knownTrack.voiceCancel = track.voiceCancel;
								knownTrack.karaoke = track.karaoke;
								knownTrack.buildSortKey();
								TrackRegistry.dirty = true;
								updatedCount++;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("fileName:" + fileName);
			System.out.println("Error reading tag list:" + stack2string(e));
		}
	}

	static public String stack2string(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			return "------\r\n" + sw.toString() + "------\r\n";
		}

		catch (Exception e2) {
			return "bad stack2string";
		}
	}
}
