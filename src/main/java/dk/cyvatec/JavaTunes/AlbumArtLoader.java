/*
 * Loads cover art on a low-priority background thread and hands the result to a CoverPanel through
 * setCover, passing null when nothing can be shown. The caller must set path before starting the
 * thread; run chooses by extension between reading an embedded APIC frame from an MP3 and reading
 * a whole image file. Both readers build the picture with the AWT Toolkit and wait on a
 * MediaTracker tied to the panel's owner before handing it over. The loaded picture is kept in a
 * static field shared by every loader.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 *	This class is used to load the album art in a seperate Thread
 */
final class AlbumArtLoader extends Thread
{
	/**
	 * Must be set before start; run lowercases it, so a null path ends the thread with an
	 * exception.
	 */
	public String path;
	CoverPanel artView;
	/**
	 * Static, so it holds whichever picture any loader produced last.
	 */
	static Image image = null;

	public AlbumArtLoader(CoverPanel artView)
	{
		this.artView = artView;
		this.setPriority(Thread.MIN_PRIORITY);
	}

	public final void run()
	{
		if (path.toLowerCase().endsWith(".mp3"))
		{
			readMp3Art(path);
		}
		else
		{
			loadImageFile(path);
		}
	}

	/**
	 * read art-file directly from an mp3 album
	 */
	private void readMp3Art(String path)
	{
		// Stays -1 when no image MIME string is found, which makes the frame check below fail.
		int imageIndex = -1;
		byte data[] = new byte[2048];
		FileInputStream fis = null;
		try
		{
			File file = new File(path);
			fis = new FileInputStream(file);
			// Only the first 2048 bytes are searched, so the APIC tag and the MIME string must
			// both lie within them.
			int amount = fis.read(data, 0, data.length);
			String string = new String(data, 0, amount);
			int apicIndex = string.indexOf("APIC");
			// The MIME types are tried in the order jpg, jpeg, png, gif, and the first match wins.
			if ((imageIndex = string.indexOf("image/jpg")) == -1)
			{
				imageIndex = string.indexOf("image/jpeg");
			}
			if (imageIndex == -1)
			{
				imageIndex = string.indexOf("image/png");
			}
			if (imageIndex == -1)
			{
				imageIndex = string.indexOf("image/gif");
			}
			if (imageIndex > -1)
			{
				// Skips past the MIME string's terminating zero plus 2 more bytes to where the image
				// data is assumed to start.
				imageIndex = string.indexOf('\0', imageIndex) + 3;
			}
			// The 4 bytes after "APIC" are read as a big-endian frame size. If apicIndex is -1
			// this reads bytes 3..6, but the condition below rejects that result.
			long frameSize = readBigEndian(data, apicIndex + 4, 4);
			if (apicIndex > -1 && imageIndex > -1 && frameSize > 512 && frameSize < 1048576)
			{
				// The stream has already moved past the first block, so it is reopened to skip
				// from byte 0 to the image start.
				fis.close();
				fis = new FileInputStream(file);
				// Reads frameSize bytes, which can run past the image itself; the size must be
				// between 512 and 1048576 bytes, exclusive.
				data = new byte[(int) frameSize];
				fis.skip(imageIndex);
				fis.read(data, 0, data.length);
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				image = toolkit.createImage(data);
				MediaTracker tracker = new MediaTracker(artView.owner);
				tracker.addImage(image, 0);
				int count = 0;
				// checkAll(true) starts the load; polling every 10 ms stops after 101 tries, about
				// one second, and the image is handed over even if unfinished.
				while (!tracker.checkAll(true))
				{
					System.out.print(".");
					Thread.sleep(10);
					count++;
					if (count > 100) break;
				}
				artView.setCover(image);
			}
			else
			{
				artView.setCover(null);
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex);
			artView.setCover(null);
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Joins length bytes, most significant first; for example bytes 00 00 10 00 give 0x10 shifted
	 * by 8, which is 4096.
	 */
	private static long readBigEndian(byte data[], int offset, int length)
	{
		long value = 0;
		for (int k = offset; k < offset + length; k++)
		{
			value += ((data[k] & 0x000000FF) << (((length - k + offset - 1) * 8)));
		}
		return value;
	}

	private void loadImageFile(String path)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		byte[] buf = new byte[16000];
		InputStream is = null;
		try
		{
			is = new FileInputStream(path);
			// Buffers the whole file in 16000-byte chunks, pausing 5 ms after each.
			while  ((i = is.read(buf)) > 0)
			{
				out.write(buf, 0, i);
				Thread.sleep(5);
			}
			byte[] imgBytes = out.toByteArray();
		   Toolkit toolkit = Toolkit.getDefaultToolkit();
			image = toolkit.createImage(imgBytes);	
			MediaTracker tracker = new MediaTracker(artView.owner);
			tracker.addImage(image, 0);
			// Unlike the MP3 path, this wait has no limit.
			while (!tracker.checkAll(true))
			{
				System.out.print(".");
				Thread.sleep(10);
			}
			Thread.sleep(150);
			artView.setCover(image);
		}
		catch (Exception ex)
		{
			DebugLog.log("EX: " + ex);
			artView.setCover(null);
		}
		finally
		{
			try
			{
				if (is != null) is.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

}
