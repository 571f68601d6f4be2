/*
 * Dialog that picks song folders, starts a FileLoader on them and shows its progress. Folders come
 * from the CSV setting "SongPath", which Browse overwrites. Start copies the option boxes into a
 * new loader thread and locks every button except Stop. The loader reports through sendMessage,
 * which moves each update onto the event thread; on the "end" message it shows the removed count
 * and unlocks the buttons. Stop and closing only clear the loader's running flag, so the scan ends
 * at its next check.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FrameLoader extends JDialogWithEscape implements ActionListener,
		MessageReceiver {

	/**
	 * Thread to load files
	 */
	private volatile FileLoader loader;

	StatsPanel infoPanel = new StatsPanel();

	JPanel optionsPanel = new JPanel();

	JPanel buttonPanel = new JPanel();

	JButton startButton = new JButton("Start");

	JButton stopButton = new JButton("Stop");

	JButton browseButton = new JButton("Browse");

	JButton closeButton = new JButton("Close");

	JCheckBox removeCheckBox = new JCheckBox("Remove deleted files");

	JCheckBox searchCheckBox = new JCheckBox("Search for new files");
	
	JCheckBox md5CheckBox = new JCheckBox("Calculate MD5");

	public boolean reload = false;

	/**
	 * Holds the folders from the last loadSongPath or Browse. It stays null until the setting
	 * exists, which keeps Start disabled.
	 */
	File[] songFolders = null;

	/**
	 * Creates a FrameLoader
	 * 
	 * @param owner
	 *            Frame to construct from
	 * @param modal
	 * @param startLoad
	 *            starts loading at once if song folders are set
	 */
	public FrameLoader(Frame owner, boolean modal, boolean startLoad) {
		super(owner, modal);
		this.setSize(360, 420);

		// Disabled and unchecked here, so a new dialog passes calcMD5 as false.
		md5CheckBox.setEnabled( false);
		
		optionsPanel.setLayout( new BoxLayout( optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.add( removeCheckBox);
		optionsPanel.add( searchCheckBox);
		optionsPanel.add( md5CheckBox);
		

		removeCheckBox.setSelected( false);
		searchCheckBox.setSelected( true);
		md5CheckBox.setSelected( false);

		buttonPanel.add(browseButton);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(closeButton);

		DialogHelper.setFixedSize(browseButton, 80, 22);
		DialogHelper.setFixedSize(startButton, 80, 22);
		DialogHelper.setFixedSize(stopButton, 80, 22);
		DialogHelper.setFixedSize(closeButton, 80, 22);

		stopButton.setEnabled(false);
		startButton.setEnabled(false);

		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 0.33;
		gbc.weightx = 1;
		gbc.insets = new Insets(2, 2, 0, 0);
		this.getContentPane().add(infoPanel, gbc);

		gbc.gridy = 1;
		this.getContentPane().add(optionsPanel, gbc);

		gbc.gridy = 2;
		this.getContentPane().add(buttonPanel, gbc);

		loadSongPath();

		browseButton.addActionListener(this);
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		closeButton.addActionListener(this);
		DialogHelper.initDialog(this);
		this.setTitle("Load songs");
		this.setResizable( false);
		// Auto-start only happens when the setting supplied folders; doClick goes through
		// actionPerformed like a real click.
		if (startLoad)
			if (songFolders != null)
				startButton.doClick();
	}

	/** Closes the dialog */
	protected void closeDialog() {
		if (loader != null)
			loader.running = false;
		loader = null;
		dispose();
	}

	private void loadSongPath() {
		String songPath = Settings.getString("SongPath");
		if (songPath == null)
			return;
		// Each CSV entry becomes one root. The stats panel is reset to zeros, with the first
		// folder shown in the folder slot.
		String[] folders = CsvUtil.splitCsvLine(songPath);
		songFolders = new File[folders.length];
		for (int x = 0; x < folders.length; x++) {
			songFolders[x] = new File(folders[x]);
		}
		infoPanel.setStatistics("0", "0", "0", "0", "0", folders[0], "0", "0", "0", "0", "0", "0");
		startButton.setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == startButton) {
			reload = true;
			startLoading();
		} else if (e.getSource() == closeButton) {
			this.closeDialog();
		} else if (e.getSource() == stopButton) {
			if (loader != null) {
				loader.running = false;
			}
		} else if (e.getSource() == browseButton) {
			String path = "";
			// The chooser opens in the first saved folder, or at an empty path when none are set.
			if (songFolders != null)
				path = songFolders[0].getPath();
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setCurrentDirectory(new File(path));
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogTitle("Choose directory or directories...");
			chooser.setApproveButtonText("Choose directory");
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				songFolders = chooser.getSelectedFiles();
				String[] paths = new String[songFolders.length];
				for (int x = 0; x < paths.length; x++) {
					paths[x] = songFolders[x].getPath();
				}
				// Paths are saved before reloading, so loadSongPath re-reads the new choice from
				// Settings and enables Start.
				Settings.setString("SongPath", CsvUtil
						.joinCsvLine(paths));
				loadSongPath();
			}
		}
	}

	private void startLoading() {
		browseButton.setEnabled(false);
		startButton.setEnabled(false);
		closeButton.setEnabled(false);
		stopButton.setEnabled(true);
		// Options are copied before start because the loader thread reads them in doit.
		// MIN_PRIORITY runs the scan at the lowest thread priority.
		loader = new FileLoader(this, songFolders);
		loader.search = searchCheckBox.isSelected();
		loader.remove = removeCheckBox.isSelected();
		loader.calcMD5 = md5CheckBox.isSelected();
		loader.setPriority(Thread.MIN_PRIORITY);
		loader.start();
	}

	private void resetButtons() {
		browseButton.setEnabled(true);
		startButton.setEnabled(true);
		closeButton.setEnabled(true);
		stopButton.setEnabled(false);
		// Clearing loader once the run ends makes Stop and closeDialog skip the finished thread.
		loader = null;
	}

	/**
	 * Called on the loader thread, so the dialog changes on the event thread. "end" carries the
	 * removed count as a String; anything else is a twelve-element String array in setStatistics
	 * order.
	 */
	public void sendMessage(final Object param, final String type) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (type != null && type.equals("end")) {
					infoPanel.setDeleted((String) param);
					resetButtons();
				} else {
					// Indexes follow the loader's array; for example, values[5] is the folder
					// being scanned, or "-" once scanning is done.
					String[] values = (String[]) param;
					infoPanel.setStatistics(values[0], values[1], values[2],
							values[3], values[4], values[5], values[6],
							values[7], values[8], values[9], values[10],
							values[11]);
				}
			}
		});
	}
}
