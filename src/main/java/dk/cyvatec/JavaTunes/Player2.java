/*
 * Builds the main window, which loads the library before anything is shown. The constructor starts
 * the loader thread and waits for it, with a progress frame showing its percentage, before it
 * builds the lists, controls and menus. All buttons, menu items and combos report to
 * actionPerformed, which tells them apart by their source. Playback goes through the queue:
 * enqueue puts a song-list row into queueModel, and playNext takes a Track or one track of an
 * AlbumGroup from its front, else a random track, else the next row. A one-second timer shows the
 * time played and calls playNext when a track ends while autoNext is set.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

/**
 * The main window: the song list of the chosen playlist, the karaoke list, the play queue, the
 * playing track and the menus. main starts the program.
 */
public class Player2 extends JFrame implements ActionListener, MessageReceiver {
	AudioPlayer audioPlayer = AudioPlayer.getInstance();
	/**
	 * Set only by a successful playTrack. The timer does nothing while it is null, and
	 * play(offset, false) counts rows from its place in songModel.
	 */
	Track currentTrack;
	VolumeSlider volumeSlider = new VolumeSlider(this);

	/**
	 * The play queue; items are Tracks or AlbumGroups.
	 */
	PlaylistModel queueModel = new PlaylistModel();
	/**
	 * Rows of songList: either the chosen playlist after the year and genre filters, or the album
	 * groups when Complete albums is ticked. The row numbers given to play, enqueue and
	 * getFilePath index this model.
	 */
	PlaylistModel songModel = new PlaylistModel();
	/**
	 * The karaoke songs, renumbered from 1 by each refreshSongList.
	 */
	PlaylistModel karaokeModel = new PlaylistModel();

	/**
	 * The view of the chosen playlist.
	 */
	PlaylistList songList;
	SongList karaokeList;
	DeletableList queueList;

	TrackRegistry trackRegistry = new TrackRegistry();
	Statistics statistics = new Statistics();
	PlaylistManager playlistManager = new PlaylistManager();
	/**
	 * Null until Minimize is first chosen. playTrack updates it and exit disposes it when it is
	 * set.
	 */
	WindowMinimum windowMinimum;
	/**
	 * True from a successful playTrack until stop(). The timer advances only while it holds, so a
	 * stopped or finished player does not start the next track.
	 */
	private boolean autoNext = false;
	private Random random = new Random();

	TrackInfoPanel playingPanel = new TrackInfoPanel(false);
	TagInfoPanel tagPanel = new TagInfoPanel();
	CoverPanel coverPanel = new CoverPanel(this);
	JLabel statusLabel = new JLabel();

