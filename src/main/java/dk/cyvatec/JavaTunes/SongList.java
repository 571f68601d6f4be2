/*
 * Song list that sends input to the main window: a mouse press or key release shows the selected
 * track, and a double click or Enter plays it.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

final class SongList extends TypeAheadList {
	public Player2 mainWindow;
	
	public SongList(Player2 mainWindow, ListModel listModel) {
		super(listModel);
		this.mainWindow = mainWindow;
		this.addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent evt) {
				onSelectionChanged();
			}
			public final void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() > 1) {
					onDoubleClick();
				}
			}
		});
	}
	
	public final void onSelectionChanged() {
		mainWindow.showSelectedTrack();
	}
	
	public final void onDoubleClick() {
		mainWindow.playSelectedTrack();
	}
	
	public final void onEnter() {
		onDoubleClick();
	}

	public final void onKeyReleased() {
		onSelectionChanged();
	}


}
