package plugins.karaoke.cdg;

import dk.cyvatec.JavaTunes.PlayerHook;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *	The karaoke plug-in: shows the CD+G graphics that belong to a song in their own window,
 *	kept in step with the playing track through the PlayerHook.
 *
 *	A CD+G file is a row of 24-byte packets, 300 a second. A packet is a graphics command when
 *	(byte 0 & 0x3F) is 9; byte 1 is the instruction and bytes 4 to 19 its data (6 bits each).
 *	The picture is 300x216 pixels, 50x18 tiles of 6x12 pixels, drawn from 16 colours.
 */
public class CdgPlayer implements Runnable
{
	/**
	 * The picture is 50 tiles of 6 pixels across and 18 tiles of 12 pixels down; the tile and
	 * border code relies on these multiples.
	 */
	static final int WIDTH = 300;
	static final int HEIGHT = 216;

	public String fileName;
	public PlayerHook hook;
	/** The picture as shown, made from the colour indexes and the palette after each update. */
	BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
	private int[] pixels = new int[WIDTH * HEIGHT];
	private int[] palette = new int[16];
	private int transparent;
	private int hOffset, vOffset;
	private byte[] data;
	private int packet;
	/**
	 * Volatile because stop() runs on another thread, and the drawing loop must see the change on
	 * its next pass.
	 */
	private volatile boolean running;
	private JFrame frame;
	private JPanel panel;

	/**
	 *	Each song gets a fresh player, so a start after a stop begins from a blank picture.
	 */
	public static CdgPlayer getInstance()
	{
		return new CdgPlayer();
	}

	/**
	 *	Reads the file, opens the window and starts the thread that follows the hook.
	 */
	public void start() throws IOException
	{
		load();
		panel = new JPanel()
		{
			protected void paintComponent(Graphics g)
			{
				// The image is stretched to the panel's size, which starts at twice the picture
				// (600x432).
				g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
			}
		};
		panel.setPreferredSize(new Dimension(WIDTH * 2, HEIGHT * 2));
		frame = new JFrame("Karaoke");
		frame.getContentPane().add(panel);
		frame.pack();
		frame.setVisible(true);
		running = true;
		new Thread(this, "Karaoke").start();
	}

	public void stop()
	{
		running = false;
		if (frame != null)
			frame.dispose();
	}

	public void run()
	{
		// The loop ends on stop() or once every packet has been decoded.
		while (running && update())
		{
			panel.repaint();
			try
			{
				Thread.sleep(30);
			}
			catch (InterruptedException ex)
			{
			}
		}
		// One last repaint so the final state of the picture is shown after the loop ends.
		panel.repaint();
	}

	/**
	 *	Reads the whole file into memory.
	 */
	void load() throws IOException
	{
		RandomAccessFile file = new RandomAccessFile(fileName, "r");
		data = new byte[(int) file.length()];
		file.readFully(data);
		file.close();
	}

	/**
	 *	Decodes every packet that belongs before the hook's position (packet n at n*10/3 ms).
	 *	@return false when the file has no more packets
	 */
	boolean update()
	{
		// Trailing bytes that do not fill a whole 24-byte packet are ignored.
		int count = data.length / 24;
		// Position is in milliseconds and 300 packets play per second. For example, 1000 ms gives
		// 300 packets, capped at the file's packet count.
		int last = Math.min(hook.getPosition() * 3 / 10, count);
		while (packet < last)
			decode(packet++ * 24);
		// The whole image is rebuilt every time because a palette load changes the colour of
		// pixels that were drawn earlier.
		for (int i = 0; i < pixels.length; i++)
			image.setRGB(i % WIDTH, i / WIDTH, palette[pixels[i]]);
		return packet < count;
	}

