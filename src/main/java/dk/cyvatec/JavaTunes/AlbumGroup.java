package dk.cyvatec.JavaTunes;

import java.util.Vector;

/**
 *	This class is used to encapsulate a group of tracks all belonging to the same album.
 */
final class AlbumGroup
{
	public String artist;
	public String album;
	public String year;
	Vector tracks = new Vector();
	public int trackCount = 0;
	public int currentIndex = -1;

	/**
	 * Constructor
	 */
	public AlbumGroup(String artist, String album, String year)
	{
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	public final String toString()
	{
		return artist + ", " + album + ", " + year;
	}
	
	public final boolean isSameAlbum(AlbumGroup g)
	{
		// Albums are compared by concatenating artist and album, so "ab"+"c" and "a"+"bc" count as
		// the same album; the year is ignored.
		return (artist + album).equals(g.artist + g.album);
	}

	/**
	 *	This method checks if the group is complete (if signifficant)
	 */
	public final boolean isComplete()
	{
		// Checks that the tracks are numbered exactly 1..n in list order.
		if (trackCount < 2) return false;

		Track lastTrack;
		int lastTrackNo;
		try
		{
			lastTrack = (Track) tracks.lastElement();
			lastTrackNo = Integer.parseInt(lastTrack.track);
			if (trackCount != lastTrackNo) return false;

			for (int i = 1; i <= lastTrackNo; i++)
			{

				if (i != Integer.parseInt(((Track) tracks.get(i - 1)).track))
					return false;
			}
		}
		catch (Exception ex)
		{
			// If a track number is not numeric, the group counts as complete.
			return true;
		}
		return true;
	}

	public final void addTrack(Track t)
	{
		tracks.add(t);
		trackCount++;
	}

	public final Track firstTrack()
	{
		return (Track) tracks.get(0);
	}

	/**
	 *	This method returns the next track
	 * @return the next track, or null if there no more tracks
	 */
	public final Track nextTrack()
	{
		// nextTrack and hasMoreTracks share the cursor; hasMoreTracks resets it to -1 once the
		// last track is reached.
		currentIndex++;
		if (currentIndex < tracks.size())
			return (Track) tracks.get(currentIndex);
		return null;
	}

	/**
	 *	This method checks if there are more tracks, if the index reaches the end of the tracklist, the index is reset to default position
	 * @return true if there are more tracks
	 */
	public final boolean hasMoreTracks()
	{
		boolean moreTracks;
		if (!(moreTracks = currentIndex < tracks.size() -1))
		{
			currentIndex = -1;//if no more tracks, reset index pointer
		}
		return moreTracks;
	}


}
