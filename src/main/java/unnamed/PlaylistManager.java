package unnamed;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

public class PlaylistManager {
    private final ake realm;
    private static PlaylistManager instance = null;

    public PlaylistManager(Application application) {
        realm = ake.l();
    }

    /**
     * The first call of either overload creates the single shared instance; later calls return it
     * and ignore the argument. The fragment must be attached on that first call.
     */
    public static PlaylistManager getInstance(Fragment fragment) {
        if (instance == null) {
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

    public ake getRealm() {
        return realm;
    }

    /**
     * Throws ClassCastException unless realm is also an ajw.
     */
    public void enableSync() {
        ((ajw) realm).a(true);
    }

    public akp<Playlist> getPlaylists() {
        return realm.a(Playlist.class).a();
    }

    /**
     * Matches on the "name" field, which Playlist sets through setName.
     */
    public Playlist findPlaylistByName(String name) {
        return realm.a(Playlist.class)
                .a("name", name)
                .c();
    }
}
