/*
 * Exercises the player screen, the home screen's player bar and the playback controls, using
 * AppTestSupport's server, player and queue helpers. Each test fills the static PlaybackQueue,
 * opens a screen, then starts or runs the song service and waits until the player state and the
 * views agree. Clicks go through a helper that idles the main looper, so work posted by the tap
 * runs before the assertions. The queue and its flags are static and shared, so setUp runs the
 * shared app setup before every test.
 */
package com.valvalin.ost2018;

import static com.valvalin.ost2018.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalin.ost2018.activity.MainActivity;
import com.valvalin.ost2018.activity.PlayerActivity;
import com.valvalin.ost2018.service.SongService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.ImageCache;
import unnamed.PlaybackControls;
import unnamed.PlaybackQueue;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        setUpApp();
    }

    /** Taps the view and lets the main thread run what the tap posted. */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // The resource id the drawable was created from, which tells the on and off icons apart
        // without comparing bitmaps.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void playerScreenShowsTheTrackAndItsButtonsDriveTheService() throws Exception {
        queue(0);
        // Pointing the artwork at the test server gives the disc and the background a real image
        // to load.
        PlaybackQueue.playingTracks.get(0).setArtworkURL(server.url() + "artwork/song-101.png");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // The loading indicator shows until the service has started, and must turn GONE once the
        // track is ready.
        assertEquals(View.VISIBLE, visibility(root, R.id.img_loading));
        startService();
        waitFor(() -> visibility(root, R.id.img_loading) == View.GONE);
        assertEquals("Song 101", text(root, R.id.tv_song_name));
        assertEquals("Artist 101 - Score", text(root, R.id.tv_artist_name));
        assertEquals("2:00", text(root, R.id.tv_end_time));
        ImageView disc = activity.findViewById(R.id.image_disc);
        // Waits until the disc has left its default drawable, that is, until the artwork has
        // arrived.
        waitFor(() -> disc.getDrawable() != null && shadowOf(disc.getDrawable()).getCreatedFromResId() != R.drawable.default_disc);
        ImageView background = activity.findViewById(R.id.background);
        waitFor(() -> background.getDrawable() != null);
        // Advances the clock by ten seconds of playback, so the resume check below can tell a
        // resume from a restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        click(root, R.id.btn_player_pause);
        waitFor(() -> !player.isReallyPlaying() && visibility(root, R.id.btn_player_play) == View.VISIBLE);
        click(root, R.id.btn_player_play);
        waitFor(() -> player.isReallyPlaying() && visibility(root, R.id.btn_player_pause) == View.VISIBLE);
        assertTrue("resumed, not restarted", player.getCurrentPositionRaw() >= 10000);

        // Repeat is turned on before skipping, so the service plays the next track with looping.
        click(root, R.id.btn_repeat);
        click(root, R.id.btn_player_next);
        assertEquals(1, PlaybackQueue.currentIndex);
        assertEquals("Song 102", text(root, R.id.tv_song_name));
        assertNull("no artwork, no background", background.getDrawable());
        waitPlayingCurrent();
        assertTrue("repeat set on the screen is what the service uses", mediaPlayer.isLooping());
        click(root, R.id.btn_player_previous);
        assertEquals(0, PlaybackQueue.currentIndex);
        waitPlayingCurrent();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTrackThatComesRoundAgainPlaysAndTheControlsFitTheScreen() throws Exception {
        queue(0);
        String artwork = server.url() + "artwork/song-101.png";
        PlaybackQueue.playingTracks.get(0).setArtworkURL(artwork);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // The first screen puts the artwork in the shared cache. A second screen built after that
        // must show it from the cache straight away.
        waitFor(() -> ImageCache.getInstance().getBitmap(artwork) != null);
        assertNotNull("a screen opened now shows the cached artwork at once", ((ImageView) Robolectric
                .buildActivity(PlayerActivity.class).setup().get().findViewById(R.id.background)).getDrawable());
        startService();
        waitFor(() -> visibility(root, R.id.btn_player_pause) == View.VISIBLE);
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        // Each transport control must have a width, start inside the screen, end within the
        // screen's width and, if it is text, fit on one line.
        for (int id : new int[] {R.id.btn_shuffle, R.id.btn_player_previous, R.id.btn_player_pause, R.id.btn_player_next, R.id.btn_repeat}) {
            View control = root.findViewById(id);
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            assertTrue("whole on the screen", control.getWidth() > 0 && at[0] >= 0 && at[0] + control.getWidth() <= screenWidth
                    && !(control instanceof TextView && ((TextView) control).getLineCount() > 1));
        }

        click(root, R.id.btn_player_next);
        waitPlayingCurrent();
        // Skipping next and then previous brings the first track round again, and it must play
        // once more.
        click(root, R.id.btn_player_previous);
        waitPlayingCurrent();
        assertEquals(0, PlaybackQueue.currentIndex);
    }

    @Test
    public void shuffleAndRepeatToggleWithTheirIcons() throws Exception {
        // The queue is filled directly with one track and no service is started, so only the
        // toggle flags and icons are checked.
        PlaybackQueue.playingTracks.add(track(101));
        View root = Robolectric.buildActivity(PlayerActivity.class).setup().get().getWindow().getDecorView();
        assertEquals(R.drawable.ic_player_v4_shuffle_off, icon(root, R.id.btn_shuffle));

        // Each click flips the static flag and swaps the icon. A second click turns both off
        // again.
        click(root, R.id.btn_shuffle);
        click(root, R.id.btn_repeat);
        assertTrue(PlaybackQueue.shuffleEnabled && PlaybackQueue.repeatEnabled);
        assertEquals(R.drawable.ic_player_v4_shuffle_on, icon(root, R.id.btn_shuffle));
        assertEquals(R.drawable.ic_player_v4_repeat_all, icon(root, R.id.btn_repeat));

        click(root, R.id.btn_shuffle);
        click(root, R.id.btn_repeat);
        assertFalse(PlaybackQueue.shuffleEnabled || PlaybackQueue.repeatEnabled);
        assertEquals(R.drawable.ic_player_v4_shuffle_off, icon(root, R.id.btn_shuffle));
        assertEquals(R.drawable.ic_player_v4_repeat_off, icon(root, R.id.btn_repeat));
    }

    @Test
    public void menuAndLogoOpenTheirPages() throws Exception {
        PlaybackQueue.playingTracks.add(track(101));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        // The logo starts a view intent for a page built from the queued track.
        activity.findViewById(R.id.logo).performClick();
        Intent logo = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, logo.getAction());
        assertEquals("https://soundcloud.com/ost/song-101", logo.getDataString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_more_app));
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(app.getString(R.string.more_apps_url), more.getDataString());

        // The home (up) item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsFallBackAndHideAndTheInterstitialIsAskedEveryFourthVisit() throws Exception {
        PlaybackQueue.playingTracks.add(track(101));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        // The first visit is the setup. During visits 2 to 4 the count stays at 1, and the resume
        // that makes visit 5 raises it to 2, so the interstitial is asked for on visits 1 and 5.
        for (int visit = 2; visit <= 5; visit++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, interstitialRequests());
            controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();

        PlayerActivity activity = controller.get();
        // With no ad loaded, both banners end up hidden: the first ad view, and the fallback view
        // the screen added last to the container.
        assertEquals(View.GONE, visibility(activity.getWindow().getDecorView(), R.id.ad_view));
        ViewGroup container = activity.findViewById(R.id.adViewContainer);
        View facebook = container.getChildAt(container.getChildCount() - 1);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, facebook.getVisibility());
        assertEquals(2, interstitialRequests());
    }

    private static long interstitialRequests() {
        // Each interstitial request is counted by the failed-load line it logs under the tag AAA.
        return ShadowLog.getLogsForTag("AAA").stream().filter(log -> log.msg.equals("Fullbanner is onAdFailedToLoad!")).count();
    }

    @Test
    public void playerBarOnTheHomeScreenFollowsAndDrivesTheService() throws Exception {
        MainActivity activity = startApp();
        View root = activity.getWindow().getDecorView();
        // Tapping the third row shows its title in the bar before the service has run, and the
        // loading indicator is up.
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        String title = PlaybackQueue.playingTracks.get(2).getTitle();
        assertEquals(title, text(root, R.id.tv_song_name));
        assertEquals(View.VISIBLE, visibility(root, R.id.img_loading));
        // Runs the service that the tap started, which then prepares and plays the track.
        runStartedService();
        waitFor(() -> player.isReallyPlaying() && visibility(root, R.id.btn_player_pause) == View.VISIBLE);
        assertEquals(View.GONE, visibility(root, R.id.img_loading));

        activity.findViewById(R.id.btn_player_pause).performClick();
        waitFor(() -> !player.isReallyPlaying() && visibility(root, R.id.btn_player_play) == View.VISIBLE);
        activity.findViewById(R.id.btn_player_play).performClick();
        waitFor(() -> player.isReallyPlaying());
        activity.findViewById(R.id.btn_player_next).performClick();
        assertEquals(PlaybackQueue.playingTracks.get(3).getTitle(), text(root, R.id.tv_song_name));
        waitPlayingCurrent();
        // On the home bar, the previous button has its own id, unlike on the player screen.
        activity.findViewById(R.id.btnPrevious).performClick();
        assertEquals(2, PlaybackQueue.currentIndex);
        waitPlayingCurrent();

        // Tapping the playing-song area opens the player screen.
        activity.findViewById(R.id.linearLayoutPlayingSong).performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // The rule the controls rest on.

    @Test
    public void nextAndPreviousWrapAroundTheQueue() {
        // From index 2, next wraps to 0 and previous wraps back to 2. Each skip starts the song
        // service.
        queue(2);

        PlaybackControls.skipToNext(app);
        assertEquals(0, PlaybackQueue.currentIndex);
        PlaybackControls.skipToPrevious(app);
        assertEquals(2, PlaybackQueue.currentIndex);
        assertEquals(SongService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