	JButton playButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("play.gif")));
	JButton pauseButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("pause.gif")));
	JButton stopButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("stop.gif")));
	JComboBox playlistCombo = new JComboBox();
	JComboBox yearCombo = new JComboBox();
	JComboBox genreCombo = new JComboBox();
	JCheckBox albumsBox = new JCheckBox("Complete albums");

	JMenuItem loadItem = new JMenuItem("Load songs...");
	JMenuItem duplicatesItem = new JMenuItem("Find duplicates...");
	JMenuItem minimizeItem = new JMenuItem("Minimize");
	JMenuItem exitItem = new JMenuItem("Exit");
	JMenuItem newPlaylistItem = new JMenuItem("New playlist...");
	JMenuItem deletePlaylistItem = new JMenuItem("Delete playlist");
	JMenuItem addToPlaylistItem = new JMenuItem("Add selected songs to playlist...");
	JCheckBoxMenuItem randomItem = new JCheckBoxMenuItem("Play random");
	JCheckBoxMenuItem coverItem = new JCheckBoxMenuItem("Show album cover");
	JMenuItem exceptItem = new JMenuItem("Random exception list...");

	public Player2() {
		setTitle(Common.programName + " " + Common.version);
		setIconImage(Icons.iconImage);
		new File(Common.dataFolder).mkdirs();

		// Load the library, showing the progress
		FrameProgress progress = new FrameProgress("Loading songs...");
		progress.setVisible(true);
		// The loader thread reports its percentage to the progress frame. join holds the
		// constructor until the thread ends, so TrackRegistry.songs is filled before the playlists
		// are given the songs below.
		trackRegistry.listener = progress;
		trackRegistry.mode = "load";
		trackRegistry.start();
		try {
			trackRegistry.join();
		} catch (InterruptedException e) {
		}
		progress.dispose();
		statistics.load();
		playlistManager.loadPlaylists();
		playlistManager.setGlobalPlaylistSongs(TrackRegistry.songs);

		songList = new PlaylistList(this, songModel);
		songList.setCellRenderer(new DetailCellRenderer());
		karaokeList = new SongList(this, karaokeModel);
		karaokeList.setCellRenderer(new TrackInfoBar());
		queueList = new DeletableList(this, queueModel);
		queueList.setCellRenderer(new ProgressPanel());
		// Each list gets its own listener, and the boolean passed to it differs between the song
		// list and the queue.
		new DropTarget(songList, new FileDropListener(this, false));
		new DropTarget(queueList, new FileDropListener(this, true));

		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(playButton);
		controls.add(pauseButton);
		controls.add(stopButton);
		controls.add(volumeSlider);
		controls.add(playlistCombo);
		controls.add(yearCombo);
		controls.add(genreCombo);
		controls.add(albumsBox);
		playButton.setToolTipText("Play");
		pauseButton.setToolTipText("Pause");
		stopButton.setToolTipText("Stop");
		volumeSlider.initialize();
		// The slider starts at the player's current volume. Later moves come back through
		// sendMessage.
		volumeSlider.setVolume(audioPlayer.getVolumePercent());

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Songs", new JScrollPane(songList));
		tabs.addTab("Karaoke", new JScrollPane(karaokeList));
		JScrollPane queueScroll = new JScrollPane(queueList);
		queueScroll.setBorder(BorderFactory.createTitledBorder("Queue"));
		JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, queueScroll);
		// Extra height goes three quarters to the tabs. For example, 100 more pixels give 75 to
		// the tabs and 25 to the queue.
		lists.setResizeWeight(0.75);

		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
		side.add(playingPanel);
		side.add(tagPanel);
		side.add(coverPanel);
		side.setPreferredSize(new Dimension(260, 400));

		getContentPane().add(controls, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lists, side);
		// A weight of 1 gives all extra width to the lists, and the side panel keeps its width.
		split.setResizeWeight(1);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(loadItem);
		fileMenu.add(duplicatesItem);
		fileMenu.add(minimizeItem);
		fileMenu.add(exitItem);
		JMenu playlistMenu = new JMenu("Playlist");
		playlistMenu.add(newPlaylistItem);
		playlistMenu.add(deletePlaylistItem);
		playlistMenu.add(addToPlaylistItem);
		JMenu optionsMenu = new JMenu("Options");
		optionsMenu.add(randomItem);
		optionsMenu.add(coverItem);
		optionsMenu.add(exceptItem);
		menuBar.add(fileMenu);
		menuBar.add(playlistMenu);
		menuBar.add(optionsMenu);
		setJMenuBar(menuBar);
		randomItem.setSelected(Settings.getFlag("PlayRandom"));
		coverItem.setSelected(Settings.getFlag("ShowAlbumCover"));
		coverPanel.setVisible(coverItem.isSelected());

		// Every one of these reports to actionPerformed, which compares the event source against
		// these fields.
		AbstractButton[] buttons = { playButton, pauseButton, stopButton, albumsBox, loadItem, duplicatesItem,
				minimizeItem, exitItem, newPlaylistItem, deletePlaylistItem, addToPlaylistItem, randomItem,
				coverItem, exceptItem };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
		}
		playlistCombo.addActionListener(this);
		yearCombo.addActionListener(this);
		genreCombo.addActionListener(this);

		// libraryChanged ends in refreshSongList, which reads currentPlaylist() from this combo,
		// so the combo's model is filled first.
		refreshPlaylists();
		libraryChanged();

		// Once a second: show the time played, and start the next track when one ends
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (currentTrack == null) return;
				// Runs on the event thread. The elapsed time is stored before the panel reads it
				// from the track.
				audioPlayer.storeElapsedTime();
				playingPanel.updateTime(currentTrack);
				if (autoNext && audioPlayer.isFinished()) {
					playNext();
				}
			}
		}).start();

		// Closing is left to the window listener, so exit saves everything before System.exit ends
		// the program.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
				System.exit(0);
			}
		});
		setSize(950, 600);
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		// Common, Settings and Icons are constructed before the window, whose constructor reads
		// Common.programName, Settings flags and Icons.iconImage.
		new Common();
		new Settings();
		new Icons();
		new Player2().setVisible(true);
	}

	/**
	 * Stops playing and saves the library when changed, the statistics, the playlists and the
	 * settings.
	 */
	public void exit() {
		// stop() clears autoNext and halts the player before anything is saved.
		stop();
		// The library is written only when something set the dirty flag, as removeSelected does.
		if (TrackRegistry.dirty) {
			trackRegistry.saveDatabase();
		}
		statistics.save();
		playlistManager.savePlaylists();
		Settings.saveSettings();
		if (windowMinimum != null) windowMinimum.dispose();
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == playButton) {
			// Play resumes a paused track. Otherwise it plays the selected row through play(0,
			// true).
			if (audioPlayer.paused) {
				togglePause();
			} else {
				play(0, true);
			}
		} else if (source == pauseButton) {
			togglePause();
		} else if (source == stopButton) {
			stop();
		} else if (source == playlistCombo || source == yearCombo || source == genreCombo || source == albumsBox) {
			refreshSongList();
		} else if (source == loadItem) {
			// Loading songs, finding duplicates and editing the exception list each need login()
			// to return true first.
			if (!login()) return;
			FrameLoader loader = new FrameLoader(this, true, false);
			loader.setVisible(true);
			if (loader.reload) libraryChanged();
		} else if (source == duplicatesItem) {
			if (!login()) return;
			new DuplicateDialog(this).setVisible(true);
			// The duplicate dialog may have removed songs, so the indexes and lists are always
			// rebuilt afterwards.
			libraryChanged();
		} else if (source == exceptItem) {
			if (!login()) return;
			new FrameExcept(this, true, trackRegistry.getGenres()).setVisible(true);
		} else if (source == minimizeItem) {
			windowMinimum = new WindowMinimum(this);
			windowMinimum.setOnTop();
			windowMinimum.setVisible(true);
			setVisible(false);
		} else if (source == exitItem) {
			exit();
			System.exit(0);
		} else if (source == newPlaylistItem) {
			String name = JOptionPane.showInputDialog(this, "Name of the new playlist");
			if (name == null || name.trim().length() == 0) return;
			// The file name takes the current milliseconds, so two playlists made at different
			// moments get different files.
			Playlist playlist = new Playlist(name, "playlist" + System.currentTimeMillis() + ".txt");
			playlistManager.addPlaylist(playlist);
			PlaylistManager.changed = true;
			refreshPlaylists();
			// Selecting the new playlist fires the combo's action event, which refreshes the song
			// list.
			playlistCombo.setSelectedItem(playlist);
		} else if (source == deletePlaylistItem) {
			Playlist playlist = currentPlaylist();
			// The global playlist is never deleted.
			if (playlist.global) return;
			playlistManager.removePlaylist(playlist);
			PlaylistManager.changed = true;
			refreshPlaylists();
			refreshSongList();
		} else if (source == addToPlaylistItem) {
			Object[] songs = songList.getSelectedValues();
			// The first playlist is left out, so only the others are offered as targets.
			ArrayList userPlaylists = new ArrayList(playlistManager.playlists.subList(1, playlistManager.playlists.size()));
			// Album rows are AlbumGroups, not songs, so nothing is added while they are shown.
			if (songList.showingAlbums || songs.length == 0 || userPlaylists.size() == 0) return;
			Playlist playlist = (Playlist) JOptionPane.showInputDialog(this, "Add " + songs.length + " songs to",
					Common.programName, JOptionPane.QUESTION_MESSAGE, null, userPlaylists.toArray(), null);
			// null means the choice was cancelled.
			if (playlist == null) return;
			playlist.addSongs(songs);
			PlaylistManager.changed = true;
			refreshSongList();
		} else if (source == randomItem) {
			Settings.setFlag("PlayRandom", randomItem.isSelected());
		} else if (source == coverItem) {
			Settings.setFlag("ShowAlbumCover", coverItem.isSelected());
			coverPanel.setVisible(coverItem.isSelected());
		}
	}

	/**
	 * True when the login dialog accepts the password, or a remembered login has not expired.
	 */
	private boolean login() {
		FrameLogin frameLogin = new FrameLogin(this, true);
		if (frameLogin.remeberPassword()) return true;
		frameLogin.setVisible(true);
		return frameLogin.isAuthenticated();
	}

	/**
	 * Volume messages from the VolumeSlider.
	 */
	public void sendMessage(Object data, String dataName) {
		setVolume(((Integer) data).intValue());
	}

	public void setVolume(int volume) {
		audioPlayer.setVolumePercent(volume);
	}

	public void togglePause() {
		audioPlayer.togglePause();
	}

	public void stop() {
		// autoNext is cleared first, so the timer does not take the stopped player for a finished
		// one and start the next track.
		autoNext = false;
		audioPlayer.stop();
	}

	final Playlist currentPlaylist() {
		return (Playlist) playlistCombo.getSelectedItem();
	}

	/**
	 * Plays the row offset rows after the selected one, or after the playing track when selected is
	 * false.
	 */
	public void play(int offset, boolean selected) {
		int row;
		if (selected) {
			row = songList.getSelectedIndex();
		} else {
			// indexOf gives -1 when the playing track is not in the current list. play(1, false)
			// then lands on row 0.
			row = songModel.items.indexOf(currentTrack);
		}
		row += offset;
		// A row outside the list plays nothing. For example, after the last row, play(1, false)
		// stops the run of tracks.
		if (row >= 0 && row < songModel.getSize()) {
			// The row goes to the front of the queue, and playNext takes it at once.
			enqueue(row, true, true);
		}
	}

	/**
	 * Plays the next track of the queue, else a random track whose genre is not in the exception
	 * list, else the next one in the list.
	 */
	void playNext() {
		Track track = nextQueued();
		if (track == null && Settings.getFlag("PlayRandom")) {
			track = randomTrack();
		}
		if (track != null) {
			playTrack(track);
		} else {
			play(1, false);
		}
	}

	private Track nextQueued() {
		// Items are taken from the front. A Track is removed at once, while an AlbumGroup gives
		// one track per call and stays until hasMoreTracks is false.
		while (queueModel.getSize() > 0) {
			Object item = queueModel.getElementAt(0);
			Track track;
			if (item instanceof AlbumGroup) {
				AlbumGroup group = (AlbumGroup) item;
				track = group.nextTrack();
				if (!group.hasMoreTracks()) queueModel.removeAt(0);
			} else {
				track = (Track) item;
				queueModel.removeAt(0);
			}
			queueList.repaint();
			if (track != null) return track;
		}
		return null;
	}

	private Track randomTrack() {
		String exceptGenres = Settings.getString("ExceptGenres");
		// A missing setting counts as an empty list, so no genre is excepted.
		String[] genres = CsvUtil.splitCsvLine(exceptGenres == null ? "" : exceptGenres);
		ArrayList songs = currentPlaylist().getSongs();
		ArrayList allowed = new ArrayList();
		for (int i = 0; i < songs.size(); i++) {
			Track track = (Track) songs.get(i);
			boolean excepted = false;
			for (int j = 0; j < genres.length; j++) {
				// Genres are compared without case, so "rock" in the list excepts a track tagged
				// "Rock".
				if (genres[j].equalsIgnoreCase(track.genre)) excepted = true;
			}
			if (!excepted) allowed.add(track);
		}
		// null when the playlist is empty or every song's genre is excepted, so playNext falls
		// back to the next row.
		if (allowed.size() == 0) return null;
		return (Track) allowed.get(random.nextInt(allowed.size()));
	}

	private boolean playTrack(Track track) {
		// On failure only the status line changes. currentTrack and autoNext keep their old
		// values.
		if (!audioPlayer.play(track)) {
			statusLabel.setText("Cannot play " + track.filePath);
			return false;
		}
		currentTrack = track;
		// Resets the elapsed time so the timer's display starts from zero.
		track.elapsed = 0;
		autoNext = true;
		statistics.recordPlay(track);
		playingPanel.setTrack(track);
		if (windowMinimum != null) windowMinimum.setPlayingInformation();
		repaint();
		return true;
	}

	/**
	 * Puts the song list's row in the queue, in front or last, and plays the queue's first item now
	 * when playNow is set.
	 */
	public void enqueue(int row, boolean inFront, boolean playNow) {
		// The row may be a Track or an AlbumGroup, and the queue holds either.
		Object item = songModel.getElementAt(row);
		if (inFront) {
			queueModel.insertAt(0, item);
		} else {
			queueModel.addItem(item);
		}
		if (playNow) playNext();
	}

	public String getFilePath(int row) {
		Object item = songModel.getElementAt(row);
		// An album row stands for its first track.
		if (item instanceof AlbumGroup) item = ((AlbumGroup) item).firstTrack();
		return ((Track) item).filePath;
	}

	public void playSelected() {
		play(0, true);
	}

	public void updateSelection() {
		Object item = songList.getSelectedValue();
		if (item instanceof AlbumGroup) item = ((AlbumGroup) item).firstTrack();
		// With nothing selected, null goes to the tag panel and the cover is left as it was.
		showTrackInfo((Track) item);
	}

	public void showSelectedTrack() {
		showTrackInfo((Track) karaokeList.getSelectedValue());
	}

	public void playSelectedTrack() {
		Track track = (Track) karaokeList.getSelectedValue();
		if (track != null) playTrack(track);
	}

	private void showTrackInfo(Track track) {
		tagPanel.setTrack(track);
		if (track != null && Settings.getFlag("ShowAlbumCover")) coverPanel.showFile(track);
	}

	/**
	 * Removes the selected songs from the chosen user playlist, or from the library.
	 */
	public void removeSelected() {
		int[] rows = songList.getSelectedIndices();
		Playlist playlist = currentPlaylist();
		// Only track rows can be removed, never album rows.
		if (songList.showingAlbums || rows.length == 0) return;
		songList.clearSelection();
		for (int i = 0; i < rows.length; i++) {
			Track track = (Track) songModel.getElementAt(rows[i]);
			if (playlist.global) {
				// The library's own rows, which differ from the list's while a filter is set
				rows[i] = TrackRegistry.songs.indexOf(track);
			} else {
				playlist.removeSong(track);
			}
		}
		// unindexSongs gets the library rows while they still point at the songs that are about to
		// go.
		if (playlist.global) {
			TrackRegistry.unindexSongs(rows);
			// Going from the last entry back means each removal shifts only rows after it, so the
			// entries still to come stay valid when the rows ascend.
			for (int i = rows.length - 1; i >= 0; i--) {
				TrackRegistry.songs.remove(rows[i]);
			}
			TrackRegistry.dirty = true;
			libraryChanged();
		} else {
			refreshSongList();
		}
	}

	/**
	 * Rebuilds the filters, album groups and lists after the library changed.
	 */
	private void libraryChanged() {
		// Indexes come first, then the album groups, then the year and genre choices built from
		// them.
		trackRegistry.rebuildIndexes();
		trackRegistry.rebuildGroups();
		yearCombo.setModel(new DefaultComboBoxModel(trackRegistry.getYears()));
		genreCombo.setModel(new DefaultComboBoxModel(trackRegistry.getGenres()));
		refreshSongList();
		updateStatus();
	}

	/**
	 * Shows the chosen playlist filtered by year and genre, or the complete albums, and the
	 * karaoke songs numbered from 1.
	 */
	public void refreshSongList() {
		int row = songList.getSelectedIndex();
		// The selected item is kept, not its row number, so it is selected again after the list is
		// rebuilt. If a filter now hides it, nothing stays selected.
		Object selected = (row >= 0 && row < songModel.getSize()) ? songModel.getElementAt(row) : null;
		songList.showingAlbums = albumsBox.isSelected();
		if (songList.showingAlbums) {
			songModel.setItems(TrackRegistry.albumGroups);
		} else {
			ArrayList songs = currentPlaylist().getSongs();
			// Index 0 of each combo means no filter. For example, with "2004" chosen and the genre
			// combo at index 0, only tracks whose year equals "2004" stay.
			String year = yearCombo.getSelectedIndex() > 0 ? (String) yearCombo.getSelectedItem() : null;
			String genre = genreCombo.getSelectedIndex() > 0 ? (String) genreCombo.getSelectedItem() : null;
			if (year != null || genre != null) {
				ArrayList filtered = new ArrayList();
				for (int i = 0; i < songs.size(); i++) {
					Track track = (Track) songs.get(i);
					if ((year == null || year.equals(track.year)) && (genre == null || genre.equals(track.genre))) {
						filtered.add(track);
					}
				}
				songs = filtered;
			}
			songModel.setItems(songs);
		}
		songList.clearSelection();
		songList.setSelectedValue(selected, true);

		// Numbers are set again on each refresh, so they follow the current order of the karaoke
		// list from 1 up.
		for (int i = 0; i < TrackRegistry.karaokeSongs.size(); i++) {
			((Track) TrackRegistry.karaokeSongs.get(i)).index = i + 1;
		}
		karaokeModel.setItems(TrackRegistry.karaokeSongs);
		karaokeList.clearSelection();
	}

	public void refreshPlaylists() {
		Object selected = playlistCombo.getSelectedItem();
		playlistCombo.setModel(new DefaultComboBoxModel(playlistManager.playlists.toArray()));
		// A playlist that no longer exists is not selected again. The new model's own first item
		// is used instead.
		if (playlistManager.playlists.contains(selected)) playlistCombo.setSelectedItem(selected);
	}

	public void updateStatus() {
		// Shows the library counts: songs, karaoke songs and complete albums.
		statusLabel.setText(TrackRegistry.songs.size() + " songs, " + TrackRegistry.karaokeSongs.size()
				+ " karaoke songs, " + TrackRegistry.albumGroups.size() + " complete albums");
	}
}
