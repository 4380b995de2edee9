/*
 * Checks the song service's playback through the shared test player: the foreground notification's
 * content, the broadcast and media-button controls, the player screen's seek bar, going on after a
 * track ends, stopping, audio focus, the stream URL and the error toasts. Most tests call play
 * with a queue index from the shared support. They then send the app's action broadcasts, advance
 * the main looper's clock or fire listeners captured by the shadows, and wait until the static
 * PlaybackQueue flags and the player agree.
 */
package com.valvalin.ost2018;

import static com.valvalin.ost2018.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvalin.ost2018.activity.PlayerActivity;
import com.valvalin.ost2018.service.SongService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

import unnamed.PlaybackQueue;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        setUpApp();
    }

    private View notificationView(SongService service) {
        // Inflates the remote views of the last foreground notification into a real view tree, so
        // their texts and visibilities can be read.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheCurrentTrackAndShowsItInTheNotification() throws Exception {
        SongService service = play(1);

        waitPlayingCurrent();
        assertTrue(PlaybackQueue.isPlaying);
        View notification = notificationView(service);
        // The notification shows the title and the artist of the track at index 1, with Pause
        // visible while it plays.
        assertEquals("Song 102", text(notification, R.id.textSongName));
        assertEquals("Artist 102", text(notification, R.id.textAlbumName));
        assertEquals(View.VISIBLE, notification.findViewById(R.id.btn_player_pause).getVisibility());

        // Next to a track whose artwork is not fetched yet: the notification shows it once fetched.
        PlaybackQueue.playingTracks.get(2).setArtworkURL(server.url() + "artwork/103-large.png");
        app.sendBroadcast(new Intent("com.valvalin.ost2018.next"));
        waitFor(() -> PlaybackQueue.currentIndex == 2);
        waitPlayingCurrent();
        // Polls until the album art view holds a bitmap, that is, until the service has fetched
        // the artwork and updated the notification.
        waitFor(() -> ((BitmapDrawable) ((ImageView) notificationView(service).findViewById(R.id.imageViewAlbumArt))
                .getDrawable()).getBitmap() != null);
        notification = notificationView(service);
        assertEquals("Song 103", text(notification, R.id.textSongName));
        assertEquals(View.VISIBLE, notification.findViewById(R.id.btn_player_pause).getVisibility());
    }

    @Test
    public void notificationAndMediaButtonsReachTheService() throws Exception {
        SongService service = play(0);
        // Ten seconds of playback before pausing, so a resume can be told from a restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        app.sendBroadcast(new Intent("com.valvalin.ost2018.pause"));
        waitFor(() -> !player.isReallyPlaying());
        assertFalse(PlaybackQueue.isPlaying);
        assertEquals(View.VISIBLE, notificationView(service).findViewById(R.id.btn_player_play).getVisibility());

        app.sendBroadcast(new Intent("com.valvalin.ost2018.play"));
        waitFor(() -> player.isReallyPlaying());
        assertTrue("resumed, not restarted", player.getCurrentPositionRaw() >= 10000);

        app.sendBroadcast(new Intent("com.valvalin.ost2018.next"));
        waitFor(() -> PlaybackQueue.currentIndex == 1);
        waitPlayingCurrent();
        app.sendBroadcast(new Intent("com.valvalin.ost2018.previous"));
        waitFor(() -> PlaybackQueue.currentIndex == 0);
        waitPlayingCurrent();

        // Media-button key events toggle playback and skip, just as the broadcasts do.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        waitFor(() -> !player.isReallyPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        waitFor(() -> PlaybackQueue.currentIndex == 1);
        waitPlayingCurrent();
    }

    @Test
    public void playerScreenFollowsAndSeeksTheService() throws Exception {
        play(0);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.progressBar);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds into the two-minute track puts the bar at 30 / 120 = 25 %, with a
        // tolerance of 1.
        assertEquals(25, seekBar.getProgress(), 1);

        // Dropping the thumb at 50 seeks to half of 120 s, that is 60000 ms, within 500 ms.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> PlaybackQueue.isReady);
        assertEquals(60000, player.getCurrentPositionRaw(), 500);
    }

    @Test
    public void finishedTrackGoesOnToTheNext() throws Exception {
        play(0);

        // 121 s runs past the end of the two-minute track, so its completion moves playback to
        // index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        waitFor(() -> PlaybackQueue.currentIndex == 1);
        waitPlayingCurrent();

        // With shuffle on, the next track may be any index in the queue, so only the range is
        // checked.
        PlaybackQueue.shuffleEnabled = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        waitPlayingCurrent();
        assertTrue(PlaybackQueue.currentIndex >= 0 && PlaybackQueue.currentIndex < 3);
    }

    @Test
    public void deleteStopsTheServiceAndThePlayerShowsPlay() throws Exception {
        SongService service = play(0);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_player_pause).getVisibility());

        // The delete action stops the service. The open player screen then shows Play and hides
        // the loading indicator.
        app.sendBroadcast(new Intent("com.valvalin.ost2018.delete"));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(PlaybackQueue.isPlaying);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_player_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_loading).getVisibility());

        // The host no longer lists the stopped service; a drag of the seek bar then leaves Play.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        SeekBar seekBar = activity.findViewById(R.id.progressBar);
        // A seek on a screen whose service is gone must not start loading or show Pause.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_player_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_loading).getVisibility());
    }

    @Test
    public void audioFocusLossPauses() throws Exception {
        play(0);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // A permanent loss of focus pauses playback and clears the playing flag.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> !player.isReallyPlaying());
        assertFalse(PlaybackQueue.isPlaying);
    }

    @Test
    public void focusBackAfterADuckRestoresFullVolumeOncePlayingAgain() throws Exception {
        play(0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        app.sendBroadcast(new Intent("com.valvalin.ost2018.pause"));
        waitFor(() -> !player.isReallyPlaying());
        app.sendBroadcast(new Intent("com.valvalin.ost2018.play"));
        waitFor(() -> player.isReallyPlaying());
        // Ducking lowers the left volume to 0.1 and regaining focus restores 1.0. The same holds
        // after a pause and after moving to the next track.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player.getLeftVolume(), 0.001f);

        app.sendBroadcast(new Intent("com.valvalin.ost2018.pause"));
        waitFor(() -> !player.isReallyPlaying());
        app.sendBroadcast(new Intent("com.valvalin.ost2018.next"));
        waitFor(() -> PlaybackQueue.currentIndex == 1);
        waitPlayingCurrent();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player.getLeftVolume(), 0.001f);
    }

    // The rules the jobs rest on.

    @Test
    public void streamUrlCarriesTheAppsClientId() throws Exception {
        Track track = track(101);
        // The stored URL carries a stale client id, and the service must play it with the app's
        // current one.
        track.setStreamUrl(server.url() + "tracks/101/stream?client_id=stale");
        PlaybackQueue.playingTracks.add(track);
        startService();

        assertEquals(DataSource.toDataSource(server.url() + "tracks/101/stream?client_id="
                + PlaybackQueue.getClientId()), player.getDataSource());
    }

    @Test
    public void playerErrorsShowTheirMessages() throws Exception {
        play(0);

        // MediaPlayer's timed-out (-110), server-died (100) and unknown (1) codes each show their
        // own toast and clear the playing and ready flags.
        player.invokeErrorListener(1, -110);
        assertEquals("Time out error", ShadowToast.getTextOfLatestToast());
        assertFalse(PlaybackQueue.isPlaying || PlaybackQueue.isReady);
        player.invokeErrorListener(100, 0);
        assertEquals("Server die", ShadowToast.getTextOfLatestToast());
        player.invokeErrorListener(1, 0);
        assertEquals("Unknow error. Try again.", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // For this code the toast count stays the same, so no message is shown.
        player.invokeErrorListener(-38, 0);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
