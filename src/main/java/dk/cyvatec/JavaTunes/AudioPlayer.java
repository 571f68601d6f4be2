/*
 * Single shared playback engine that plays one Track at a time, routing paths ending in "ogg" to
 * an OggPlayer and everything else to the MP3 Player. play stops whatever is running, reads
 * duration, format and bitrate into the Track, starts the chosen player at the stored volume, and
 * then starts a CDG karaoke player if a matching file exists. The flags playing, paused and ogg
 * are shared by every method: isFinished polls the active player and clears playing when it
 * completes, and the position, pause and volume calls act only on the player the ogg flag selects.
 * Only play is synchronized.
 */
package dk.cyvatec.JavaTunes;

import com.jcraft.jorbis.VorbisFile;

import java.io.File;

import javazoom.jl.player.Player;

import plugins.karaoke.cdg.CdgPlayer;

/**
 *	This is the audio engine, it used to play audio files.
 */
final class AudioPlayer implements PlayerHook
{
	private Player mp3Player;
	private OggPlayer oggPlayer;
	public String currentFile;
	public Track currentTrack;
	public boolean playing = false;
	public boolean paused = false;
	private double volume = 1;
	private CdgPlayer karaokePlayer;
	boolean ogg = false;

	/**
	 * Created eagerly; the constructor is protected, so callers use getInstance.
	 */
	private static final AudioPlayer instance = new AudioPlayer();

	public static AudioPlayer getInstance()
	{
		return instance;
	}

	protected AudioPlayer()
	{
	}

	/**
	 * Returns false for a missing local file or an MP3 whose header cannot be read; in the latter
	 * case the previous track has already been stopped.
	 */
	public synchronized boolean play(Track track)
	{
		// A local file that does not exist is rejected before the current playback or its track
		// is touched, so the old track keeps playing.
		if (!track.isUrl() && !fileExists(track.filePath))
			return false;
		stopKaraoke();
		DebugLog.log("playFile : " + track.filePath);
		currentTrack = track;
		// URL tracks are opened through their encoded path, local tracks through the plain file
		// path.
		if (track.isUrl() == false)
			currentFile = track.filePath;
		else
			currentFile = track.getEncodedPath();

		stop();
		playing = true;
		// Matches the extension case-insensitively and without a dot, so "Song.OGG" is played as
		// Ogg.
		ogg = currentFile.toLowerCase().endsWith("ogg");
		if (ogg)
		{
			initOgg();
			startOgg();
		}
		else
		{
			if (!initMp3())
			{
				playing = false;
				return false;
			}
			startMp3();
		}
		startKaraoke(track);
		return true;
	}

	public boolean isKaraokeRunning()
	{
		if (karaokePlayer != null)
		{
			return true;
		}
		else
			return false;
	}

	private void stopKaraoke()
	{
		if (karaokePlayer != null)
			karaokePlayer.stop();
		karaokePlayer = null;
	}

	private void startKaraoke(Track track)
	{
		try
		{
			if (!track.karaoke) return;
			String cdgFile;
			// The last four characters are replaced, so "song.mp3" looks for "song.cdg"; a missing
			// file silently skips karaoke.
			if (fileExists(cdgFile = currentFile.substring(0, currentFile.length() - 4) + ".cdg"))
			{
				karaokePlayer = CdgPlayer.getInstance();
				karaokePlayer.fileName = cdgFile;
				karaokePlayer.hook = this;
				karaokePlayer.start();
			}
		}
		catch (Exception ex)
		{
			DebugLog.log("Cannot Start Karaoke : " + ex);
		}
	}

	/**
	 * Has a side effect: once the active player reports completion, playing is cleared and stays
	 * false until the next play.
	 */
	public boolean isFinished()
	{
		if (playing && ogg)
		{
			if (oggPlayer != null)
			{
				if (oggPlayer.finished)
					playing = false;
			}
		}
		if (playing && !ogg)
		{
			if (mp3Player != null)
			{
				if (mp3Player.complete)
					playing = false;
			}
		}

		if (!playing)
			return true;
		else
			return false;
	}

	/**
	 * Keeps the track's last stored time when the reading is 0, which is the result whenever
	 * nothing is playing.
	 */
	public void storeElapsedTime()
	{
		int seconds = -1;
		if ((seconds = readElapsedSeconds()) > 0)
			currentTrack.elapsed = seconds;
	}

