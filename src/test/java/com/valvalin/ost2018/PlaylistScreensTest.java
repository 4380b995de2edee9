/*
 * Drives the playlist grid, its row menu and the playlist detail screen over playlists kept in the
 * default PlaylistStore. setUp seeds two playlists, Chill with tracks 1 to 3 and Road with tracks
 * 4 and 5, whose artwork and stream URLs point at the test server. Tests open screens, pick menu
 * items or tap rows, then check the static playing queue, its current index, toasts, and the
 * service and activity intents the app started. The dialog helpers idle the main looper before
 * looking up the latest dialog, so a dialog posted by a menu action is found.
 */
package com.valvalin.ost2018;

import static com.valvalin.ost2018.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.PlaybackQueue.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalin.ost2018.activity.MainActivity;
import com.valvalin.ost2018.activity.PlayerActivity;
import com.valvalin.ost2018.activity.PlaylistDetailActivity;
import com.valvalin.ost2018.service.SongService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Tests check the effect of screen actions by querying this store directly.
     */
    private final PlaylistStore store = PlaylistStore.getDefaultInstance();
    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        seed("Chill", 1, 2, 3);
        seed("Road", 4, 5);
    }

    /** A stored playlist of tracks lasting id * 61 s each. */
    private void seed(String name, long... ids) {
        Playlist playlist = new Playlist();
        playlist.setName(name);
        playlist.setTracks(new RealmList<Track>());
        for (long id : ids) {
            Track track = new Track();
            track.setId(id);
            track.setTitle("Song " + id);
            // Durations are in milliseconds: track 1 lasts 61000 ms (1:01) and track 3 lasts
            // 183000 ms (3:03).
            track.setDuration(id * 61000);
            track.setArtworkURL(server.url() + "artwork/" + id + "-large.png");
            track.setStreamURL(server.url() + "tracks/" + id + "/stream?client_id=" + getClientId());
            playlist.getTracks().add(track);
        }
        // copyOrUpdate inside a write transaction stores the playlist together with its tracks.
        store.beginTransaction();
        store.copyOrUpdate(playlist);
        store.commitTransaction();
    }

    private Playlist stored(String name) {
        // The first playlist with exactly this name, or null once it has been renamed or deleted.
        return store.where(Playlist.class).equalTo("name", name).findFirst();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real row-menu item, as the popup hands it to the listener. */
    private static void assertIntent(Class<?> target, Intent intent) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
    }

    /**
     * Playing from a screen must start both the song service and the player screen.
     */
    private void assertPlayerStarted() {
        assertIntent(SongService.class, started.getNextStartedService());
        assertIntent(PlayerActivity.class, started.getNextStartedActivity());
    }

    /** The queue holds unmanaged copies of the tracks with these ids, in order. */
    private static void assertQueue(long... ids) {
        assertEquals(ids.length, playingTracks.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], playingTracks.get(i).getId());
            // A proxy instance would still be tied to the store.
            assertFalse(playingTracks.get(i) instanceof RealmObjectProxy);
        }
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Idles first, so a dialog posted by the last action has been shown.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText nameField() {
        return (EditText) dialog().findViewById(R.id.edtPlaylistName);
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private PlaylistFragment openPlaylists() throws Exception {
        activity = startApp();
        // Choosing the playlist menu item puts the playlist fragment into the container.
        shadowOf(activity).clickMenuItem(R.id.action_playlist);
        idle();
        grid = (RecyclerView) activity.findViewById(R.id.recycler_playlist);
        return (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void gridShowsPlaylistsAndPlaysOrQueuesAll() throws Exception {
        PlaylistFragment fragment = openPlaylists();
        assertEquals(2, grid.getChildCount());
        assertEquals("Chill", text(grid, 0, R.id.title));
        assertEquals("3 songs", text(grid, 0, R.id.count));
        ImageView cover = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playlist_cover);
        // Waits until the cover has left the default album art, which means the first track's
        // artwork has loaded.
        waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.bg_default_album_art);

        // A leftover track and an out-of-range index show that Play replaces the whole queue and
        // starts from index 0.
        playingTracks.add(new Track());
        currentIndex = 5;
        fragment.onPlaylistMenuItemSelected(menuItem(activity, R.menu.menu_album, R.id.action_playlist_play), stored("Chill"));
        assertQueue(1, 2, 3);
        assertEquals(0, currentIndex);
        assertIntent(SongService.class, started.getNextStartedService());

        // Add appends Road's tracks after Chill's in the queue and confirms with a toast.
        fragment.onPlaylistMenuItemSelected(menuItem(activity, R.menu.menu_album, R.id.action_playlist_add), stored("Road"));
        assertQueue(1, 2, 3, 4, 5);
        assertEquals("Added to playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesEmptyKeepsTracksAndDeleteUpdatesGrid() throws Exception {
        PlaylistFragment fragment = openPlaylists();
        MenuItem rename = menuItem(activity, R.menu.menu_album, R.id.action_playlist_rename);

        fragment.onPlaylistMenuItemSelected(rename, stored("Chill"));
        // An empty name is refused with a toast, and the playlist keeps its old name.
        nameField().setText("");
        ok();
        assertEquals("Rename fail", ShadowToast.getTextOfLatestToast());
        assertNotNull(stored("Chill"));

        fragment.onPlaylistMenuItemSelected(rename, stored("Chill"));
        nameField().setText("Focus");
        // A valid rename keeps the tracks and updates the first grid row's title.
        ok();
        assertNull(stored("Chill"));
        assertEquals(3, stored("Focus").getTracks().size());
        assertEquals("Focus", text(grid, 0, R.id.title));

        // Delete asks for confirmation, and OK removes the playlist from the store and from the
        // grid.
        fragment.onPlaylistMenuItemSelected(menuItem(activity, R.menu.menu_album, R.id.action_playlist_delete), stored("Road"));
        ok();
        assertNull(stored("Road"));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void tappingAPlaylistOpensItsDetail() throws Exception {
        openPlaylists();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = started.getNextStartedActivity();
        assertIntent(PlaylistDetailActivity.class, intent);
        // The detail intent carries the playlist's name under the extra key position.
        assertEquals("Road", intent.getStringExtra("position"));
    }

    private PlaylistDetailActivity openDetail(String name) {
        Intent intent = new Intent(app, PlaylistDetailActivity.class).putExtra("position", name);
        // setup() runs the full lifecycle, and the idle lets posted loading finish.
        PlaylistDetailActivity activity = Robolectric.buildActivity(PlaylistDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void detailShowsTracksAndPlaysFromFabOrTap() throws Exception {
        PlaylistDetailActivity activity = openDetail("Chill");
        assertEquals("Chill", activity.collapsingToolbarLayout.getTitle().toString());
        waitFor(() -> shadowOf(activity.imgCover.getDrawable()).getCreatedFromResId() != R.drawable.bg_default_album_art);
        assertEquals("3 songs | 6:06", activity.tvSecondTitle.getText().toString()); // 61 + 122 + 183 s
        RecyclerView list = activity.recyclerView;
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Song 2", text(list, 1, R.id.tv_track_name));

        activity.findViewById(R.id.fab).performClick();
        assertQueue(1, 2, 3);
        assertEquals(0, currentIndex);
        assertPlayerStarted();

        // Tapping a row queues the whole playlist and starts from that row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertQueue(1, 2, 3);
        assertEquals(2, currentIndex);
        assertPlayerStarted();

        // With no active network a tap only shows a toast: the queue stays empty and no service
        // starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        playingTracks.clear();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(app.getString(R.string.msg_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(playingTracks.isEmpty());
        assertNull(started.getNextStartedService());
    }

    @Test
    public void detailOfAMissingPlaylistClosesAndOneWithoutArtworkShowsTheDefaultCover() {
        // A name that matches no stored playlist makes the screen finish.
        assertTrue(openDetail("Gone").isFinishing());

        seed("Quiet", 6);
        store.beginTransaction();
        // The track is managed by the store, so it is changed inside a write transaction.
        stored("Quiet").getTracks().first().setArtworkURL(null);
        store.commitTransaction();
        PlaylistDetailActivity activity = openDetail("Quiet");
        // Track 6 lasts 6 × 61 = 366 s, shown as 6:06.
        assertEquals("1 songs | 6:06", activity.tvSecondTitle.getText().toString());
        assertEquals(R.drawable.bg_default_album_art, shadowOf(activity.imgCover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailRowMenuPlaysQueuesAndRemovesFromPlaylist() {
        PlaylistDetailActivity activity = openDetail("Chill");
        // Play from row 1 queues the whole playlist with the current index at 1.
        activity.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_play), 1);
        assertQueue(1, 2, 3);
        assertEquals(1, currentIndex);
        assertPlayerStarted();

        // Adding row 2 appends track 3 to the existing queue, making four tracks, and leaves the
        // index at 1.
        activity.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_add_playing), 2);
        assertEquals("Added to playing", ShadowToast.getTextOfLatestToast());
        assertEquals(4, playingTracks.size());
        assertEquals(3, playingTracks.get(3).getId());
        assertEquals(1, currentIndex);

        // After confirming, Chill keeps tracks 1 and 3. The list and the header refresh: 61 + 183
        // = 244 s, shown as 4:04.
        activity.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_remove_playlist), 1);
        ok();
        assertEquals(2, stored("Chill").getTracks().size());
        assertEquals(3, stored("Chill").getTracks().get(1).getId());
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Song 3", text(activity.recyclerView, 1, R.id.tv_track_name));
        assertEquals("2 songs | 4:04", activity.tvSecondTitle.getText().toString());
    }
}
