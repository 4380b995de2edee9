/*
 * Robolectric tests of the home list against the local SoundCloud API server, whose playlist holds
 * 25 tracks served in pages of ten. They cover loading more rows on scroll, each track listed once
 * after returning from the player or the playlists screen, the error message for each kind of
 * failure, and a tap that queues the tracks and plays one with a notification. They also cover the
 * adapter's insert positions, the default artwork, a tap while offline, and the row menu's
 * add-to-queue and add-to-playlist actions. The queue is static shared state, so each test first
 * resets it through setUpApp.
 */
package com.valvalin.ost2018;

import static com.valvalin.ost2018.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalin.ost2018.activity.MainActivity;
import com.valvalin.ost2018.adapter.TrackAdapter;
import com.valvalin.ost2018.fragment.ListHomeFragment;
import com.valvalin.ost2018.service.SongService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import soundcloud.SoundCloudApiServer;
import unnamed.PlaybackQueue;
import unnamed.Playlist;
import unnamed.PlaylistManager;
import unnamed.Track;
import unnamed.User;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Before
    public void setUp() throws Exception {
        // This clears the static queue and the stored playlists, so no test depends on the order
        // in which the tests run.
        setUpApp();
    }

    @Test
    public void homeListShowsTheResolvedTracksAndLoadsTheRestAsItScrolls() throws Exception {
        MainActivity activity = startApp();
        final RecyclerView list = list(activity);
        int shown = list.getAdapter().getItemCount();
        // One or two pages, depending on whether the next page has already arrived when startApp
        // returns.
        assertTrue("pages of ten: " + shown, shown == 10 || shown == 20);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(text(row, R.id.tv_track_name).isEmpty());
        // Minutes, a colon, then two-digit seconds, for example 3:07.
        assertTrue(text(row, R.id.tv_duration).matches("\\d+:\\d\\d"));
        // The row's artwork replaces the placeholder once loaded (the row may be bound anew meanwhile).
        waitFor(() -> {
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            Drawable artwork = first == null ? null : ((ImageView) first.itemView.findViewById(R.id.iv_artwork)).getDrawable();
            // The placeholder drawable carries the placeholder's resource id, and a loaded image
            // does not, so a different id means the artwork arrived.
            return artwork != null && shadowOf(artwork).getCreatedFromResId() != R.drawable.bg_default_album_art;
        });

        assertEachTrackOnceToTheEnd(list);
    }

    @Test
    public void comingBackToTheListListsEachTrackOnce() throws Exception {
        // launchApp keeps the controller so that the test can drive the activity's lifecycle.
        ActivityController<MainActivity> controller = launchApp();
        MainActivity activity = controller.get();
        int shown = list(activity).getAdapter().getItemCount();
        // The tap fills the queue, so the player bar has a track to open.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        toThePlayerAndBack(controller);
        // Coming back from the player must neither reload the list nor append to it.
        assertEquals(shown, list(activity).getAdapter().getItemCount());
        assertEachTrackOnceToTheEnd(toThePlaylistsAndBack(activity));
        row(list(activity), 0).performClick();
        // The queue holds the whole playlist, not just the rows loaded so far.
        assertEquals(25, PlaybackQueue.playingTracks.size());
    }

    /** Scrolls the list as far as it loads: it then holds the playlist's 25 tracks, each once. */
    private static void assertEachTrackOnceToTheEnd(RecyclerView list) throws Exception {
        // Each round records the count and scrolls to the last row, which can request the next
        // page. For example, 10 rows, scroll to row 9, 20 rows, scroll to row 19, 25 rows, scroll
        // to row 24, still 25, and the loop stops.
        for (int shown = 0; shown < list.getAdapter().getItemCount(); ) {
            shown = list.getAdapter().getItemCount();
            row(list, shown - 1);
        }
        assertEquals(25, list.getAdapter().getItemCount());
        Set<String> titles = new HashSet<>();
        // The titles are read through row() because only rows that are laid out have view holders.
        for (int i = 0; i < 25; i++) {
            titles.add(text(row(list, i), R.id.tv_track_name));
        }
        assertEquals("each of the playlist's tracks once", 25, titles.size());
    }

    @Test
    public void errorPathsShowTheirMessagesAndRetryLoadsAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what the app treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = startApp();
        assertEquals(context.getString(R.string.error_internet_connection), text(offline, R.id.txt_error));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.findViewById(R.id.btn_retry).performClick();
        final RecyclerView list = list(offline);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // A server expecting a different client id rejects the app's id, and the app shows that as
        // the unauthorized message.
        SoundCloudApiServer refusing = new SoundCloudApiServer("ANOTHER_CLIENT_ID");
        refusing.start();
        System.setProperty("soundcloud.api.url", refusing.url());
        assertEquals(context.getString(R.string.msg_error_unauthorized), text(startApp(), R.id.txt_error));

        // The stopped server's port refuses connections. The message goes on with the address, so
        // only its prefix is checked.
        refusing.stop();
        assertTrue(text(startApp(), R.id.txt_error).startsWith("failed to connect to"));

        // A path under the live server that answers 404. setUpApp resets the property for the next
        // test.
        System.setProperty("soundcloud.api.url", server.url() + "gone/");
        assertEquals("http 404 not found", text(startApp(), R.id.txt_error));
    }

    @Test
    public void tappingATrackPlaysItAndShowsItsNotification() throws Exception {
        MainActivity activity = startApp();
        // The tap on row 2 queues all 25 tracks with the index at 2.
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(25, PlaybackQueue.playingTracks.size());
        assertEquals(2, PlaybackQueue.currentIndex);
        // Every field of the API's JSON reached the Track objects.
        for (Track loaded : PlaybackQueue.playingTracks) {
            User user = loaded.getUser();
            for (Object field : new Object[]{loaded.getTitle(), loaded.getStreamUrl(), loaded.getArtworkUrl(),
                    loaded.getPermalinkUrl(), loaded.getGenre(), user.getUsername(), user.getPermalinkUrl(), user.getAvatarUrl()}) {
                assertNotNull(field);
            }
            assertTrue(loaded.getId() > 0 && loaded.getDuration() > 0 && user.getId() > 0);
        }
        // anyMatch is used because a single track may have zero counts.
        assertTrue(PlaybackQueue.playingTracks.stream().anyMatch(loaded -> loaded.getFavoritingsCount() > 0
                && loaded.getPlaybackCount() > 0 && loaded.getDownloadCount() > 0));
        SongService service = runStartedService();
        Track track = PlaybackQueue.playingTracks.get(2);
        // The expected URL is built from the server address, the track id and the client id.
        assertEquals(DataSource.toDataSource(server.url() + "tracks/" + track.getId() + "/stream?client_id="
                + PlaybackQueue.getClientId()), player.getDataSource());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(track.getTitle(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(track.getTitle(), text(activity, R.id.tv_song_name));

        // Previous from the first track wraps to the last, whose page the list has not shown yet.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btnPrevious).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Track last = PlaybackQueue.playingTracks.get(24);
        // The stored stream URL of this track has no query, so the player's source carries the
        // client id appended to it.
        waitFor(() -> DataSource.toDataSource(last.getStreamUrl() + "?client_id=" + PlaybackQueue.getClientId())
                .equals(player.getDataSource()) && player.isReallyPlaying());
    }

    @Test
    public void rowsGoInWhereTheyStandAndATrackWithoutArtworkShowsTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrackAdapter adapter = new TrackAdapter(context, 1);
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        Track withArtwork = track(101);
        withArtwork.setArtworkURL(server.url() + "artwork/101-large.png");
        adapter.addTrack(withArtwork);
        adapter.addTrack(track(102));
        // Each addTrack reports an insert at the end, so the positions are 0 and then 1.
        assertEquals(Arrays.asList(0, 1), inserted);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        ImageView thumbnail = holder.itemView.findViewById(R.id.iv_artwork);
        // Binding position 0 starts loading its artwork from the server.
        adapter.onBindViewHolder(holder, 0);
        waitFor(() -> thumbnail.getDrawable() != null
                && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.bg_default_album_art);
        // Rebinding the same holder to a track without artwork must replace the loaded image with
        // the default.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(R.drawable.bg_default_album_art, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutNetworkATapOnlyShowsAToast() throws Exception {
        MainActivity activity = startApp();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the list has loaded, so only the tap sees the app as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(activity.getString(R.string.msg_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(PlaybackQueue.playingTracks.isEmpty());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void rowMenuAddsToPlayingAndToANewOrAStoredPlaylist() throws Exception {
        MainActivity activity = startApp();
        RecyclerView list = list(activity);
        ListHomeFragment fragment = (ListHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String first = text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_track_name);
        String second = text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_track_name);

        // The second argument is the row position. Add to playing queues only that row's track.
        fragment.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_add_playing), 1);
        assertEquals(1, PlaybackQueue.playingTracks.size());
        assertEquals(second, PlaybackQueue.playingTracks.get(0).getTitle());

        fragment.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_add_playlist), 0);
        // Choosing the create entry opens a second dialog that holds the name field.
        chooseItem(activity.getString(R.string.dialog_playlist_title_create));
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edtPlaylistName)).setText("Night drive");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();

        fragment.onMenuItemSelected(menuItem(activity, R.menu.menu_popup, R.id.action_add_playlist), 1);
        chooseItem("Night drive");

        Playlist stored = PlaylistManager.getInstance(activity).findPlaylistByName("Night drive");
        // The tracks are in the order they were added: row 0 when the playlist was created, then
        // row 1.
        assertEquals(2, stored.getTracks().size());
        assertEquals(first, stored.getTracks().get(0).getTitle());
        assertEquals(second, stored.getTracks().get(1).getTitle());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