	/**
	 * Positions are in milliseconds; an Ogg position is returned even when playing is false.
	 */
	public int getPosition()
	{
		if (playing) if (!ogg) if (mp3Player != null)return mp3Player.getPosition();
		if (ogg) if (oggPlayer != null) return oggPlayer.getPosition();

		return 0;
	}

	/**
	 * Besides returning whole seconds, refreshes the VBR bitrate text with the current rate on
	 * each call.
	 */
	private int readElapsedSeconds()
	{
		if (playing == true && !ogg)
		{
			if (mp3Player != null)
				if (mp3Player.vbr)
					currentTrack.bitrateInfo = "VBR: " + mp3Player.bitrate + " kbps (" + mp3Player.bitrateNow + " kbps)";
		}

		if (playing == true)
		{
			if (ogg == false)
			{
				if (mp3Player != null)
					return mp3Player.getPosition() / 1000;
			}
			else
			{
				if (oggPlayer != null)
					return oggPlayer.getPosition() / 1000;
			}
		}

		return 0;
	}

	/**
	 * The Ogg player is discarded, while the MP3 player is only closed and its reference kept.
	 */
	public void stop()
	{
		stopKaraoke();
		if (oggPlayer != null)
		{
			oggPlayer.running = false;
			oggPlayer.stop_sound();
			oggPlayer = null;
		}
		if (mp3Player != null)
			mp3Player.close();
		playing = false;
		paused = false;
		DebugLog.log("Song stoped");
	}

	/**
	 *	Read the information about the ogg file
	 */
	private boolean initOgg()
	{
		try
		{
			currentTrack.bitrateInfo = "";
			currentTrack.format = "Ogg";
			if (currentTrack.isUrl())
			{
				return true;
			}
			// URL streams return early above, so only local Ogg files get a duration and bitrate.
			VorbisFile vf = new VorbisFile(currentFile);
			currentTrack.duration = (int) vf.time_total(-1);
			currentTrack.bitrateInfo = ((int) (vf.bitrate(-1) / 1000)) + " kbps";
			return true;
		}
		catch (Exception ex)
		{
			DebugLog.log("Error in initializeOgg : " + ex);
			return false;
		}
	}

	/**
	 *	read the information about the MP3 file
	 */
	private boolean initMp3()
	{
		try
		{
			String bitRate = "";
			currentTrack.format = "MP3";
			// Constructing the player reads the file, and the duration and bitrate are then taken
			// from its fields.
			mp3Player = new Player(currentFile);
			currentTrack.duration = mp3Player.playLength;
			if (mp3Player.vbr)
				bitRate += "VBR: ";
			bitRate += mp3Player.bitrate + " kbps";
			currentTrack.bitrateInfo = bitRate;
			return true;
		}
		catch (Exception ex)
		{
			DebugLog.log("Error in initializeMP3 : " + ex);
			return false;
		}
	}

	/**
	 *	start playing the oggtrack
	 */
	private void startOgg()
	{
		oggPlayer = new OggPlayer(currentFile);
		oggPlayer.setVolume(volume);
		oggPlayer.start();
	}

	/**
	 *	start playing the MP3Track
	 */
	private void startMp3()
	{
		mp3Player.setVolume(volume);
		mp3Player.start();
	}

	/**
	 * The engine flag and the player flag flip together so they stay in step; with no player
	 * nothing changes.
	 */
	public void togglePause()
	{
		if (!ogg)
		{
			if (mp3Player != null)
			{
				paused = !paused;
				mp3Player.paused = !mp3Player.paused;
			}
		}
		if (ogg)
		{
			if (oggPlayer != null)
			{
				paused = !paused;
				oggPlayer.paused = !oggPlayer.paused;
			}
		}
	}

	private static boolean fileExists(String fileName)
	{
		File file = new File(fileName);
		if (file.exists()) return true;
		else return false;
	}

	public int getVolumePercent()
	{
		// Truncates, so a volume of 0.755 reports 75.
		return (int) (volume * 100);
	}

	public void setVolumePercent(int volumePercent)
	{
		// A value of 75 becomes 0.75; it is stored even when idle, so the next start uses it.
		volume = volumePercent / 100d;
		if (playing && ogg)
		{
			if (oggPlayer != null)
				oggPlayer.setVolume(volume);
		}

		if (playing && !ogg)
		{
			if (mp3Player != null)
				mp3Player.setVolume(volume);
		}

	}
}
