package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library scan: TagReader on tags the test writes (and a small Ogg made with oggenc), the
 * FileLoader scan of a folder tree, and TrackRegistry loading the songs file the scan saved.
 */
public class LibraryScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A few bytes that serve as audio after a tag and as the content of files that are not songs.
	 */
	static final byte[] AUDIO = { (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0, 1, 2, 3, 4 };

	@Before
	public void clearRegistry() {
		TrackRegistry.songs.clear();
		TrackRegistry.karaokeSongs.clear();
		TrackRegistry.songsByPath.clear();
		TrackRegistry.albumGroups.clear();
		TrackRegistry.dirty = false;
	}

	/** An ID3v2 frame with an encoding byte; v2.4 sizes are synchsafe. */
	static byte[] frame(String id, int version, int encoding, byte[] text) throws Exception {
		// The size counts the encoding byte as well as the text.
		int n = text.length + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id.getBytes("ISO-8859-1"));
		// v2.4 keeps 7 bits in each size byte and v2.3 keeps 8. For example, n = 152 gives bytes
		// 1, 24 in v2.4 and 0, 152 in v2.3. Only the two low bytes are written, so n must stay
		// below 16384 for v2.4.
		out.write(new byte[] { 0, 0, (byte) (version == 4 ? n >> 7 : n >> 8), (byte) (version == 4 ? n & 0x7f : n), 0, 0,
				(byte) encoding });
		out.write(text);
		return out.toByteArray();
	}

	static byte[] frame(String id, int version, String text) throws Exception {
		return frame(id, version, 0, text.getBytes("ISO-8859-1"));
	}

	/** A tag of the frames and 20 bytes of padding, then a few audio bytes. */
	static byte[] id3v2(int version, byte[][] frames) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i++) body.write(frames[i]);
		body.write(new byte[20]);
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The tag header size is synchsafe in both versions, and only two bytes are written, so a
		// body must stay under 16384 bytes.
		out.write(new byte[] { 'I', 'D', '3', (byte) version, 0, 0, 0, 0, (byte) (n >> 7), (byte) (n & 0x7f) });
		body.writeTo(out);
		out.write(AUDIO);
		return out.toByteArray();
	}

	/** Title "text\0", "Band", "Best", 1999, the track, "(17)", a cover, then a frame after it. */
	static byte[] id3v23(String title, String track) throws Exception {
		// The title carries a trailing NUL that the reader has to drop. The APIC data is the MIME
		// type, NUL, picture type 3 (front cover), an empty description with its NUL, then the
		// bytes.
		return id3v2(3, new byte[][] { frame("TIT2", 3, title + "\0"), frame("TPE1", 3, "Band"),
				frame("TALB", 3, "Best"), frame("TRCK", 3, track), frame("APIC", 3, "image/jpeg\0\003\0JFIF"),
				frame("TCON", 3, "(17)"), frame("TYER", 3, "1999") });
	}

	/** 200 bytes of audio, then an ID3v1.1 tag with track 5 and genre 17. */
	static byte[] id3v1(String title) throws Exception {
		// 200 bytes of audio plus the 128-byte tag. The tag places title at 203, artist at 233,
		// album at 263, year at 293, the track at 326 and the genre at 327.
		byte[] file = new byte[328];
		// The spaces make sure 33 bytes exist to copy even for a short title.
		byte[] tag = ("TAG" + title + "                              ").getBytes("ISO-8859-1");
		System.arraycopy(tag, 0, file, 200, 33);
		System.arraycopy("Singer".getBytes(), 0, file, 233, 6);
		System.arraycopy("Hits".getBytes(), 0, file, 263, 4);
		System.arraycopy("1987".getBytes(), 0, file, 293, 4);
		file[326] = 5;
		file[327] = 17;
		return file;
	}

	File write(String name, byte[] data) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	File ogg(String name) throws Exception {
		FileInputStream in = new FileInputStream(new File(getClass().getResource("/scan-tags.ogg").toURI()));
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();
		return write(name, data);
	}

	@Test
	public void readsId3v23WithCover() throws Exception {
		TagReader reader = new TagReader();
		File file = write("A.MP3", id3v23("Caf\u00e9", "3/12"));
		Track track = reader.read(file);
		assertEquals(file.getPath(), track.filePath);
		assertEquals("Caf\u00e9|Band|Best|1999|3|Rock", fields(track));
		assertTrue(track.hasEmbeddedImage);
		assertEquals("0 1 0 0 0 1", counters(reader));
	}

	@Test
	public void readsId3v24WithSynchsafeSizesAndUnicode() throws Exception {
		TagReader reader = new TagReader();
		// 150 characters make a frame over 127 bytes, whose synchsafe size differs from a plain one.
		String artist = "\u00d8";
		while (artist.length() < 150) artist += "x";
		// Encodings 1 (UTF-16 with a byte order mark), 3 (UTF-8) and 2 (UTF-16BE), while the TDRC
		// and later frames use 0 (ISO-8859-1). The Ø takes two bytes in UTF-8, so the artist frame
		// is 152 bytes.
		byte[] file = id3v2(4, new byte[][] { frame("TIT2", 4, 1, "\u00dcber\0".getBytes("UTF-16")),
				frame("TPE1", 4, 3, artist.getBytes("UTF-8")), frame("TALB", 4, 2, "\u00c5r".getBytes("UTF-16BE")),
				frame("TDRC", 4, "2004-05-06"), frame("TRCK", 4, "4"), frame("TCON", 4, "Jazz") });
		Track track = reader.read(write("b.mp3", file));
		assertEquals("\u00dcber|" + artist + "|\u00c5r|2004|4|Jazz", fields(track));
		assertFalse(track.hasEmbeddedImage);
		assertEquals("0 0 1 0 0 0", counters(reader));
	}

	@Test
	public void readsId3v1ThenNoTagAndRefusesOtherFiles() throws Exception {
		// One reader for all, as in a scan: the counters add up.
		TagReader reader = new TagReader();
		Track track = reader.read(write("v1.mp3", id3v1("Song")));
		assertEquals("Song|Singer|Hits|1987|5|Rock", fields(track));
		// Shorter than an ID3v1 tag: its "TAG" is no tag, nor are the bytes the buffer held before.
		assertEquals("short|||||", fields(reader.read(write("short.mp3", "TAG12".getBytes()))));
		byte[] plain = new byte[300];
		assertEquals("plain|||||", fields(reader.read(write("plain.mp3", plain))));
		// An .ogg file with no readable stream still gives a track, titled by its file name and
		// counted as having no tag.
		assertEquals("short", reader.read(write("short.ogg", AUDIO)).title);
		assertNull(reader.read(write("song.cdg", plain)));
		assertNull(reader.read(write("notes.txt", plain)));
		assertNull(reader.read(new File(tmp.getRoot(), "missing.mp3")));
		// The count of 3 with no tag covers short.mp3, plain.mp3 and short.ogg. The .cdg, .txt and
		// missing files return null and are not counted.
		assertEquals("1 0 0 0 3 0", counters(reader));
	}

	@Test
	public void readsVorbisComments() throws Exception {
		// Made by oggenc with lower case field names: title=T\u00eftle, tracknumber=7/9, Date=2001-02-03.
		TagReader reader = new TagReader();
		Track track = reader.read(ogg("b.ogg"));
		assertEquals("T\u00eftle|Artist|Album|2001|7|Jazz", fields(track));
		assertEquals("0 0 0 1 0 0", counters(reader));
	}

	static String fields(Track t) {
		return t.title + "|" + t.artist + "|" + t.album + "|" + t.year + "|" + t.track + "|" + t.genre;
	}

	/**
	 * The order here matches the order of the expected strings in the tests.
	 */
	static String counters(TagReader r) {
		return r.id3 + " " + r.id3v23 + " " + r.id3v24 + " " + r.ogg + " " + r.noTag + " " + r.embededCover;
	}

	/** Scans a tree of two album tracks, an Ogg, a karaoke pair and a text file; returns the messages. */
	Vector scan() throws Exception {
		write("a.mp3", id3v23("One", "1/2"));
		write("sub/c.mp3", id3v23("Two", "2"));
		ogg("sub/b.ogg");
		write("sub/song.mp3", id3v1("Karaoke"));
		write("sub/song.cdg", AUDIO);
		write("sub/readme.txt", AUDIO);
		return load(false);
	}

	/** Load songs over the temporary folder, with or without the remove pass; returns the messages. */
	Vector load(boolean remove) {
		Common.songFileLocation = new File(tmp.getRoot(), "songs.xml").getPath();
		final Vector messages = new Vector();
		FileLoader loader = new FileLoader(new MessageReceiver() {
			public void sendMessage(Object data, String dataName) {
				messages.add(new Object[] { data, dataName });
			}
		}, new File[] { tmp.getRoot() });
		loader.search = true;
		loader.remove = remove;
		// The assertions read the messages right after this call, so the whole scan has to finish
		// inside doit().
		loader.doit();
		return messages;
	}

	@Test
	public void scanFindsSongsAndKaraokeAndSavesThem() throws Exception {
		Vector messages = scan();
		assertEquals(3, TrackRegistry.songs.size());
		assertEquals(1, TrackRegistry.karaokeSongs.size());
		Track karaoke = (Track) TrackRegistry.karaokeSongs.get(0);
		assertTrue(karaoke.karaoke);
		assertEquals("Karaoke", karaoke.title);

		Object[] last = (Object[]) messages.lastElement();
		assertEquals("end", last[1]);
		assertEquals("0", last[0]);
		// The message just before "end" carries the statistics. Index 6 counts new files, index 8
		// embedded covers and index 9 the total.
		String[] stats = (String[]) ((Object[]) messages.get(messages.size() - 2))[0];
		String all = "";
		// Index 10 changes from run to run, so it is replaced before the comparison.
		for (int i = 0; i < stats.length; i++) all += (i == 10 ? "fps" : stats[i]) + " ";
		assertEquals("1 2 0 1 0 - 4 0 2 4 fps 1 ", all);

		FileInputStream in = new FileInputStream(Common.songFileLocation);
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();
		String saved = new String(data, "UTF-8");
		String[] names = { "a.mp3", "sub/c.mp3", "sub/b.ogg", "sub/song.mp3" };
		for (int i = 0; i < names.length; i++) {
			// Each saved song keeps its full path in an <fi> element.
			assertTrue(names[i], saved.indexOf("<fi>" + new File(tmp.getRoot(), names[i]).getPath() + "</fi>") >= 0);
		}
		assertTrue(saved.indexOf("<ka>1</ka>") >= 0);
		// Saving the songs file clears the dirty flag.
		assertFalse(TrackRegistry.dirty);

		// A file that the remove pass took out, once put back, is new again and listed; that scan
		// removed nothing.
		File song = new File(tmp.getRoot(), "a.mp3");
		File away = new File(tmp.getRoot(), "a.away");
		assertTrue(song.renameTo(away));
		load(true);
		assertEquals(1, TrackRegistry.removedCount);
		assertEquals(2, TrackRegistry.songs.size());
		assertTrue(away.renameTo(song));
		messages = load(false);
		// Only a.mp3 is new on the second scan, and the final "0" means nothing was removed.
		assertEquals("1", ((String[]) ((Object[]) messages.get(messages.size() - 2))[0])[6]);
		assertEquals("0", ((Object[]) messages.lastElement())[0]);
		assertTrue(TrackRegistry.songs.contains(TrackRegistry.findSongByPath(song.getPath())));
	}

	@Test
	public void registryLoadsTheSavedSongs() throws Exception {
		scan();
		clearRegistry();
		TrackRegistry registry = new TrackRegistry();
		registry.mode = "load";
		// run() is called on this thread, so the registry has finished loading when it returns.
		registry.run();
		assertTrue(registry.finished);
		assertEquals(3, TrackRegistry.songs.size());
		Track ogg = TrackRegistry.findSongByPath(new File(tmp.getRoot(), "sub/b.ogg").getPath());
		assertEquals("T\u00eftle|Artist|Album|2001|7|Jazz", fields(ogg));
		assertEquals(1, TrackRegistry.karaokeSongs.size());
		assertTrue(((Track) TrackRegistry.karaokeSongs.get(0)).karaoke);
		// Band/Best tracks 1 and 2 make a complete album; the lone Ogg track does not.
		assertEquals(1, TrackRegistry.albumGroups.size());
		AlbumGroup album = (AlbumGroup) TrackRegistry.albumGroups.get(0);
		assertEquals("Band, Best, 1999", album.toString());
		assertEquals("One", album.firstTrack().title);
		assertEquals(2, album.trackCount);
	}

	@Test
	public void loadSongsDialogShowsEachCountInItsOwnRow() throws Exception {
		FrameLoader loader = new FrameLoader(null, false, false);
		StatsPanel stats = loader.infoPanel;
		// The loader thread reports; the dialog changes on the event thread.
		final Vector threads = new Vector();
		stats.totalValue.addPropertyChangeListener("text", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				threads.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
			}
		});
		// The values are chosen so each shows which array index its row reads: 1 at index 0, 4 at
		// 3, 8 at 8, 9 at 9.
		loader.sendMessage(new String[] { "1", "2", "3", "4", "5", "dir", "6", "7", "8", "9", "10", "11" }, null);
		Player2Test.flushEvents();
		// Exactly one change of the total's text, made on the event thread.
		assertEquals("[true]", threads.toString());
		assertEquals("1", stats.mp3Id3v1Value.getText());
		assertEquals("4", stats.oggVorbisValue.getText());
		assertEquals("8", stats.embeddedImageValue.getText());
		assertEquals("9", stats.totalValue.getText());
		loader.dispose();
	}
}
