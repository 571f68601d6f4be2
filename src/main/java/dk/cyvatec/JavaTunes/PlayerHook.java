package dk.cyvatec.JavaTunes;

/**
 *	This interface lets a plug-in, such as the karaoke player, follow the playing track.
 */
public interface PlayerHook
{
	/**
	 *	@return the milliseconds played of the current track
	 */
	public int getPosition();
}
