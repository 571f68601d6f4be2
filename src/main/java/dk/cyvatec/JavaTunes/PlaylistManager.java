/*
 * Keeps the playlists with the global playlist always at index 0, followed by user playlists named
 * in the "Playlists" setting. That setting is a CSV line of alternating name and file name;
 * loadPlaylists reads it, and savePlaylists rewrites it when the static changed flag is set, then
 * has every user playlist save its own file. Loops over user playlists start at index 1 to skip
 * the global one.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

final class PlaylistManager {
	public ArrayList playlists = new ArrayList();
    public static boolean dirty = false;
    public static boolean changed = false;
    
	PlaylistManager() {
		playlists.add(new Playlist("the Global Playlist"));
	}
    
    /**
     * The global playlist takes the given list reference itself, so later changes to that list
     * show in the playlist.
     */
    public final Playlist setGlobalPlaylistSongs(ArrayList songs) {
		Playlist playlist = (Playlist)this.playlists.get(0);
		playlist.songs = songs;
		return playlist;
	}
	
	public final void loadPlaylists() {
		String playlistList = Settings.getString("Playlists");
		DebugLog.log("Playlists : " + playlistList);
		
		if (playlistList == null) return;
		
		String[] arr = CsvUtil.splitCsvLine(playlistList);
		// Steps by two: "Rock,rock.pl,Jazz,jazz.pl" gives Rock stored in rock.pl and Jazz stored
		// in jazz.pl.
		for (int i = 0; i < arr.length; i+=2) {
			Playlist playlist = new Playlist(arr[i], arr[i+1]);
			addPlaylist(playlist);
		}
	}
	
	public final void removePlaylist(Playlist playlist) {
		for (int i = 1; i < playlists.size(); i++) {
			Playlist listed = (Playlist)playlists.get(i);
			if (listed.fileName.equals(playlist.fileName)) {
				playlists.remove(i);
			}
		}
	}
	
	public final void addPlaylist(Playlist playlist) {
		playlists.add(playlist);
	}
	
	public final Playlist findPlaylist(String name) {
		for (int i = 0; i < playlists.size(); i++) {
			Playlist playlist = (Playlist)playlists.get(i);
			if (playlist.name.equals(name)) {
				return playlist;
			}
		}
		return null;
	}
	
    public final boolean hasUnsavedPlaylists() {
        if (changed) return true;
        
        for (int i = 1; i < playlists.size(); i++) {
            Playlist playlist = (Playlist)playlists.get(i);
            if (playlist.modified) {
                return true;
            }
        }
        return false;
    }

    public final void savePlaylists() {
        DebugLog.log("public void save() : " + changed);
		if (changed) {
			DebugLog.log("nye playtlists");
			
			// With three user playlists the array has six slots, each name at an even index and
			// its file name just after.
			String[] arr = new String[(playlists.size() -1) * 2];
			for (int i = 0; i < playlists.size()-1; i++) {
				Playlist playlist = (Playlist)playlists.get(i+1);
				arr[i*2]     = playlist.name;
				arr[i*2+1] = playlist.fileName;
			}
			
			String list = CsvUtil.joinCsvLine(arr);
			Settings.setString("Playlists", list);
		}
		
		for (int i = 1; i < playlists.size(); i++) {
			Playlist playlist = (Playlist)playlists.get(i);
			playlist.save();
		}
	}
}
