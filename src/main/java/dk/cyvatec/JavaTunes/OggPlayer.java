package dk.cyvatec.JavaTunes;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 *	Plays an Ogg Vorbis file or http stream in its own thread, decoding with JOrbis to a Java
 *	Sound line. A chained stream (as internet radio sends) is played link after link.
 */
final class OggPlayer extends Thread
{
	/**
	 * Clearing running ends every decoding loop. While paused is set, the loop waits in 50 ms
	 * steps.
	 */
	public volatile boolean running = true;
	public volatile boolean paused = false;
	/** True once the playing thread has ended: at the end of the stream, or after stop_sound(). */
	public volatile boolean finished = false;

	private final String file;
	private volatile double volume = 1;
	private InputStream input;
	private SyncState sync = new SyncState();
	private volatile SourceDataLine line;
	private AudioFormat format;

	OggPlayer(String file)
	{
		this.file = file;
	}

	void setVolume(double volume)
	{
		this.volume = volume;
	}

	public void run()
	{
		try
		{
			if (file.toLowerCase().startsWith("http://"))
				input = new URL(file).openStream();
			else
				input = new FileInputStream(file);
			sync.init();
			Page page = new Page();
			// Each turn plays one link of the chain; the first page of a link starts its stream.
			while (running && readPage(page))
				playLink(page);
			// Draining only happens after a normal end, so the last buffered sound is heard. After
			// stop_sound the line is already closed.
			if (running && line != null)
				line.drain();
		}
		catch (Exception ex)
		{
			DebugLog.log("Ogg playback stopped : " + ex);
		}
		// Reached on every path, errors included, so the sound device is always freed.
		stop_sound();
		try
		{
			input.close();
		}
		catch (Exception ex)
		{
		}
		// Set last, so a caller that sees finished knows the line and the input are already
		// released.
		finished = true;
	}

	/**
	 *	Decodes one logical stream, from its first page to its last.
	 */
	private void playLink(Page page) throws Exception
	{
		StreamState stream = new StreamState();
		Packet packet = new Packet();
		Info info = new Info();
		Comment comment = new Comment();
		stream.init(page.serialno());
		info.init();
		comment.init();
		stream.pagein(page);
		// An eos flag on the first page means the link ends with that page.
		boolean lastPage = page.eos() != 0;
		int headers = 0;
		// The three header packets (identification, comment, codebooks) come first.
		while (headers < 3)
		{
			// 0 means no complete packet yet, so another page is needed. -1, a gap in the data, is
			// passed over.
			int result = stream.packetout(packet);
			if (result == 0)
			{
				if (!readPage(page))
					throw new IOException("Ogg stream ends in its headers");
				stream.pagein(page);
			}
			else if (result == 1)
			{
				if (info.synthesis_headerin(comment, packet) < 0)
					throw new IOException("Not a Vorbis stream");
				headers++;
			}
		}
		openLine(info);

		DspState dsp = new DspState();
		dsp.synthesis_init(info);
		Block block = new Block(dsp);
		float[][][] pcm = new float[1][][];
		// Per channel, the offset in pcm of the first unread sample, filled in by
		// synthesis_pcmout.
		int[] index = new int[info.channels];
		// Room for 4096 samples of 2 bytes per channel, e.g. 16384 bytes for stereo. That is why
		// samples is capped at 4096 below.
		byte[] bytes = new byte[4096 * 2 * info.channels];
		while (running)
		{
			while (paused && running)
				Thread.sleep(50);
			int result = stream.packetout(packet);
			if (result == 0)
			{
				// Pages after the eos page belong to the next link, so they are left for the loop
				// in run.
				if (lastPage || !readPage(page))
					break;
				stream.pagein(page);
				lastPage = page.eos() != 0;
			}
			else if (result == 1)
			{
				// A packet that does not decode adds nothing and is skipped.
				if (block.synthesis(packet) == 0)
					dsp.synthesis_blockin(block);
				int samples;
				while (running && (samples = dsp.synthesis_pcmout(pcm, index)) > 0)
				{
					if (samples > 4096)
						samples = 4096;
					write(pcm[0], index, samples, info.channels, bytes);
					dsp.synthesis_read(samples);
				}
			}
		}
		stream.clear();
		block.clear();
		dsp.clear();
		info.clear();
	}

	/**
	 *	Reads the next page, feeding the sync layer from the input as needed.
	 *	@return false at the end of the input
	 */
	private boolean readPage(Page page) throws IOException
	{
		while (true)
		{
			int result = sync.pageout(page);
			if (result == 1)
				return true;
			if (result == 0)
			{
				int offset = sync.buffer(4096);
				int count = input.read(sync.data, offset, 4096);
				if (count <= 0)
					return false;
				sync.wrote(count);
			}
		}
	}

	/**
	 *	Opens the line for the link's rate and channels, unless it is open for them already.
	 */
	private synchronized void openLine(Info info) throws Exception
	{
		// 16-bit, signed, little-endian, matching the bytes that write produces.
		AudioFormat wanted = new AudioFormat(info.rate, 16, info.channels, true, false);
		// Links with the same rate and channels reuse the open line, so a chained stream does not
		// reopen the device.
		if (line != null && wanted.matches(format))
			return;
		if (line != null)
		{
			line.drain();
			line.close();
		}
		format = wanted;
		line = AudioSystem.getSourceDataLine(format);
		line.open(format);
		line.start();
	}

	/**
	 *	Writes the samples as 16-bit little-endian, channels interleaved, scaled by the volume.
	 *	Writing waits while the line's buffer is full, so decoding keeps pace with the sound.
	 */
	private synchronized void write(float[][] pcm, int[] index, int samples, int channels, byte[] bytes)
	{
		// At volume 1 a sample of 1.0 gives 32767. Louder samples, or a volume above 1, are
		// clipped below.
		double scale = volume * 32767;
		for (int c = 0; c < channels; c++)
		{
			float[] channel = pcm[c];
			int at = c * 2;
			for (int i = 0; i < samples; i++)
			{
				int value = (int) (channel[index[c] + i] * scale);
				if (value > 32767)
					value = 32767;
				if (value < -32768)
					value = -32768;
				// Low byte first, for the little-endian format.
				bytes[at] = (byte) value;
				bytes[at + 1] = (byte) (value >> 8);
				at += channels * 2;
			}
		}
		// write and stop_sound share the lock, so the line is never written after stop_sound has
		// closed it.
		if (running)
			line.write(bytes, 0, samples * channels * 2);
	}

	/**
	 *	@return milliseconds played
	 */
	int getPosition()
	{
		SourceDataLine current = line;
		if (current == null)
			return 0;
		// Counts from when the line was opened. While links share one line, it runs on across
		// them.
		return (int) (current.getMicrosecondPosition() / 1000);
	}

	/**
	 *	Stops playback and frees the sound device.
	 */
	synchronized void stop_sound()
	{
		running = false;
		if (line != null)
			line.close();
	}
}
