package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *	This is a panel which displays some track tag information
 * @see Track
 */
final class TagInfoPanel extends JPanel
{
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
	 *	label fot genre information
	 */
	JLabel genreLabel = new JLabel();
	
	public TagInfoPanel()
	{
		this.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(songLabel);
		add(artistLabel);
		add(albumLabel);
		add(yearLabel);
		add(genreLabel);
		setTrack(null);
	}
	
	public final Insets getInsets()
    {
        return new Insets(10, 10, 10, 10);
    }
	
	/**
	 *	set the info about this track to be played. if the track parameter is null the the tag information
	 *		will be cleared
	 * @param track the track that should be displayed in terms of tag information
	 */
	public final void setTrack(Track track)
	{
		// A null track is replaced by a default Track, so the labels show that object's field
		// values.
		if (track == null) track = new Track();
		songLabel.setText("Song: " + track.title);
		artistLabel.setText("Artist: " + track.artist);
		albumLabel.setText("Album: " + track.album);
		yearLabel.setText("Year: " + track.year);
		genreLabel.setText("Genre: " + track.genre);
	}
}
