/*
 * Paints one row of the detail list: a track row shows artist, album, track and title in columns
 * at fixed fractions of the list width, and an album row shows artist, album and track count.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Dimension;
import java.awt.Graphics;

final class DetailCellRenderer extends BaseCellRenderer {
	public final void paint(Graphics g) {
		Dimension d = getSize();
		int y = d.height - 3;
		paintBackground(g);
		g.setColor(this.foreground);

		if (this.track != null) {
			// At width 500 the columns start at 140, 275 and 300 px; a popular track's star icon
			// pushes the title 14 px right.
			int x1 = (int) (this.width * 0.28);
			int x2 = (int) (this.width * 0.55);
			int x3 = (int) (this.width * 0.6);
			if (Statistics.isPopular(this.track.playCount)) {
				g.drawImage(Icons.starImage, x3, 2, null);
				x3 = x3 + 14;
			}
			g.drawString(truncateText(this.track.artist, x1 - 6, g), 6, y);
			g.drawString(truncateText(this.track.album, x2 - x1, g), x1, y);
			g.drawString(truncateText(this.track.track, x3 - x2, g), x2, y);
			g.drawString(truncateText(this.track.title, this.width - x3, g), x3, y);
			return;
		}
		else {
			int x1 = (int) (this.width * 0.40);
			int x2 = (int) (this.width * 0.80);
			g.drawString(truncateText(this.playlistItem.artist, x1 - 6, g), 6, y);
			g.drawString(truncateText(this.playlistItem.album, x2 - x1, g), x1, y);
			g.drawString(this.playlistItem.trackCount + "", x2, y);
			return;
		}
	}
}
