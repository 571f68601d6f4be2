/*
 * Starts the program through Player2.main with every data file pointed into a temporary folder,
 * then works each feature of the main window as a user would: loading the library, statistics and
 * settings, filtering, covers, the queue, playlists, random play, duplicates, the mini window,
 * drag and drop, the login, and saving on exit. Static registries and settings outlive a program
 * run, so reset clears them before each test and after each restart. GUI work goes through the
 * event thread with invokeAndWait, or invokeLater where a modal dialog would block; dialog polls
 * the open windows until one appears.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's jobs, each through Player2 as main builds it, with a library in a temporary
 * data folder.
 */
public class Player2Test {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Set by start to the visible Player2 frame that main built.
	 */
	Player2 player;
	/**
	 * Ends with the path separator, so file names are simply appended to it.
	 */
	String data;

	/**
	 * Columns: artist, album, track number, title, year, genre. The first two rows share artist
	 * and album, so the albums view holds a single group.
	 */
	static final String[][] LIBRARY = { { "Abba", "Gold", "1", "SOS", "1975", "Pop" },
			{ "Abba", "Gold", "2", "Waterloo", "1974", "Pop" }, { "Queen", "Opera", "11", "Bohemian", "1980", "Rock" } };

	@Before
	public void setUp() throws Exception {
		// Built before the file locations below are pointed into the temporary folder.
		new Common();
		data = temp.newFolder("data").getPath() + File.separator;
		Common.dataFolder = data;
		Common.songFileLocation = data + "songs.xml";
		Common.statFileLocation = data + "stat.txt";
		Common.settingFileLocation = data + "settings.txt";
		Common.deletedFolder = data + "deleted" + File.separator;
		reset();
	}

	/** Clears what a run of the program leaves in static fields. */
	private void reset() {
		// Static lists survive between tests in the same JVM; without clearing them a test would
		// see the songs of the one before.
		TrackRegistry.songs.clear();
		TrackRegistry.karaokeSongs.clear();
		TrackRegistry.songsByPath.clear();
		TrackRegistry.albumGroups.clear();
		TrackRegistry.dirty = false;
		Statistics.popularTracks.clear();
		Statistics.unknownTracks.clear();
		PlaylistManager.changed = false;
		FrameLogin.timeLastLogin = -1;
		// Playlists and excluded genres live in the settings, so an earlier test's entries would
		// otherwise carry over.
		Settings.setString("Playlists", "");
		Settings.setString("ExceptGenres", "");
	}