	private void decode(int offset)
	{
		if ((data[offset] & 0x3F) != 9)
			return;
		int[] d = new int[16];
		for (int i = 0; i < 16; i++)
			d[i] = data[offset + 4 + i] & 0x3F;
		switch (data[offset + 1] & 0x3F)
		{
			case 1:
				// Memory preset: the whole picture in one colour (the repeat count only
				// guards against lost packets).
				fill(0, 0, WIDTH, HEIGHT, d[0] & 0xF);
				break;
			case 2:
				// Border preset: the frame of one tile column and one tile row around the picture.
				fill(0, 0, WIDTH, 12, d[0] & 0xF);
				fill(0, HEIGHT - 12, WIDTH, HEIGHT, d[0] & 0xF);
				fill(0, 0, 6, HEIGHT, d[0] & 0xF);
				fill(WIDTH - 6, 0, WIDTH, HEIGHT, d[0] & 0xF);
				break;
			case 6:
				tile(d, false);
				break;
			case 38:
				tile(d, true);
				break;
			case 20:
				scroll(d, false);
				break;
			case 24:
				scroll(d, true);
				break;
			case 28:
				transparent = d[0] & 0xF;
				break;
			case 30:
				loadColours(d, 0);
				break;
			case 31:
				loadColours(d, 8);
				break;
		}
	}

	private void fill(int x0, int y0, int x1, int y1, int colour)
	{
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				pixels[y * WIDTH + x] = colour;
	}

	/**
	 *	A tile of 6x12 pixels; each row byte holds 6 pixels, bit 5 the leftmost, a set bit
	 *	taking colour 1 and a clear bit colour 0. The XOR tile XORs the colour index instead.
	 */
	private void tile(int[] d, boolean xor)
	{
		int row = d[2] & 0x1F;
		int column = d[3] & 0x3F;
		// Tile commands outside rows 0-17 or columns 0-49 are dropped, so the pixel index below
		// always stays in range.
		if (row >= HEIGHT / 12 || column >= WIDTH / 6)
			return;
		for (int i = 0; i < 12; i++)
			for (int j = 0; j < 6; j++)
			{
				int colour = ((d[4 + i] >> (5 - j)) & 1) == 1 ? d[1] & 0xF : d[0] & 0xF;
				int p = (row * 12 + i) * WIDTH + column * 6 + j;
				pixels[p] = xor ? pixels[p] ^ colour : colour;
			}
	}

	/**
	 *	Moves the picture one tile: bits 5-4 of the horizontal byte are 1 for right, 2 for left,
	 *	of the vertical byte 1 for down, 2 for up. The preset fills the uncovered strip with
	 *	the colour, the copy wraps the picture around. The fine offsets are only recorded.
	 */
	private void scroll(int[] d, boolean copy)
	{
		int h = (d[1] >> 4) & 3;
		int v = (d[2] >> 4) & 3;
		int dx = h == 1 ? 6 : h == 2 ? -6 : 0;
		int dy = v == 1 ? 12 : v == 2 ? -12 : 0;
		hOffset = d[1] & 0x7;
		vOffset = d[2] & 0xF;
		// Every destination pixel reads from the picture as it was before the scroll, so the
		// in-place writes cannot read pixels this scroll has already moved.
		int[] old = (int[]) pixels.clone();
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
			{
				int sx = x - dx;
				int sy = y - dy;
				if (sx >= 0 && sx < WIDTH && sy >= 0 && sy < HEIGHT)
					pixels[y * WIDTH + x] = old[sy * WIDTH + sx];
				else if (copy)
					pixels[y * WIDTH + x] = old[(sy + HEIGHT) % HEIGHT * WIDTH + (sx + WIDTH) % WIDTH];
				else
					pixels[y * WIDTH + x] = d[0] & 0xF;
			}
	}

	/**
	 *	Eight 12-bit colours from pairs of 6-bit bytes: rrrrgg ggbbbb.
	 */
	private void loadColours(int[] d, int first)
	{
		for (int i = 0; i < 8; i++)
		{
			int r = (d[2 * i] >> 2) & 0xF;
			int g = ((d[2 * i] & 3) << 2) | ((d[2 * i + 1] >> 4) & 3);
			int b = d[2 * i + 1] & 0xF;
			// Multiplying by 17 spreads 0-15 over 0-255, so 15 becomes 255 and 8 becomes 136.
			palette[first + i] = (r * 17 << 16) | (g * 17 << 8) | b * 17;
		}
	}
}
