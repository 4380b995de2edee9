/*
 * Holds one process-wide manager, created by whichever getInstance overload runs first, that owns
 * the default PlaylistStore and answers playlist queries against it. Both overloads share the same
 * static field, so every fragment and activity works with the same store.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

public class PlaylistManager {
    private final PlaylistStore realm;
    private static PlaylistManager instance = null;

    public PlaylistManager(Application application) {
        realm = PlaylistStore.getDefaultInstance();
    }

    public static PlaylistManager getInstance(Fragment fragment) {
        if (instance == null) {
            // fragment.getActivity() has to be non-null here, so the first call from a fragment
            // must come while it is attached.
            instance = new PlaylistManager(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static PlaylistManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PlaylistManager(activity.getApplication());
        }
        return instance;
    }

    public PlaylistStore getRealm() {
        return realm;
    }

    /**
     * Turns on the store's auto refresh, a BaseRealm setting.
     */
    public void enableSync() {
        realm.setAutoRefresh(true);
    }

    public PlaylistCollection<Playlist> getPlaylists() {
        return realm.where(Playlist.class).findAll();
    }

    /**
     * Matches on the stored "name" field. Renaming in PlaylistFragment does not check for
     * duplicates, so two playlists can share a name, and then whichever the query returns first is
     * used.
     */
    public Playlist findPlaylistByName(String name) {
        return realm.where(Playlist.class)
                .equalTo("name", name)
                .findFirst();
    }
}
