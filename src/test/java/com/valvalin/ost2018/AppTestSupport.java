package com.valvalin.ost2018;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.valvalin.ost2018.activity.MainActivity;
import com.valvalin.ost2018.activity.PlayerActivity;
import com.valvalin.ost2018.service.SongService;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import soundcloud.SoundCloudApiServer;
import unnamed.PlaybackQueue;
import unnamed.Playlist;
import unnamed.PlaylistStore;
import unnamed.Track;
import unnamed.User;

/**
 * What the tests share: the SoundCloud API stand-in, a clean queue and store, and the host's part
 * of Android that Robolectric leaves to the test (running a started service, media for the
 * MediaPlayer, letting the main thread run what other threads hand it).
 */
public class AppTestSupport {
    public static SoundCloudApiServer server;
    /** The MediaPlayer made last, the service's, and its shadow. */
    public static MediaPlayer mediaPlayer;
    public static ShadowMediaPlayer player;

    public static void setUpApp() throws Exception {
        if (server == null) {
            server = new SoundCloudApiServer(PlaybackQueue.getClientId());
            server.start();
        }
        System.setProperty("soundcloud.api.url", server.url());
        PlaybackQueue.playingTracks.clear();
        PlaybackQueue.currentIndex = 0;
        PlaybackQueue.isPlaying = false;
        PlaybackQueue.isReady = false;
        PlaybackQueue.shuffleEnabled = false;
        PlaybackQueue.repeatEnabled = false;
        PlaylistStore store = PlaylistStore.getDefaultInstance();
        store.beginTransaction();
        for (Playlist playlist : new ArrayList<>(store.where(Playlist.class).findAll())) {
            playlist.deleteFromRealm();
        }
        store.commitTransaction();
        // Every stream is two minutes long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(120000, 0);
            }
        });
        // Taps on bound buttons are ignored until the main thread runs the re-enable that a tap
        // posts; a test that ends right after a tap would leave them off for the next one.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        // Robolectric empties the main thread's queue between tests, so an image load whose result
        // was queued there never ends, and Glide would hand each later load of that image to it.
        // A new Glide for each test, as for each run of the app.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                mediaPlayer = created;
                player = shadow;
            }
        });
    }

    /** Runs the main thread's queued work until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting");
    }

    /** Starts the app and waits for the home list or its error. */
    public static MainActivity startApp() throws Exception {
        return launchApp().get();
    }

    public static ActivityController<MainActivity> launchApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Taps the player bar and comes back from the player screen that it opens: the host pauses
     * and stops the app's screen, then starts and resumes it again.
     */
    public static void toThePlayerAndBack(ActivityController<MainActivity> controller) throws Exception {
        controller.get().findViewById(R.id.linearLayoutPlayingSong).performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().restart().start().resume();
        // Time for a load to answer, had the screen asked for one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the playlists and goes back to the list below them, whose view is made anew. */
    public static RecyclerView toThePlaylistsAndBack(final MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_playlist);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 0);
        return list(activity);
    }

    public static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.lvPosts);
    }

    /** Scrolls the list to the row and returns the row's view. */
    public static View row(final RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the entry of the add-to-playlist dialog's list that shows the given text. */
    public static void chooseItem(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** An item of the menu resource, as the row's popup menu holds it. */
    public static MenuItem menuItem(Context context, int menu, int id) {
        PopupMenu popup = new PopupMenu(context, new View(context));
        popup.getMenuInflater().inflate(menu, popup.getMenu());
        return popup.getMenu().findItem(id);
    }

    /**
     * The host's part: runs the service that the app asked to start, as Android would, lists it
     * among the running services, and waits until its player is prepared.
     */
    public static SongService runStartedService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SongService service = Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1).get();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, SongService.class);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        waitFor(() -> PlaybackQueue.isReady);
        return service;
    }

    public static Track track(long id) {
        Track track = new Track();
        track.setId(id);
        track.setTitle("Song " + id);
        User user = new User();
        user.setUsername("Artist " + id);
        track.setUser(user);
        track.setGenre("Score");
        track.setDuration(120000);
        track.setPermanlinkURL("https://soundcloud.com/ost/song-" + id);
        track.setStreamUrl(server.url() + "tracks/" + id + "/stream?client_id=" + PlaybackQueue.getClientId());
        return track;
    }

    /** Queues tracks 101, 102, 103 with the index at the given one, as a tap on a track does. */
    public static void queue(int index) {
        for (long id = 101; id <= 103; id++) {
            PlaybackQueue.playingTracks.add(track(id));
        }
        PlaybackQueue.currentIndex = index;
    }

    /** Starts the service on the queue and waits until it plays. */
    public static SongService startService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SongService.class));
        SongService service = runStartedService();
        waitFor(() -> player.isReallyPlaying());
        return service;
    }

    public static SongService play(int index) throws Exception {
        queue(index);
        return startService();
    }

    /** Waits until the track at the current index plays (a new source means the player was reset first). */
    public static void waitPlayingCurrent() throws Exception {
        waitFor(() -> DataSource.toDataSource(PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex)
                .getStreamUrl()).equals(player.getDataSource()) && player.isReallyPlaying() && PlaybackQueue.isReady);
    }
}
