/*
 * One renderer object paints every list row: getListCellRendererComponent stores the row's index,
 * selection, list width and value in fields and returns itself, and subclasses paint from those
 * fields, using the helpers to shade the background and shorten text to a pixel width.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class BaseCellRenderer extends Component implements ListCellRenderer {
	protected int width = 100;
	protected int index;
	protected boolean selected;
	public static int height = 16;
	protected Track track;
	protected AlbumGroup playlistItem;
	protected static Toolkit toolkit = Toolkit.getDefaultToolkit();
	protected Color foreground = new Color(0, 0, 0);
	protected Color alternateBackground = new Color(240, 240, 240);
	protected Color selectedBackground = new Color(200, 221, 242);
	protected FontMetrics fontMetrics = null;

	public final Dimension getPreferredSize() {
		return new Dimension(this.width, this.height);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.index = index;
		this.width = list.getWidth();
		this.selected = isSelected;
		if (value instanceof Track) {
			this.track = (Track) value;
			this.playlistItem = null;
		}
		else {
			// Any non-Track value is cast to AlbumGroup, so exactly one of track and playlistItem
			// stays non-null.
			this.playlistItem = (AlbumGroup) value;
			this.track = null;
		}
		return this;
	}

	protected final void paintBackground(Graphics g) {
		if (this.selected) {
			g.setColor(this.selectedBackground);
			g.fillRect(0, 0, this.width, this.height);
		}
		else if (this.index % 2 == 1) {
			g.setColor(this.alternateBackground);
			g.fillRect(0, 0, this.width, this.height);
		}
	}

	protected final String truncateText(String text, int width, Graphics g) {
		if (this.fontMetrics == null) {
			DebugLog.log("getText");
			// Metrics come from the first Graphics' font and are reused for all later calls.
			this.fontMetrics = toolkit.getFontMetrics(g.getFont());
		}

		//		leave a small gap between columns
		width -= 5;

		String result = text;
		// Drops one character at a time and measures the candidate with ".." added; a 100 px
		// column allows 95 px, and if nothing fits ".." is returned.
		while (result.length() > 0 && this.fontMetrics.stringWidth(text) > width) {
			result = result.substring(0, result.length() - 1);
			text = result + "..";
		}
		return text;
	}
}
