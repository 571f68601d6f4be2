/*
 * Replacement for outside code that is not served: the MP3 player AudioPlayer was written for.
 * The served JLayer (javazoom:jlayer:1.0.1) has a javazoom.jl.player.Player with other members;
 * this class has the members AudioPlayer uses and shadows it, as stubs/ comes before the jar on
 * the class path. Decoding and sound output are JLayer's.
 */
package javazoom.jl.player;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 *	Plays one MP3 file in its own thread.
 */
public class Player
{
	/** Length in seconds. */
	public int playLength;
	public boolean vbr;
	/** Bit rate in kbps: the average one for a VBR file. */
	public int bitrate;
	/** Bit rate in kbps of the frame being played. */
	public volatile int bitrateNow;
	/** True once the playing thread has ended: at the end of the stream, or after close(). */
	public volatile boolean complete = false;
	/** Playback waits while this is true. */
	public volatile boolean paused = false;

	private volatile double volume = 1;
	private volatile boolean closed = false;
	private final Bitstream bitstream;
	/** The next frame to play, already read. */
	private Header header;
	private volatile AudioDevice audio;

	/**
	 *	Reads the first frame for the length and bit rate; throws when the file cannot be read or
	 *	holds no MP3 frame.
	 */
	public Player(String file) throws FileNotFoundException, JavaLayerException
	{
		bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(file)));
		header = bitstream.readFrame();
		if (header == null)
		{
			bitstream.close();
			throw new JavaLayerException("No MP3 frame in " + file);
		}
		vbr = header.vbr();
		bitrate = header.bitrate() / 1000;
		bitrateNow = header.bitrate_instant() / 1000;
		// For a VBR file the frame count comes from its VBR header, otherwise from the size of
		// the audio after any ID3v2 tag.
		int audioBytes = (int) new File(file).length() - bitstream.header_pos();
		playLength = (int) (header.total_ms(audioBytes) / 1000);
	}

	/**
	 * JLayer's own Player has no volume control; here each decoded frame's samples are scaled by
	 * this before writing.
	 */
	public void setVolume(double volume)
	{
		this.volume = volume;
	}

	/**
	 * Unlike JLayer's play(), which blocks its caller until the end, this returns at once and
	 * plays on a new thread.
	 */
	public void start()
	{
		new Thread()
		{
			public void run()
			{
				play();
			}
		}.start();
	}

	private void play()
	{
		try
		{
			Decoder decoder = new Decoder();
			synchronized (this)
			{
				if (!closed)
				{
					audio = FactoryRegistry.systemRegistry().createAudioDevice();
					audio.open(decoder);
				}
			}
			while (header != null && !closed)
			{
				while (paused && !closed)
					Thread.sleep(50);
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitrateNow = header.bitrate_instant() / 1000;
				short[] samples = output.getBuffer();
				int length = output.getBufferLength();
				double scale = volume;
				for (int i = 0; i < length; i++)
					samples[i] = (short) (samples[i] * scale);
				// Writing waits while the device's buffer is full, so this keeps pace with the
				// sound. close() takes the same lock, so the device is never closed mid-write.
				synchronized (this)
				{
					if (!closed)
						audio.write(samples, 0, length);
				}
				bitstream.closeFrame();
				header = bitstream.readFrame();
			}
			if (!closed)
				audio.flush();
		}
		catch (Exception ex)
		{
			System.out.println("MP3 playback stopped : " + ex);
		}
		close();
		try
		{
			bitstream.close();
		}
		catch (JavaLayerException ex)
		{
		}
		complete = true;
	}

	/**
	 *	@return milliseconds played
	 */
	public int getPosition()
	{
		AudioDevice device = audio;
		if (device == null)
			return 0;
		return device.getPosition();
	}

	/**
	 *	Stops playback and frees the sound device.
	 */
	public synchronized void close()
	{
		closed = true;
		if (audio != null)
			audio.close();
	}
}
