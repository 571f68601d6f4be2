package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *	This is a panel which displays some track information and playing information
 * @see Track
 */
final class TrackInfoPanel extends JPanel
{
	public TrackInfoPanel(boolean showTagInfo)
	{
		this.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The labels are filled with empty values before they are added, so the preferred size
		// below is measured with the label prefixes already in place.
		setTrack(null);
		
		this.add(songLabel);
		this.add(artistLabel);
		this.add(albumLabel);
		this.add(yearLabel);
		this.add(timeLabel);
		this.add(formatLabel);
		this.add(trackLabel);
		
		if (showTagInfo)
		{
			// The file label is only added when showTagInfo is set, but setTrack still updates its
			// text either way.
			this.add(fileLabel);
		}
		
		// The minimum size is fixed from the size of the empty labels.
		this.setMinimumSize(getPreferredSize());
	}
	public final Insets getInsets()
    {
        return new Insets(10, 10, 10, 10);
    }
	
	private static String formatTime(int seconds)
	{
		// Formats as m:ss; for example 125 seconds gives "2:05". Minutes are not wrapped into
		// hours.
		int min = seconds / 60;
		String sec = "" + (seconds - min * 60);
		if (sec.length() == 1) sec = "0" + sec;
		return "" + min + ":" + sec;
	}
	
	/**
	 *	update the timelabel and refresh the display of this panel
	 * @param track the track to be played
	 */
	public final void updateTime(Track track)
	{
		String time = "";
		String format = "";
		if (track != null)
		{
			time = formatTime(track.elapsed);
			// A duration of 0 or less means the total is unknown, so only the elapsed time is
			// shown.
			if (track.duration > 0)
			{
				time += " of " + formatTime(track.duration);
			}
			format = track.format + " - " + track.bitrateInfo;
		}
		timeLabel.setText("Time: " + time);
		formatLabel.setText("Format: " + format);
	}
	
	/**
	 *	set the info about this track to be played. if the track parameter is null
	 *	the playing information will be cleared
	 * @param track the track to be played
	 */
	public final void setTrack(Track track)
	{
		String song = "";
		String artist = "";
		String album = "";
		String year = "";
		String trackNo = "";
		String fileName = "";
		if (track != null)
		{
			song = track.title;
			artist = track.artist;
			album = track.album;
			year = track.year;
			trackNo = track.track;
			fileName = track.filePath;
		}
		songLabel.setText("Song: " + song);
		artistLabel.setText("Artist: " + artist);
		albumLabel.setText("Album: " + album);
		yearLabel.setText("Year: " + year);
		trackLabel.setText("Track: " + trackNo);
		fileLabel.setText("File: " + fileName);
		updateTime(track);
	}
	/**
	 *	label fot song title
	 */
	JLabel songLabel = new JLabel();
	/**
	 *	label fot artist name
	 */
	JLabel artistLabel = new JLabel();
	/**
	 *	label fot album name
	 */
	JLabel albumLabel = new JLabel();
	/**
	 *	label fot year information
	 */
	JLabel yearLabel = new JLabel();
	/**
	 *	label fot time information
	 */
	JLabel timeLabel = new JLabel();
	/**
	 *	label fot format information
	 */
	JLabel formatLabel = new JLabel();
	/**
	 *	label fot track number
	 */
	JLabel trackLabel = new JLabel();
	/**
	 *	label fot file name
	 */
	JLabel fileLabel = new JLabel();
}
