package dk.cyvatec.JavaTunes;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Imports dropped files and folders. In quiet mode tracks go straight to the main window's track
 * store and no dialog is shown.
 */
final class FileDropListener implements DropTargetListener {
	public Player2 mainWindow;
	private TagReader tagReader = new TagReader();
	private int  addedCount = 0;
	private boolean reReadTags = false;
    private boolean quietMode = false;
	
	public FileDropListener(Player2 mainWindow, boolean quietMode) {
		this.mainWindow = mainWindow;
        this.quietMode = quietMode;
	}
	
	/**
	 * Walks the folder tree depth first and imports every entry that is not a directory. A folder
	 * that cannot be listed is passed over.
	 */
	private void scanFolder(File folder) {
		String[] children = folder.list();
		if (children == null) return;
		for (int i=0; i<children.length; i++) {
			File f = new File(folder, children[i]);
			if (f.isDirectory()) {
				scanFolder(f);
			} else {
				importFile(f);
			}
		}
	}
	
	private void importFile(File file) {
		String filePath = file.getAbsolutePath();
		boolean newFile = false;
		Track track = TrackRegistry.findSongByPath(filePath);

		if (track == null) {
			newFile = true;
		}
		
		// Read the tags if the song is unknown or tags should be re-read
		if ((track == null) || reReadTags) {
			track = tagReader.read(file);
		}

		// When no track results from the tag reader, the file is skipped.
		if (track == null) {
			return;
		}
		
		// The sort key must exist before insertion, because the registry places tracks by
		// comparing sort keys.
		track.buildSortKey();
		track.checkCdgFile();

		if (quietMode) {
            mainWindow.queueModel.addItem(track);
            addedCount++;
            return;
        }

		boolean addedOne = false;
		if (newFile) {
			if (track.karaoke) {
				TrackRegistry.insertKaraokeSong(track);
			} else {
				TrackRegistry.insertSong(track);
			}
            addedCount++;
		} else if (reReadTags) {
			TrackRegistry.removeSong(TrackRegistry.findSongByPath(filePath));

			if (track.karaoke) {
				TrackRegistry.insertKaraokeSong(track);
			} else {
				TrackRegistry.insertSong(track);
			}
		}
		
		// A known track counts as added only when the song list accepts it. This is skipped while
		// the list shows the complete albums.
		if (!mainWindow.songList.showingAlbums) {
			addedOne = mainWindow.songList.showTrack(track);
			if (!newFile && addedOne) {
				addedCount++;
			}
		}
        
	}
	
	public final void drop(DropTargetDropEvent e) {
		// Read on every drop, so a settings change applies to the next drop.
		reReadTags = Settings.getFlag("ReReadTagsOnDragAndDrop");
	
		// Make sure that the dropped object is file objects.
		try {
			Transferable tr = e.getTransferable();

			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// Reset per drop, so the dialog reports only this drop's count.
				addedCount = 0;
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				List files = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
				Iterator i = files.iterator();
				
				while(i.hasNext()){
					File f = (File) i.next();
					if (f.isDirectory()) {
						scanFolder(f);
					} else {
						importFile(f);
					}
				}

				e.getDropTargetContext().dropComplete(true);

				mainWindow.refreshSongList();

				if (!quietMode) {
                    JOptionPane.showMessageDialog(mainWindow, addedCount + " new files added");
                    mainWindow.updateStatus();
    				mainWindow.refreshPlaylists();
                }
			} else {
				// Anything other than a file list is rejected.
				e.rejectDrop();
			}
		} catch (IOException io) {
			io.printStackTrace();
		} catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
		}
	}
	
	/** Not used. */
	public final void dragEnter(DropTargetDragEvent e) {}
	/** Not used. */
	public final void dragExit(DropTargetEvent e) {}
	/** Not used. */
	public final void dragOver(DropTargetDragEvent e) {}
	/** Not used. */
	public final void dropActionChanged(DropTargetDragEvent e) {}
	
}
