/*
 * Tests the playlist store against one shared in-memory store. It checks that a track row is
 * reused by its id across playlists, and that stored tables are checked against the model classes.
 * It also checks that detached copies of managed objects follow links only to the depth asked for.
 * Each test builds unmanaged Track and User objects and makes them managed through savePlaylist.
 * It then checks rows, links and names through the store's tables and queries. Names and ids carry
 * a per-instance suffix, so rows left by other tests never clash with them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * The store rules the playlists rest on. The store is one shared in-memory store, so every test
 * uses its own names and ids and never counts on the store being empty.
 */
public class PlaylistStoreTest {
    private final PlaylistStore store = PlaylistStore.getDefaultInstance();
    /**
     * Taken from the clock when the test object is made, so names and the track id here differ
     * from the rows earlier tests left in the shared store.
     */
    private final long id = System.nanoTime();

    private Track newTrack(long trackId, String title) {
        User user = new User();
        // The user's id is one above the track's: for a track id of 500 the user gets 501, so the
        // two ids never meet.
        user.setId(trackId + 1);
        user.setUsername("user " + trackId);
        Track track = new Track();
        track.setId(trackId);
        track.setTitle(title);
        track.setUser(user);
        return track;
    }

    /** A managed playlist of that name holding the given track, made in one transaction. */
    private Playlist savePlaylist(String name, Track track) {
        // Every write happens between begin and commit. Commit sits in finally, so the transaction
        // ends even when copyOrUpdate or the add throws.
        store.beginTransaction();
        try {
            Playlist playlist = new Playlist();
            playlist.setName(name);
            // Only the returned playlist is managed, so the track must be added to the returned
            // object's list, not to the one built above.
            playlist = store.copyOrUpdate(playlist);
            playlist.getTracks().add(track);
            return playlist;
        } finally {
            store.commitTransaction();
        }
    }

    @Test
    public void sameTrackInTwoPlaylistsIsOneRowAndRenameKeepsTracks() {
        Table tracks = store.getTable(Track.class);
        // Counted first because the shared store may already hold tracks from other tests; only
        // the difference is checked.
        long before = tracks.size();
        Track track = newTrack(id, "first title");
        Playlist a = savePlaylist("a " + id, track);
        // The same unmanaged track, now with a new title, goes into the second playlist. The size
        // and title checks below show the stored row was updated in place, not added again.
        track.setTitle("second title");
        Playlist b = savePlaylist("b " + id, track);

        assertEquals(before + 1, tracks.size());
        assertEquals(a.getTracks().first(), b.getTracks().first());
        assertEquals("second title", a.getTracks().first().getTitle());

        store.beginTransaction();
        try {
            // a is managed, so the rename must be written inside a transaction. The queries below
            // show the playlist keeps its one track under the new name.
            a.setName("renamed " + id);
            store.copyOrUpdate(a);
        } finally {
            store.commitTransaction();
        }
        assertNull(store.where(Playlist.class).equalTo("name", "a " + id).findFirst());
        Playlist renamed = store.where(Playlist.class).equalTo("name", "renamed " + id).findFirst();
        assertEquals(1, renamed.getTracks().size());
        assertEquals(id, renamed.getTracks().first().getId());
    }

    @Test
    public void validateTableRefusesATableThatDoesNotMatch() {
        // After only the playlist proxy's createTable, Track must also validate, so creating the
        // playlist table must create the Track table it links to.
        Schema schema = new Schema("mismatch", null, new DefaultRealmModuleMediator());
        MyPlaylistProxy.createTable(schema);
        assertNotNull(MyPlaylistProxy.validateTable(schema));
        assertNotNull(TrackRealmProxy.validateTable(schema));

        // Only User is created, and class_Track is built by hand with just id and title.
        // Validation must reject it and report the schema's name as the path.
        Schema missing = new Schema("missing", null, new DefaultRealmModuleMediator());
        UserRealmProxy.createTable(missing);
        Table track = missing.getTable("class_Track");
        track.addColumn(RealmFieldType.INTEGER, "id", false);
        track.addColumn(RealmFieldType.STRING, "title", true);
        try {
            TrackRealmProxy.validateTable(missing);
            fail("a class_Track without most of its columns was accepted");
        } catch (RealmMigrationNeededException e) {
            assertEquals("missing", e.getPath());
        }

        // class_User gets all four columns but no setPrimaryKey call, so the missing key is the
        // only fault left to detect.
        Schema noKey = new Schema("no key", null, new DefaultRealmModuleMediator());
        Table user = noKey.getTable("class_User");
        user.addColumn(RealmFieldType.INTEGER, "id", false);
        user.addColumn(RealmFieldType.STRING, "username", true);
        user.addColumn(RealmFieldType.STRING, "permalinkUrl", true);
        user.addColumn(RealmFieldType.STRING, "avatarUrl", true);
        try {
            UserRealmProxy.validateTable(noKey);
            fail("a class_User without its primary key was accepted");
        } catch (RealmMigrationNeededException expected) {
        }
    }

    @Test
    public void detachedCopiesFollowLinksDownToTheirDepth() {
        Playlist playlist = savePlaylist("depth " + id, newTrack(id, "deep"));
        Track managed = playlist.getTracks().first();

        // At depth 0 the copy gets the track's own fields but follows no link, so its user is null
        // even though the managed track has one.
        Track shallow = TrackRealmProxy.createDetachedCopy(managed, 0, 0,
                new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
        assertEquals(id, shallow.getId());
        assertNull(shallow.getUser());

        // These copies follow the link to the user. Both levels come back as plain objects, not
        // proxies, with the username carried over.
        List<Track> full = store.copyTracks(playlist.getTracks());
        assertEquals(1, full.size());
        assertFalse(full.get(0) instanceof RealmObjectProxy);
        assertFalse(full.get(0).getUser() instanceof RealmObjectProxy);
        assertEquals("user " + id, full.get(0).getUser().getUsername());
    }
}
