/*
 * Drives the shared audio player through real files: MP3 and Ogg tones play to the end and report
 * their format, bitrate and duration; pause freezes the position; stop ends the decoder threads;
 * unplayable files are refused without disturbing the current track. The helpers poll the player's
 * position, finished flag or the live threads' stacks with fixed steps and a time limit, and fail
 * the test when the limit passes. Each test's @After stop leaves the player idle for the next.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays the 2-second tones through AudioPlayer; the sound goes to stubs/asound.conf's stand-in device.
 */
public class PlaybackTest
{
	private static final String MP3 = "src/test/resources/tone.mp3";
	private static final String OGG = "src/test/resources/tone.ogg";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AudioPlayer player = AudioPlayer.getInstance();

	@After
	public void stopPlayer()
	{
		player.stop();
	}

	@Test
	public void anMp3PlaysToTheEndShowingItsTimeAndFormat() throws Exception
	{
		Track track = track(MP3);
		playToTheEnd(track, 1000);
		assertEquals("MP3", track.format);
		assertEquals("128 kbps", track.bitrateInfo);
		assertEquals(2, track.duration);
		TrackInfoPanel panel = new TrackInfoPanel(false);
		panel.updateTime(track);
		// elapsed was stored by playToTheEnd after at least one second, and the tone is 2 seconds,
		// so it is a single digit after "0:0".
		assertEquals("Time: 0:0" + track.elapsed + " of 0:02", panel.timeLabel.getText());
		assertEquals("Format: MP3 - 128 kbps", panel.formatLabel.getText());
	}

	@Test
	public void anOggPlaysToTheEnd() throws Exception
	{
		Track track = track(OGG);
		playToTheEnd(track, 1000);
		assertEquals("Ogg", track.format);
		assertTrue(track.bitrateInfo, track.bitrateInfo.matches("[1-9][0-9]* kbps"));
		assertEquals(2, track.duration);
	}

	@Test
	public void pauseHoldsThePositionUntilPressedAgain() throws Exception
	{
		String[] files = { MP3, OGG };
		for (int i = 0; i < files.length; i++)
		{
			assertTrue(player.play(track(files[i])));
			waitForPosition(1);
			player.togglePause();
			assertTrue(player.paused);
			// The first sleep lets playback settle after the pause; a second reading 500 ms later
			// must equal the first.
			Thread.sleep(600);
			int held = player.getPosition();
			Thread.sleep(500);
			assertEquals(files[i], held, player.getPosition());
			assertFalse(player.isFinished());
			player.togglePause();
			assertFalse(player.paused);
			// Reaching 100 ms past the held position shows playback went on from where it stopped.
			waitForPosition(held + 100);
		}
	}

	@Test
	public void stopEndsPlayback() throws Exception
	{
		String[] files = { MP3, OGG };
		for (int i = 0; i < files.length; i++)
		{
			assertTrue(player.play(track(files[i])));
			waitForPosition(1);
			assertTrue(decoderRunning());
			player.stop();
			assertTrue(player.isFinished());
			// Left playing, the tone would go on for about a second.
			for (int wait = 0; decoderRunning(); wait += 20)
			{
				if (wait > 400)
					fail(files[i] + " still decoding after stop");
				Thread.sleep(20);
			}
		}
	}

	@Test
	public void aFileThatCannotPlayIsRefused() throws Exception
	{
		Track playing = track(OGG);
		assertTrue(player.play(playing));
		int position = waitForPosition(1);
		// A missing file is refused; the track already playing stays current and keeps advancing.
		assertFalse(player.play(track(new File(folder.getRoot(), "missing.mp3").getPath())));
		assertSame("currentTrack", playing, player.currentTrack);
		assertFalse(player.isFinished());
		waitForPosition(position + 100);

		File notMp3 = folder.newFile("text.mp3");
		FileWriter out = new FileWriter(notMp3);
		out.write("not an MP3 frame in here");
		out.close();
		// A file with the .mp3 suffix but no MP3 frame is refused as well.
		assertFalse(player.play(track(notMp3.getPath())));
	}

	private static Track track(String file)
	{
		Track track = new Track();
		track.filePath = file;
		return track;
	}

	/**
	 * Plays the track to its end; while it plays, the position must rise past seconds and be
	 * stored as its elapsed time.
	 */
	private void playToTheEnd(Track track, int milliseconds) throws Exception
	{
		assertTrue(player.play(track));
		assertFalse(player.isFinished());
		waitForPosition(milliseconds);
		player.storeElapsedTime();
		// elapsed counts whole seconds, so 1000 ms gives at least 1.
		assertTrue(track.elapsed >= milliseconds / 1000);
		// Polls every 50 ms; after about 10 seconds without finishing the test fails.
		for (int wait = 0; !player.isFinished(); wait += 50)
		{
			if (wait > 10000)
				fail("did not finish");
			Thread.sleep(50);
		}
	}

	/**
	 * Polls every 20 ms for up to about 5 seconds; returns a fresh reading, which may already be
	 * past the target.
	 */
	private int waitForPosition(int milliseconds) throws Exception
	{
		for (int wait = 0; player.getPosition() < milliseconds; wait += 20)
		{
			if (wait > 5000)
				fail("position stays at " + player.getPosition() + ", below " + milliseconds);
			Thread.sleep(20);
		}
		return player.getPosition();
	}

	/**
	 * @return true while a thread of an MP3 or Ogg player is alive
	 */
	private static boolean decoderRunning()
	{
		// Each thread's stack is searched, so a decoder counts as running wherever it sits in the
		// call chain.
		Iterator threads = Thread.getAllStackTraces().values().iterator();
		while (threads.hasNext())
		{
			StackTraceElement[] frames = (StackTraceElement[]) threads.next();
			for (int i = 0; i < frames.length; i++)
			{
				String name = frames[i].getClassName();
				if (name.startsWith("javazoom.jl.player.Player") || name.equals(OggPlayer.class.getName()))
					return true;
			}
		}
		return false;
	}
}
