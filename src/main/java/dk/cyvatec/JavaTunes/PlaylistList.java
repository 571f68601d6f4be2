/*
 * A type-ahead song list that forwards user actions to Player2: mouse presses and key releases
 * report selection changes, double clicks and Enter play the selection, Delete removes it, and a
 * right click opens the song popup menu for the row under the pointer.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

final class PlaylistList extends TypeAheadList {
	public Player2 player;
	final SongPopupMenu popupMenu;

	/**
	 * True while the album view is shown.
	 */
	public boolean showingAlbums = false;

	public PlaylistList(Player2 player, ListModel model) {
		super(model);
		this.player = player;
		this.popupMenu = new SongPopupMenu(player);
		this.addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent event) {
				PlaylistList.this.onSelectionChanged();
			}

			public final void mouseClicked(MouseEvent event) {
				if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					// Right mouse button pressed
	
					PlaylistList list = (PlaylistList) event.getComponent();
					int row = list.locationToIndex(event.getPoint());
					// The popup acts on targetIndex, so it is set before the menu is shown.
					PlaylistList.this.popupMenu.targetIndex = row;
					list.setSelectedIndex(row); // change single selection
					PlaylistList.this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
				}
				if (event.getClickCount() > 1) {
					PlaylistList.this.onActivated();
				}
			}
		});
	}

	/**
	 * Adds the track to the chosen user playlist and selects it; false for the global playlist or
	 * a song already in the playlist.
	 */
	public final boolean showTrack(Track track) {
		Playlist playlist = this.player.currentPlaylist();
		// The global playlist is never changed, because addSong is skipped for it; the list is
		// refreshed and the track selected either way.
		boolean added = !playlist.global && playlist.addSong(track);
		this.player.refreshSongList();
		setSelectedValue(track, true);
		return added;
	}

	public final void onSelectionChanged() {
		this.player.updateSelection();
	}

	public final void onActivated() {
		this.player.playSelected();
	}
	
	public final void onDelete() {
		int index = getMinSelectionIndex();
		this.player.removeSelected();
		setSelectedIndex(index);

		// After removal the same index is reselected, stepping back one when it was the last row:
		// deleting row 4 of 5 leaves 4 rows and selects row 3.
		int last = this.listModel.getSize();
		if (last > 0) {
			if(index == last)
				index = index - 1;
			setSelectedIndex(index);
			ensureIndexIsVisible(index);
		}
	}
	
	public final void onEnter() {
		onActivated();
	}

	public final void onKeyReleased() {
		onSelectionChanged();
	}
}
