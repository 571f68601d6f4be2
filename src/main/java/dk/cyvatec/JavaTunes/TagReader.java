package dk.cyvatec.JavaTunes;

import java.io.File;

/**
 * Reads the tags of an MP3 (ID3v2.3, ID3v2.4, else ID3v1) or Ogg Vorbis file into a new Track and
 * counts the kinds of tag met. One reader, and its buffer, serves a whole scan.
 */
final class TagReader {
	public int id3 = 0;

	public int id3v23 = 0;

	public int id3v24 = 0;

	public int ogg = 0;

	public int noTag = 0;

	public int embededCover = 0;

	private FileBuffer fileBuffer = new FileBuffer();

	/**
	 * The buffer is reused, so bytes past bufferFill are left over from an earlier file.
	 */
	private byte[] buffer = fileBuffer.buffer;

	/**
	 * Indexed by the ID3v2 text encoding byte, 0 to 3.
	 */
	private static final String[] ENCODINGS = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };

	/**
	 * The ID3v1 genres with the Winamp additions; also used for "(17)" in an ID3v2 TCON frame.
	 */
	private static final String[] GENRES = { "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
			"Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae",
			"Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack",
			"Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical",
			"Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass",
			"Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
			"Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock",
			"Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American",
			"Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal",
			"Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock", "Folk",
			"Folk-Rock", "National Folk", "Swing", "Fast Fusion", "Bebob", "Latin", "Revival", "Celtic",
			"Bluegrass", "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock",
			"Slow Rock", "Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech", "Chanson",
			"Opera", "Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire",
			"Slow Jam", "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul",
			"Freestyle", "Duet", "Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall" };

	/**
	 * Returns null for files other than .mp3 and .ogg and for files that cannot be read. A file
	 * without a tag gets its file name, less the extension, as title.
	 */
	public Track read(File file) {
		String name = file.getName();
		boolean mp3 = name.toLowerCase().endsWith(".mp3");
		// The extension is matched in any case.
		if (!mp3 && !name.toLowerCase().endsWith(".ogg")) return null;

		Track track = new Track();
		track.filePath = file.getPath();
		try {
			fileBuffer.setFile(file);
			// bufferFill stays 0 when the file cannot be opened or is empty.
			if (fileBuffer.bufferFill <= 0) return null;
			// ID3v1 is read only when there is no usable ID3v2 tag.
			boolean tagged = mp3 ? readId3v2(track) || readId3v1(track) : readVorbis(track);
			if (!tagged) {
				// Both extensions are four characters long, so "song.mp3" gives "song".
				track.title = name.substring(0, name.length() - 4);
				noTag++;
			}
		} catch (Exception e) {
			// A broken tag, e.g. an unknown text encoding.
			return null;
		} finally {
			fileBuffer.close();
		}
		return track;
	}

	private boolean readId3v2(Track track) throws Exception {
		int version = buffer[3];
		if (fileBuffer.bufferFill < 10 || !at(0, "ID3") || (version != 3 && version != 4)) return false;
		// The tag size in the header leaves out the 10 header bytes.
		int end = 10 + synchsafe(6);
		int pos = 10;
		// Flag bit 0x40 marks an extended header, which is skipped.
		if ((buffer[5] & 0x40) != 0) {
			// An extended header; its size leaves itself out in v2.3 only.
			pos += version == 3 ? 4 + bigEndian(10) : synchsafe(10);
		}
		// A tag bigger than the buffer is read as far as the buffer goes.
		fileBuffer.loadBuffer(end);
		if (end > fileBuffer.bufferFill) end = fileBuffer.bufferFill;

		boolean cover = false;
		// Frames: 4-byte id, 4-byte size, 2 flag bytes; a zero byte starts the padding.
		while (pos + 10 <= end && buffer[pos] != 0) {
			String id = new String(buffer, pos, 4, "ISO-8859-1");
			// v2.3 frame sizes are plain 32-bit big-endian, while v2.4 sizes are synchsafe.
			int size = version == 3 ? bigEndian(pos + 4) : synchsafe(pos + 4);
			pos += 10;
			// Noted before the size check, so a cut-off APIC frame still counts as a cover.
			if (id.equals("APIC")) cover = true;
			// A negative size (top bit set in v2.3) or a frame past the tag end stops the loop;
			// frames already read are kept.
			if (size < 0 || pos + size > end) break;
			if (size > 0) {
				if (id.equals("TIT2")) track.title = text(pos, size);
				else if (id.equals("TPE1")) track.artist = text(pos, size);
				else if (id.equals("TALB")) track.album = text(pos, size);
				else if (id.equals("TYER") || id.equals("TDRC")) track.year = year(text(pos, size));
				else if (id.equals("TRCK")) track.track = trackNumber(text(pos, size));
				else if (id.equals("TCON")) track.genre = genre(text(pos, size));
			}
			pos += size;
		}

		// Counted even when the tag held no frames.
		if (version == 3) id3v23++;
		else id3v24++;
		if (cover) {
			track.hasEmbeddedImage = true;
			embededCover++;
		}
		return true;
	}

	private boolean readId3v1(Track track) throws Exception {
		// The tag is the last 128 bytes; in a shorter file loadEnd would leave old bytes.
		if (fileBuffer.fileLength < 128) return false;
		// Afterwards the last 128 bytes sit at the start of the buffer, so the offsets below count
		// from the tag.
		fileBuffer.loadEnd();
		if (!at(0, "TAG")) return false;
		track.title = string(3, 30, "ISO-8859-1").trim();
		track.artist = string(33, 30, "ISO-8859-1").trim();
		track.album = string(63, 30, "ISO-8859-1").trim();
		track.year = string(93, 4, "ISO-8859-1").trim();
		// ID3v1.1: a zero in the next to last comment byte makes the last one the track number.
		if (buffer[125] == 0 && buffer[126] != 0) track.track = String.valueOf(buffer[126] & 0xff);
		int genre = buffer[127] & 0xff;
		// Numbers past the table, such as 255, leave the genre unset.
		if (genre < GENRES.length) track.genre = GENRES[genre];
		id3++;
		return true;
	}

	private boolean readVorbis(Track track) throws Exception {
		// The comment header, packet type 3 and "vorbis", starts on the second page, well within
		// the first 1024 bytes that setFile reads.
		int pos = 0;
		// The match is 7 bytes: the type byte 3 and "vorbis".
		while (!at(pos, "\003vorbis")) {
			if (++pos + 7 > fileBuffer.bufferFill) return false;
		}
		// The vendor string, the number of comments, then the comments, each after its 32-bit
		// little-endian length. A length past the end of the file reads as -1 and ends the loop.
		pos += 11 + littleEndian(pos + 7);
		// pos is now at the comment count. For example, a header at 58 with a 3-byte vendor gives
		// 58 + 7 + 4 + 3 = 72.
		int count = littleEndian(pos);
		pos += 4;
		for (; count > 0; count--) {
			int length = littleEndian(pos);
			// Also stops when the comment would run past the buffer. Comments read so far are
			// kept.
			if (length < 0 || !load(pos + 4 + length)) break;
			String comment = new String(buffer, pos + 4, length, "UTF-8");
			pos += 4 + length;
			// "FIELD=value", the field name in any case.
			int i = comment.indexOf('=');
			String field = comment.substring(0, i + 1);
			String value = comment.substring(i + 1);
			if (field.equalsIgnoreCase("TITLE=")) track.title = value;
			else if (field.equalsIgnoreCase("ARTIST=")) track.artist = value;
			else if (field.equalsIgnoreCase("ALBUM=")) track.album = value;
			else if (field.equalsIgnoreCase("DATE=")) track.year = year(value);
			else if (field.equalsIgnoreCase("TRACKNUMBER=")) track.track = trackNumber(value);
			else if (field.equalsIgnoreCase("GENRE=")) track.genre = value;
		}
		ogg++;
		return true;
	}

	/**
	 * Reads the start of the file up to end; false when the file, or the buffer, is shorter.
	 */
	private boolean load(int end) {
		fileBuffer.loadBuffer(end);
		return end <= fileBuffer.bufferFill;
	}

	private boolean at(int pos, String text) {
		if (pos + text.length() > fileBuffer.bufferFill) return false;
		for (int i = 0; i < text.length(); i++) {
			if (buffer[pos + i] != text.charAt(i)) return false;
		}
		return true;
	}

	/**
	 * An ID3v2 text frame: an encoding byte, then the text.
	 */
	private String text(int pos, int size) throws Exception {
		// An encoding byte outside 0 to 3 throws, and read then returns null for the file.
		return string(pos + 1, size - 1, ENCODINGS[buffer[pos]]);
	}

	/**
	 * The text up to the first NUL; a v2.4 frame may hold more values split by NULs, the first is
	 * kept.
	 */
	private String string(int pos, int length, String encoding) throws Exception {
		// The NUL is searched in the decoded text, so a two-byte UTF-16 NUL is found as one char.
		String text = new String(buffer, pos, length, encoding);
		int i = text.indexOf(0);
		if (i >= 0) text = text.substring(0, i);
		return text;
	}

	/**
	 * "(17)", "(17)Rock" and, in v2.4, "17" give "Rock"; other text is kept as it is.
	 */
	private static String genre(String text) {
		String number = text;
		// "(17)Rock" gives "17". Text that is not a number in range, e.g. "Rock" or "200", is
		// returned unchanged.
		if (text.startsWith("(") && text.indexOf(')') > 0) number = text.substring(1, text.indexOf(')'));
		try {
			int i = Integer.parseInt(number);
			if (i >= 0 && i < GENRES.length) return GENRES[i];
		} catch (NumberFormatException e) {
		}
		return text;
	}

	/**
	 * "2004-05-06" gives "2004".
	 */
	private static String year(String text) {
		if (text.length() > 4) return text.substring(0, 4);
		return text;
	}

	/**
	 * "3/12" gives "3".
	 */
	private static String trackNumber(String text) {
		int i = text.indexOf('/');
		if (i >= 0) return text.substring(0, i);
		return text;
	}

	/**
	 * Four 7-bit bytes with the high bits ignored: 00 00 02 01 gives 2 * 128 + 1 = 257.
	 */
	private int synchsafe(int pos) {
		return (buffer[pos] & 0x7f) << 21 | (buffer[pos + 1] & 0x7f) << 14 | (buffer[pos + 2] & 0x7f) << 7
				| (buffer[pos + 3] & 0x7f);
	}

	private int bigEndian(int pos) {
		return (buffer[pos] & 0xff) << 24 | (buffer[pos + 1] & 0xff) << 16 | (buffer[pos + 2] & 0xff) << 8
				| (buffer[pos + 3] & 0xff);
	}

	/**
	 * -1 when the file ends before the four bytes.
	 */
	private int littleEndian(int pos) {
		// For example, bytes 10 00 00 00 give 16.
		if (!load(pos + 4)) return -1;
		return (buffer[pos] & 0xff) | (buffer[pos + 1] & 0xff) << 8 | (buffer[pos + 2] & 0xff) << 16
				| (buffer[pos + 3] & 0xff) << 24;
	}
}
