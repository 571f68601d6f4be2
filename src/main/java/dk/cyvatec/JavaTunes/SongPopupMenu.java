/*
 * Right-click menu for a song list: the owning list sets targetIndex to the clicked row before
 * showing it, and each item passes that index to Player2, either to copy the file path to the
 * system clipboard or to enqueue the song.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class SongPopupMenu extends JPopupMenu implements ActionListener {
	public int targetIndex;
	private Player2 player;
	JMenuItem addFrontItem = new JMenuItem("Add in front of playlist");
	JMenuItem playNowItem = new JMenuItem("Play now");
	JMenuItem copyPathItem = new JMenuItem("Copy file path to clipboard");

	public SongPopupMenu(Player2 player) {
		this.player = player;
		add(this.playNowItem);
		add(this.addFrontItem);
		add(this.copyPathItem);
		this.addFrontItem.addActionListener(this);
		this.playNowItem.addActionListener(this);
		this.copyPathItem.addActionListener(this);
	}

	public final void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.copyPathItem) {
			String path = this.player.getFilePath(this.targetIndex);
			StringSelection contents = new StringSelection(path);

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(contents, null);
		}
		if (evt.getSource() == this.addFrontItem) {
			// Add-front and play-now call enqueue with the same first two arguments and differ
			// only in the last one.
			this.player.enqueue(this.targetIndex, true, false);
			return;
		}
		if (evt.getSource() == this.playNowItem) {
			this.player.enqueue(this.targetIndex, true, true);
			return;
		}
	}
}
