/*
 * Paints one playlist row as index, artist, album and title in columns starting at 10%, 30% and
 * 50% of the width, each text cut to its column; a width of 400 gives columns at 40, 120 and 200.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 *	This ClassCellRenderer paint the extended trackinfo bar
 */
final class TrackInfoBar extends BaseCellRenderer
{
	public final void paint(Graphics g)
	{
		Dimension size = getSize();
		// Text baseline sits 3 pixels above the row bottom.
		int y = size.height - 3;
		paintBackground(g);
		g.setColor(foreground);
		int xArtist = (int) (width * 0.1);
		int xAlbum = (int) (width * 0.3);
		int xSong = (int) (width * 0.5);
		g.drawString(truncateText("" + track.index, xArtist - 6, g), 6, y);
		g.drawString(truncateText(track.artist, xAlbum - xArtist, g), xArtist, y);
		g.drawString(truncateText(track.album, xSong - xAlbum, g), xAlbum, y);
		g.drawString(truncateText(track.title, width - xSong, g), xSong, y);
	}
}