	@After
	public void tearDown() {
		// Disposing every window keeps dialogs left open by a failed test out of the window
		// searches in start and dialog.
		if (player != null) player.exit();
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) windows[i].dispose();
	}

	/** Writes songs.xml with a copy of tone.mp3 for each row: artist, album, track, title, year, genre. */
	private void writeLibrary(String[][] rows) throws Exception {
		XmlWriter xml = new XmlWriter();
		xml.openTag("items");
		for (int i = 0; i < rows.length; i++) {
			// The copy is named after the title, so two rows with the same title would make
			// Files.copy throw FileAlreadyExistsException.
			File file = copyTone(rows[i][3] + ".mp3");
			// The element names follow the order of the row's columns.
			String[] tags = { "ar", "al", "tn", "ti", "ye", "ge" };
			xml.openTag("so");
			xml.addElement("fi", file.getPath());
			for (int t = 0; t < tags.length; t++) xml.addElement(tags[t], rows[i][t]);
			xml.closeTag();
		}
		xml.closeTag();
		xml.save(Common.songFileLocation);
	}

	private File copyTone(String name) throws Exception {
		File file = new File(temp.getRoot(), name);
		Files.copy(new File("src/test/resources/tone.mp3").toPath(), file.toPath());
		return file;
	}

	private void restart() {
		player.exit();
		reset();
		start();
	}

	private Player2 start() {
		// Frames of an earlier, exited run can still be listed, so only a visible Player2 is
		// taken; if several are visible, the last listed wins.
		Player2.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof Player2 && frames[i].isVisible()) player = (Player2) frames[i];
		}
		return player;
	}

	private Track song(String title) {
		for (int i = 0; i < TrackRegistry.songs.size(); i++) {
			if (((Track) TrackRegistry.songs.get(i)).title.equals(title)) return (Track) TrackRegistry.songs.get(i);
		}
		return null;
	}

	/**
	 * A snapshot of the song list model's items, for comparing with an expected list.
	 */
	private List listed() {
		return Arrays.asList(player.songModel.items.toArray());
	}

	private static Component find(Container parent, Class type, String text) {
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component c = children[i];
			// A depth-first search that returns the first match in component order; with text
			// given, the match is cast to AbstractButton, so text only works with button types.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return c;
			if (c instanceof Container && (c = find((Container) c, type, text)) != null) return c;
		}
		return null;
	}

	/** Waits for a showing dialog with the given title. */
	private static JDialog dialog(String title) throws Exception {
		// Up to 100 polls 50 ms apart, about 5 seconds, before the AssertionError.
		for (int n = 0; n < 100; n++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing() && title.equals(((JDialog) windows[i]).getTitle())) {
					return (JDialog) windows[i];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Answers the option pane that the action opens: types the text, if any, and presses the
	 * button. Returns the pane's message.
	 */
	private Object answer(AbstractButton action, String title, String text, String button) throws Exception {
		// Must not wait: the option pane is modal, so invokeAndWait would block until it closed
		// and the button could never be pressed.
		click(action, false);
		JDialog pane = dialog(title);
		// The text field is looked up only when text is given, so text is null for panes without
		// one.
		if (text != null) ((JTextField) find(pane, JTextField.class, null)).setText(text);
		Object message = ((JOptionPane) find(pane, JOptionPane.class, null)).getMessage();
		// The click on the pane's button waits, and the flush after it lets any events it queued
		// run before returning.
		click((AbstractButton) find(pane, AbstractButton.class, button), true);
		flushEvents();
		return message;
	}

	/** Waits until the event thread has run what was handed to it so far. */
	static void flushEvents() throws Exception {
		// Events run in order, so once this empty task has run, every event queued before it has
		// run too.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Clicks on the event thread, as a user does; wait is false for a click that opens a modal dialog. */
	private static void click(final AbstractButton button, boolean wait) throws Exception {
		Runnable click = new Runnable() {
			public void run() {
				button.doClick();
			}
		};
		if (wait) SwingUtilities.invokeAndWait(click);
		else SwingUtilities.invokeLater(click);
	}

	private static void key(final Component c, final int id, final int code, final char key) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Time and modifiers are zero; the event is dispatched straight to the component
				// on the event thread.
				c.dispatchEvent(new KeyEvent(c, id, 0, 0, code, key));
			}
		});
	}

	/** Plays the row with Enter, on the event thread, where the timer starts the next track too. */
	private void play(int row) throws Exception {
		player.songList.setSelectedIndex(row);
		// A typed Enter on the list plays the selected row.
		key(player.songList, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n');
	}

	private void playNext() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				player.playNext();
			}
		});
	}

	private static void type(Component c, String text) throws Exception {
		for (int i = 0; i < text.length(); i++) {
			key(c, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, text.charAt(i));
		}
	}

	@Test
	public void startLoadsLibraryStatisticsPlaylistsAndSettings() throws Exception {
		writeLibrary(LIBRARY);
		String queen = new File(temp.getRoot(), "Bohemian.mp3").getPath();
		// One statistics line whose key is the first row's lower-cased artist, album, track and
		// title, with a play count of 5.
		FileOutputStream out = new FileOutputStream(data + "stat.txt");
		out.write(("[JavaTunes statistic]\n\"abba|gold|1|sos\",\"\",\"5\"\n").getBytes());
		out.close();
		out = new FileOutputStream(data + "mine.txt");
		out.write(("\"" + queen + "\",\"\"").getBytes());
		out.close();
		out = new FileOutputStream(data + "settings.txt");
		// Names a playlist "Mine" stored in mine.txt, turns random play off and the album cover
		// on.
		out.write("Playlists=\"Mine\",\"mine.txt\"\nPlayRandom=0\nShowAlbumCover=1\n".getBytes());
		out.close();

		start();
		assertEquals(3, player.songModel.getSize());
		assertEquals(5, song("SOS").playCount);
		// Two entries; choosing the second lists only the path written to mine.txt.
		assertEquals(2, player.playlistCombo.getItemCount());
		player.playlistCombo.setSelectedIndex(1);
		assertEquals(Arrays.asList(new Object[] { song("Bohemian") }), listed());
		assertFalse(player.randomItem.isSelected());
	}

	@Test
	public void firstStartWithoutDataOpensAnEmptyLibrary() {
		// The folder is still empty here, so it can be deleted; start must create it again.
		new File(data).delete();
		start();
		assertEquals(0, player.songModel.getSize());
		assertTrue(new File(data).isDirectory());
		assertTrue(player.statusLabel.getText().startsWith("0 songs"));
	}

	@Test
	public void songListFiltersByYearGenreAndAlbumsAndTypeAhead() throws Exception {
		writeLibrary(LIBRARY);
		start();
		player.yearCombo.setSelectedItem("1980");
		assertEquals(Arrays.asList(new Object[] { song("Bohemian") }), listed());
		// Index 0 sets the year filter back so that only the genre filter acts next.
		player.yearCombo.setSelectedIndex(0);
		player.genreCombo.setSelectedItem("Pop");
		assertEquals(Arrays.asList(new Object[] { song("SOS"), song("Waterloo") }), listed());

		player.genreCombo.setSelectedIndex(0);
		// A typed key followed by its release moves the selection to the third row's track.
		type(player.songList, "q");
		key(player.songList, KeyEvent.KEY_RELEASED, KeyEvent.VK_Q, 'q');
		assertSame(song("Bohemian"), player.songList.getSelectedValue());
		assertEquals("Song: Bohemian", player.tagPanel.songLabel.getText());

		// In the albums view only the two rows sharing artist and album form a group.
		player.albumsBox.doClick();
		assertTrue(player.songList.showingAlbums);
		assertEquals(1, player.songModel.getSize());
		assertEquals("Gold", ((AlbumGroup) player.songModel.getElementAt(0)).album);
	}

	@Test
	public void selectingASongShowsItsFrontCoverFirstAndAClickTheNext() throws Exception {
		writeLibrary(LIBRARY);
		// Two empty picture files beside the songs; the first cover shown must be the one named
		// Front, and a refresh moves on to the other.
		new FileOutputStream(new File(temp.getRoot(), "back.jpg")).close();
		new FileOutputStream(new File(temp.getRoot(), "Front.jpg")).close();
		start();
		// A picture embedded with the standard MIME type image/jpeg
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// x * y * 4099 gives the pixels differing colours across the picture.
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) picture.setRGB(x, y, x * y * 4099);
		ByteArrayOutputStream apic = new ByteArrayOutputStream();
		// The APIC header: MIME type, a NUL, picture type 3 (front cover in ID3v2) and an empty,
		// NUL-ended description, then the JPEG bytes.
		apic.write("image/jpeg\0\003\0".getBytes());
		ImageIO.write(picture, "jpg", apic);
		File embedded = new File(temp.newFolder("art"), "Embedded.mp3");
		Files.write(embedded.toPath(), LibraryScanTest.id3v2(3, new byte[][] { LibraryScanTest.frame("APIC", 3, 0, apic.toByteArray()) }));
		player.coverPanel.showFile(new TagReader().read(embedded));
		// Waits up to about 2 seconds for the cover loader to finish; width 40 proves the embedded
		// picture was decoded.
		for (int n = 0; player.coverPanel.loader != null && n < 200; n++) Thread.sleep(10);
		assertEquals(40, player.coverPanel.cover.getWidth(null));

		player.songList.setSelectedIndex(0);
		player.songList.onSelectionChanged();
		assertEquals(new File(temp.getRoot(), "Front.jpg").getPath(), player.coverPanel.currentPath);
		player.coverPanel.refresh();
		assertEquals(new File(temp.getRoot(), "back.jpg").getPath(), player.coverPanel.currentPath);
	}

	@Test
	public void queuePlaysBeforeRandomAndAlbumsTrackByTrack() throws Exception {
		writeLibrary(LIBRARY);
		// Random play is on before start, so the queue must still come first.
		Settings.setFlag("PlayRandom", true);
		start();
		SongPopupMenu menu = player.songList.popupMenu;
		// targetIndex is the list row the popup menu's actions work on.
		menu.targetIndex = 2;
		click(menu.playNowItem, true);
		assertSame(song("Bohemian"), player.currentTrack);

		player.albumsBox.doClick();
		menu.targetIndex = 0;
		// The album group goes to the front of the queue and its tracks play one per playNext.
		menu.addFrontItem.doClick();
		AlbumGroup album = (AlbumGroup) player.queueModel.getElementAt(0);
		playNext();
		assertSame(song("SOS"), player.currentTrack);
		// While its first track plays the album stays queued with currentIndex 0; after its second
		// it leaves the queue.
		assertEquals(0, album.currentIndex);
		playNext();
		assertSame(song("Waterloo"), player.currentTrack);
		assertEquals(0, player.queueModel.getSize());

		// The clipboard must hold the file path of the first row's track.
		menu.copyPathItem.doClick();
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals(song("SOS").filePath, copied);

		player.albumsBox.doClick();
		menu.targetIndex = 0;
		menu.addFrontItem.doClick();
		// Added twice, then the selected first queue row is deleted, leaving one.
		menu.addFrontItem.doClick();
		player.queueList.setSelectedIndex(0);
		player.queueList.deleteSelected();
		assertEquals(1, player.queueModel.getSize());

		// Playing from the song list takes its row directly, not from the queue.
		play(1);
		assertSame(song("Waterloo"), player.currentTrack);

		// The queue's selection stays on its song when the first row is played and removed.
		menu.targetIndex = 2;
		menu.addFrontItem.doClick();
		player.queueList.setSelectedIndex(1);
		// Playing the queue's first row removes it; the selection must move with the song it was
		// on.
		playNext();
		assertSame(song("SOS"), player.queueList.getSelectedValue());
	}

	@Test
	public void newPlaylistGetsSongsLosesDeletedOnesAndComesBack() throws Exception {
		writeLibrary(LIBRARY);
		start();
		// The new-playlist action asks for the name in an "Input" pane.
		answer(player.newPlaylistItem, "Input", "Mine", "OK");
		Playlist mine = player.currentPlaylist();
		assertEquals("Mine", mine.name);

		player.playlistCombo.setSelectedIndex(0);
		player.songList.setSelectedIndices(new int[] { 0, 2 });
		// Rows 0 and 2 are added to the playlist; a message pane confirms and is closed with OK.
		answer(player.addToPlaylistItem, Common.programName, null, "OK");
		player.playlistCombo.setSelectedItem(mine);
		assertEquals(Arrays.asList(new Object[] { song("SOS"), song("Bohemian") }), listed());
		player.songList.setSelectedIndex(0);
		// Deleting in a playlist view removes the song from that playlist only; the library still
		// holds 3.
		player.songList.onDelete();
		assertEquals(Arrays.asList(new Object[] { song("Bohemian") }), listed());
		assertEquals(3, TrackRegistry.songs.size());

		// A playlist that could not be written stays unsaved, and the next save writes it.
		File file = new File(data + mine.fileName);
		// A folder at the playlist's file path makes the write fail, so the playlist stays marked
		// modified until the folder is gone and the exit in restart saves it.
		assertTrue(file.mkdir());
		player.playlistManager.savePlaylists();
		assertTrue(mine.modified);
		assertTrue(file.delete());
		restart();
		assertEquals("Mine", player.playlistCombo.getItemAt(1).toString());
		player.playlistCombo.setSelectedIndex(1);
		assertEquals(1, player.songModel.getSize());
		// Deleting the playlist leaves a single combo entry.
		player.deletePlaylistItem.doClick();
		assertEquals(1, player.playlistCombo.getItemCount());
	}

	@Test
	public void randomPlaySkipsTheTickedGenres() throws Exception {
		writeLibrary(LIBRARY);
		start();
		player.randomItem.setSelected(false);
		// Cleared first, so the click both ticks random play and fires its action.
		player.randomItem.doClick();
		FrameExcept except = new FrameExcept(player, false, player.trackRegistry.getGenres());
		for (int i = 0; i < except.genreList.getModel().getSize(); i++) {
			JCheckBox box = (JCheckBox) except.genreList.getModel().getElementAt(i);
			// Only the Pop box is ticked, so every random pick must be the one Rock track.
			box.setSelected(box.getText().equals("Pop"));
		}
		except.saveButton.doClick();
		for (int i = 0; i < 10; i++) {
			playNext();
			assertEquals("Rock", player.currentTrack.genre);
		}
	}

	@Test
	public void duplicatesPairUpPlayAndDeleteMovesTheFile() throws Exception {
		// One row has no album, track, year or genre; the last two rows repeat earlier ones with
		// different case and punctuation.
		writeLibrary(new String[][] { { "Abba", "Gold", "1", "SOS", "1975", "Pop" }, { "Zed", "", "", "Blank", "", "" },
				{ "ABBA", "Hits", "3", "S.O.S", "1975", "Pop" }, { "Queen", "Opera", "11", "Bohemian", "1980", "Rock" },
				{ "QUEEN", "Live", "1", "Bohemian.", "1980", "Rock" } });
		start();
		// A track with neither artist nor title is passed over.
		song("Blank").artist = "";
		song("Blank").title = "";
		final DuplicateDialog duplicates = new DuplicateDialog(player);
		final List rows = new ArrayList();
		duplicates.pairModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				rows.add(SwingUtilities.isEventDispatchThread() + " " + e.getFirstRow() + "-" + e.getLastRow());
			}
		});
		// The finder's own thread reports; the table changes on the event thread, one new row at a time.
		new DuplicateFinder(duplicates).run();
		flushEvents();
		assertEquals(Arrays.asList(new Object[] { "true 0-0", "true 1-1" }), rows);
		assertEquals("Process ended. Duplicates found : 2", duplicates.statusLabel.getText());
		duplicates.pairTable.setRowSelectionInterval(0, 0);
		duplicates.playFirstButton.doClick();
		assertTrue(player.audioPlayer.playing);

		Track second = duplicates.selectedPair.second;
		// The confirmation is answered Yes; the file must then be moved into the deleted folder
		// under its own name and leave the library.
		answer(duplicates.deleteSecondButton, Common.programName, null, "Yes");
		assertFalse(new File(second.filePath).exists());
		assertTrue(new File(Common.deletedFolder + new File(second.filePath).getName()).exists());
		assertFalse(TrackRegistry.songs.contains(second));
	}

	@Test
	public void playsAreCountedStarredAndKeptOverARestart() throws Exception {
		writeLibrary(LIBRARY);
		start();
		for (int i = 0; i < 3; i++) {
			// Each Enter plays row 0 again and counts a play; after 3 the track counts as popular.
			play(0);
		}
		assertEquals(3, song("SOS").playCount);
		assertTrue(Statistics.isPopular(song("SOS").playCount));
		// The count comes back after a restart, so exit saved it and start read it again.
		restart();
		assertEquals(3, song("SOS").playCount);
	}

	@Test
	public void miniWindowShowsThePlayingSongAndControlsPlayback() throws Exception {
		writeLibrary(LIBRARY);
		start();
		play(0);
		// Minimizing hides the main window and shows the small one with the playing track.
		player.minimizeItem.doClick();
		WindowMinimum mini = player.windowMinimum;
		assertTrue(mini.isVisible());
		assertFalse(player.isVisible());
		assertEquals("Abba : Gold : SOS", mini.infoLabel.getText());

		mini.pauseButton.doClick();
		assertTrue(player.audioPlayer.paused);
		mini.playButton.doClick();
		assertFalse(player.audioPlayer.paused);
		// The mini window passes a "volume" message with a percentage on to the audio player.
		mini.sendMessage(new Integer(40), "volume");
		assertEquals(40, player.audioPlayer.getVolumePercent());
		mini.stopButton.doClick();
		assertFalse(player.audioPlayer.playing);
		// A double click (click count 2) brings the main window back and disposes the mini window.
		mini.mouseClicked(new MouseEvent(mini, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		assertTrue(player.isVisible());
		assertFalse(mini.isDisplayable());
	}

	/** A drop of the given files, as the system hands it to a drop target. */
	private void drop(DropTarget target, final File[] files) {
		// The event's transferable offers only the Java file list flavour and hands back the given
		// files.
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return flavor.equals(DataFlavor.javaFileListFlavor);
					}

					public Object getTransferData(DataFlavor flavor) {
						return Arrays.asList(files);
					}
				};
			}
		});
	}

	@Test
	public void droppedFilesJoinTheLibraryOrTheQueue() throws Exception {
		start();
		final File folder = temp.newFolder("dropped");
		Files.copy(new File("src/test/resources/tone.mp3").toPath(), new File(folder, "a.mp3").toPath());
		Files.copy(new File("src/test/resources/tone.ogg").toPath(), new File(folder, "b.ogg").toPath());
		new FileOutputStream(new File(folder, "notes.txt")).close();
		AbstractButton dropAction = new JButton();
		dropAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The drop runs inside a button's action so answer can click it without waiting,
				// since the drop opens a modal message.
				drop(player.songList.getDropTarget(), new File[] { folder });
			}
		});
		// Of the three files in the folder only the MP3 and the Ogg join the library.
		assertEquals("2 new files added", answer(dropAction, "Message", null, "OK"));
		assertEquals(2, TrackRegistry.songs.size());
		assertEquals(2, player.songModel.getSize());

		// A drop on the queue queues the file without adding it to the library.
		drop(player.queueList.getDropTarget(), new File[] { copyTone("queued.mp3") });
		assertEquals(1, player.queueModel.getSize());
		assertEquals(2, TrackRegistry.songs.size());
	}

	@Test
	public void loadSongsOpensOnlyAfterTheLoginAcceptsThePassword() throws Exception {
		start();
		// The load action first opens a modal login, hence the click without waiting.
		click(player.loadItem, false);
		JDialog login = dialog("Login");
		Component password = find(login, JPasswordField.class, null);
		type(password, "wrong");
		// Escape after a wrong password closes the login, and no Load songs window may exist.
		key(password, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, (char) 27);
		key(password, KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, (char) 27);
		assertFalse(login.isShowing());
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			assertFalse(windows[i] instanceof FrameLoader);
		}

		click(player.loadItem, false);
		login = dialog("Login");
		((FrameLogin) login).rememberMinuteBox.setSelected(true);
		type(find(login, JPasswordField.class, null), "changeme");
		click(((FrameLoader) dialog("Load songs")).closeButton, true);
		// Remembered: the next time opens at once
		click(player.loadItem, false);
		click(((FrameLoader) dialog("Load songs")).closeButton, true);

		// A password in the settings takes the place of the built-in one.
		FrameLogin.timeLastLogin = -1;
		Settings.setString("Password", "secret");
		click(player.loadItem, false);
		type(find(dialog("Login"), JPasswordField.class, null), "secret");
		click(((FrameLoader) dialog("Load songs")).closeButton, true);
	}

	@Test
	public void exitSavesTheChangedLibraryAndTheSettings() throws Exception {
		writeLibrary(LIBRARY);
		start();
		player.randomItem.setSelected(true);
		// Ticked first, so the click turns random play off, which exit must save as PlayRandom=0.
		player.randomItem.doClick();
		player.songList.setSelectedIndex(2);
		// Deleting the third row from the library marks it changed, so exit writes songs.xml
		// without that track.
		player.songList.onDelete();
		player.exit();
		// Cleared so tearDown does not call exit a second time.
		player = null;
		String songs = new String(Files.readAllBytes(new File(Common.songFileLocation).toPath()));
		assertTrue(songs.indexOf("Waterloo") > 0);
		assertEquals(-1, songs.indexOf("Bohemian"));
		String settings = new String(Files.readAllBytes(new File(Common.settingFileLocation).toPath()));
		assertTrue(settings.indexOf("PlayRandom=0") >= 0);
	}
}
