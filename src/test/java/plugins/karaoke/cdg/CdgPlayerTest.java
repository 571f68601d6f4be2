/*
 * Builds a small CD+G file in a temporary folder, loads it into CdgPlayer with a hook whose
 * position the test sets, and checks image pixels after update at two times. The helpers assemble
 * each 24-byte packet: put writes the command and data, while colours and tile build the 16 data
 * bytes.
 */
package plugins.karaoke.cdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.cyvatec.JavaTunes.PlayerHook;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CdgPlayerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private int time;
	/**
	 * Forty-one packets of 24 bytes each; packets left unwritten stay all zero.
	 */
	private byte[] cdg = new byte[41 * 24];

	/**
	 *	Puts a graphics command at packet n, with the top two bits of each byte set: the
	 *	decoder must ignore them.
	 */
	private void put(int n, int instruction, int[] d)
	{
		cdg[n * 24] = (byte) 0xC9;
		cdg[n * 24 + 1] = (byte) (0xC0 | instruction);
		for (int i = 0; i < d.length; i++)
			cdg[n * 24 + 4 + i] = (byte) (0xC0 | d[i]);
	}

	/** Eight colours given as 0xRGB. */
	private static int[] colours(int[] rgb)
	{
		int[] d = new int[16];
		for (int i = 0; i < 8; i++)
		{
			// Splits 12-bit RGB into two 6-bit bytes, so 0xF00 gives 0x3C and 0.
			d[2 * i] = rgb[i] >> 6;
			d[2 * i + 1] = rgb[i] & 0x3F;
		}
		return d;
	}

	private static int[] tile(int colour0, int colour1, int row, int column, int bits)
	{
		int[] d = {colour0, colour1, row, column, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Bytes 4 to 15 are the tile's twelve pixel rows, all given the same bit pattern.
		for (int i = 4; i < 16; i++)
			d[i] = bits;
		return d;
	}

	@Test
	public void drawsThePacketsUpToTheHooksPosition() throws Exception
	{
		put(0, 30, colours(new int[] {0, 0xF00, 0x0A5, 0x123, 0x456, 0, 0, 0}));
		put(1, 31, colours(new int[] {0, 0x789, 0, 0xCDE, 0, 0, 0, 0}));
		put(2, 1, new int[] {2, 0});
		put(3, 6, tile(1, 3, 1, 2, 0x21));
		put(4, 6, tile(3, 3, 1, 0, 0));
		put(5, 38, tile(0, 8, 1, 2, 0x30));
		// preset: up one tile row, colour 4 below; copy: left one tile column, wrapping around
		put(6, 20, new int[] {4, 0, 0x20});
		put(7, 24, new int[] {0, 0x20, 0});
		put(40, 1, new int[] {9, 0});
		File file = folder.newFile("song.cdg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(cdg);
		out.close();
		CdgPlayer player = CdgPlayer.getInstance();
		player.fileName = file.getPath();
		player.hook = new PlayerHook()
		{
			public int getPosition()
			{
				return time;
			}
		};
		player.load();
		// packet 40 belongs at 133 ms
		time = 100;
		assertTrue(player.update());
		// The tile at row 1, column 2 covers x 12-17, y 12-23. XOR with colour 8 turns x 12 from
		// colour 3 into colour 11 (0xCDE). Scrolling up 12 and left 6 moves it to (6,0), and
		// column 5 wraps to 299.
		int[][] expected = {{0, 0, 0x00AA55}, {6, 0, 0xCCDDEE}, {7, 0, 0x778899}, {8, 0, 0xFF0000},
			{11, 11, 0x112233}, {299, 11, 0x112233}, {150, 210, 0x445566}, {150, 203, 0x00AA55}};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i][0] + "," + expected[i][1], Integer.toHexString(expected[i][2]),
				Integer.toHexString(player.image.getRGB(expected[i][0], expected[i][1]) & 0xFFFFFF));
		time = 200;
		assertFalse(player.update());
		// Packet 40 presets the screen to colour 9, which is 0x789.
		assertEquals(0x778899, player.image.getRGB(6, 0) & 0xFFFFFF);
	}
}
