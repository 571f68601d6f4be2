/*
 * Plays a karaoke track through the audio player and checks that a visible window titled Karaoke
 * comes up with playback, and that stopping playback ends the karaoke side and hides that window.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KaraokeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aKaraokeTrackShowsItsPicturesUntilStop() throws Exception
	{
		File mp3 = new File(folder.getRoot(), "song.mp3");
		Files.copy(new File("src/test/resources/tone.mp3").toPath(), mp3.toPath());
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "song.cdg"));
		// 300 packets of 24 zero bytes: byte 0 & 0x3F is 0 in each, so none is a graphics command
		// and the picture stays blank.
		out.write(new byte[24 * 300]);
		out.close();
		Track track = new Track();
		track.filePath = mp3.getPath();
		track.karaoke = true;
		AudioPlayer player = AudioPlayer.getInstance();
		assertTrue(player.play(track));
		assertTrue(player.isKaraokeRunning());
		assertTrue(karaokeWindowShown());
		player.stop();
		assertFalse(player.isKaraokeRunning());
		assertFalse(karaokeWindowShown());
	}

	private static boolean karaokeWindowShown()
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].getTitle().equals("Karaoke") && frames[i].isVisible())
				return true;
		return false;
	}
}
