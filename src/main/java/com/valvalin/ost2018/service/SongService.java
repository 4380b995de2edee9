/*
 * Runs audio playback as a started Android service. onStartCommand takes the track at
 * PlaybackQueue.currentIndex, and playSong posts a task to a looper-backed worker thread that
 * resets the shared MediaPlayer and prepares the stream asynchronously. The prepared listener then
 * starts playback and posts a foreground notification. Commands arrive as local broadcasts handled
 * by actionReceiver, and loading and progress state leave the same way. The playback flags live in
 * static PlaybackQueue fields that this service both reads and writes. The receiver is registered
 * in onCreate and unregistered in onDestroy, which also releases the player and abandons audio
 * focus.
 */
package com.valvalin.ost2018.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.activity.PlayerActivity;
import com.valvalin.ost2018.receiver.NotificationBroadcast;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import unnamed.ImageCache;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PlaybackControls;
import unnamed.PlaybackQueue;
import unnamed.Track;

public class SongService extends Service implements
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Created lazily by the first playSong call; it runs its own Looper so that workerHandler can
     * queue playback tasks to it one after another.
     */
    Thread workerThread;
    /**
     * Assigned from inside the worker thread once its Looper is prepared, so it is still null for
     * a moment after workerThread.start(); playSong tests it to decide whether a thread must be
     * created.
     */
    Handler workerHandler;
    private final String tag = "SongService";
    /**
     * The one player instance: created in onCreate by initMediaPlayer, reset and reused for each
     * track by createPlaybackTask, then released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ComponentName componentName;
    /**
     * showNotification passes this same id on every call, so startForeground replaces the posted
     * notification instead of adding another one.
     */
    int notificationId = 1111;
    /**
     * Latest buffered percentage, 0 to 100, written by bufferingListener and read by
     * progressHandler when it broadcasts progress.
     */
    int bufferPercent = 0;

    /**
     * Lock-screen control client, built at most once by registerMediaButton and only when remote
     * control is enabled; every method outside registerMediaButton checks it for null before use.
     */
    private RemoteControlClient remoteClient;
    /**
     * Built in the constructor so it already exists when onCreate registers it with the local
     * broadcast manager.
     */
    private BroadcastReceiver actionReceiver;
    Bitmap albumArt;

    AudioManager audioManager;

    /**
     * While progress updates are on, polls the player every 500 ms and broadcasts position, buffer
     * percent and duration in milliseconds. setProgressUpdates starts and stops the loop, and a
     * null player ends it on the next message.
     */
    private final Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (mediaPlayer != null) {
                long currPos = mediaPlayer.getCurrentPosition();
                broadcastProgress(currPos, bufferPercent, mediaPlayer.getDuration());
                // Each delivered message schedules exactly one successor with what 0, so every
                // setProgressUpdates(true) call starts one more chain until removeMessages(0)
                // clears them all.
                sendEmptyMessageDelayed(0, 500);
            } else {
                removeMessages(0);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is driven only by start intents and
        // local broadcasts.
        return null;
    }

    /**
     * Copied from NetworkUtils in onCreate; these flags decide whether showNotification attaches
     * the big layout and whether the remote control client is registered and updated.
     */
    private static boolean bigLayoutEnabled = false;
    private static boolean remoteControlEnabled = false;
    /**
     * Set to the service itself in onCreate; broadcasts and toasts go through it, so they depend
     * on onCreate having run.
     */
    private Context context;

    @Override
    public void onCreate() {
        // Creating the player before requesting focus means the focus listener registered just
        // below already has a player to act on.
        initMediaPlayer();
        context = this;

        //Request audio focus
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The grant result is not read; later focus changes arrive through onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        bigLayoutEnabled = NetworkUtils.isBigLayoutEnabled();
        remoteControlEnabled = NetworkUtils.isRemoteControlEnabled();

        timer = new Timer();

        // Registration happens after context is set and lasts until onDestroy, so actionReceiver
        // handles commands for the whole life of the service.
        registerActionReceiver();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command plays the track at currentIndex from its beginning and posts the
        // notification. An empty queue or an index past the end throws IndexOutOfBoundsException,
        // and the service then stops itself. START_STICKY asks the system to recreate the service
        // after it is killed; this method never reads the intent.
        try {
            Log.d("SongService", "Index: " + PlaybackQueue.currentIndex);
            Log.d("SongService", "Size: " + PlaybackQueue.playingTracks.size());
            Track currentTrack = PlaybackQueue.playingTracks
                    .get(PlaybackQueue.currentIndex);

            // This runs on each start command, but registerMediaButton builds the client only on
            // its first call and just resets the transport flags after that.
            if (remoteControlEnabled)
                registerMediaButton();

            playSong(currentTrack);
            // Runs as soon as the command arrives, before asynchronous preparation has finished;
            // onPrepared rebuilds the notification once playback starts.
            showNotification();
        } catch (IndexOutOfBoundsException e) {
            Log.e("AAA", "onStartCommand throwIndexOutOfBoundsException\n" + e.toString());
            stopSelf();
        } catch (Exception e) {
            Log.e("AAA", "Exception");
            e.printStackTrace();
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Lists every action that actionReceiver handles, and an action missing from this filter never
     * reaches it. Because registration goes through LocalBroadcastManager, only broadcasts sent
     * through that same manager inside this process are delivered.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter("com.valvalin.ost2018.play");
        filter.addAction("com.valvalin.ost2018.pause");
        filter.addAction("com.valvalin.ost2018.next");
        filter.addAction("com.valvalin.ost2018.previous");
        filter.addAction("com.valvalin.ost2018.delete");
        filter.addAction("com.valvalin.ost2018.seekbar");
        filter.addAction("start_update_progress");

        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
                filter);
    }

    // Receive action from notification
    public SongService() {
        // Dispatches on the action string: play resumes or reloads, pause pauses, next and
        // previous both reload the current track, delete stops the service, seekbar seeks, and
        // start_update_progress toggles the progress loop. An IllegalStateException from a player
        // call made in the wrong state is logged and dropped, so one bad command does not take
        // down the service.
        actionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("Pressed: %s", intent.getAction());
                try {
                    if (intent.getAction().equals("com.valvalin.ost2018.play")) {
                        // true resumes the loaded player in place; false or a missing extra
                        // reloads the current track from its stream.
                        boolean isPlaying = intent.getBooleanExtra("com.valvalin.ost2018.play", false);
                        handlePlayAction(isPlaying);
                    } else if (intent.getAction().equals("com.valvalin.ost2018.pause")) {

                        pausePlayback();

                    } else if (intent.getAction().equals("com.valvalin.ost2018.next")
                            || intent.getAction().equals("com.valvalin.ost2018.previous")
                            ) {
                        // Both actions reload whatever track PlaybackQueue.currentIndex names at
                        // the moment the broadcast arrives.
                        replayCurrent();
                    } else if (intent.getAction().equalsIgnoreCase("com.valvalin.ost2018.delete")) {

                        deleteSong();

                    } else if (intent.getAction().equals("com.valvalin.ost2018.seekbar")) {
                        // The extra is read as a percentage of the track, not as a time.
                        int duration = intent.getIntExtra("position", 0);

                        if (mediaPlayer != null && mediaPlayer.getDuration() != 0) {
                            // Converts percent to milliseconds: position 25 on a 240000 ms track
                            // gives 25 * 240000 / 100 = 60000 ms. The zero-duration check above
                            // skips seeking while no length is known.
                            long currentDuration = duration * mediaPlayer.getDuration() / 100;
                            mediaPlayer.seekTo((int) (currentDuration));
                        }
                    } else if (intent.getAction().equals("start_update_progress")) {
                        // true starts the 500 ms progress loop; false or a missing extra stops it.
                        boolean shouldUpdate = intent.getBooleanExtra("start_update_progress", false);

                        setProgressUpdates(shouldUpdate);
                    }

                } catch (IllegalStateException e) {
                    Logger.error(e, "IllegalStateException: %s", e.toString());
                }
            }
        };
    }

    private Handler durationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                if (mediaPlayer != null && mediaPlayer.getDuration() != 0) {
                    int timeElapsed = mediaPlayer.getCurrentPosition();
                    int mediaMax = mediaPlayer.getDuration();
                    int progress = timeElapsed * 100 / mediaMax;
                    broadcastProgress(progress, mediaPlayer.getDuration(),
                            mediaPlayer.getCurrentPosition());
                }
            } catch (IllegalStateException e) {
                Logger.error(e, "IllegalStateException: handlerDuration: %s", e.toString());
            } catch (ArithmeticException e) {
                Logger.error(e, "ArithmeticException: handlerDuration: %s", e.toString());
            }
        }
    };
    private static Timer timer;
    /**
     * Set by pausePlayback and cleared when playback resumes or a track is prepared; on focus
     * gain, onAudioFocusChange reads it so a track the user paused stays paused.
     */
    boolean paused = false;

    /**
     * Message code 0 is the only one progressHandler uses, so removeMessages(0) cancels every
     * pending poll.
     */
    private void setProgressUpdates(boolean shouldUpdate) {
        if (shouldUpdate) {
            progressHandler.sendEmptyMessage(0);
        } else {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Clears both queue flags and sends the loading(false) and stop broadcasts before calling
     * stopSelf, so listeners are told before onDestroy releases the player.
     */
    private void deleteSong() {

        PlaybackQueue.isPlaying = false;
        PlaybackQueue.isReady = false;
        broadcastLoading(false);
        sendStopBroadcast();
        stopSelf();
    }

    private void sendStopBroadcast() {
        // Listeners must register for exactly this action string to receive the stop event.
        Intent intent = new Intent("Stop player");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the index at call time and restarts that track from its beginning. A null list or an
     * out-of-range index is only logged, which leaves the current playback untouched.
     */
    private void replayCurrent() {

        try {
            Track currentTrack = PlaybackQueue.playingTracks
                    .get(PlaybackQueue.currentIndex);
            playSong(currentTrack);
        } catch (NullPointerException e) {
            Log.e(tag, "notifyNextPrevious Null Pointer: \n"
                    + e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.e(tag, "notifyNextPrevious IndexOutOfBoundsException: \n" + e.toString());
        }
    }

    /**
     * Pauses while keeping the service alive. The notification is rebuilt with the play button,
     * and stopForeground(false) then drops foreground status but leaves the notification visible.
     */
    private void pausePlayback() {

        // The flag is cleared before showNotification runs so that it picks the play-button
        // layout.
        PlaybackQueue.isPlaying = false;
        paused = true;

        if (remoteControlEnabled && remoteClient != null)
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

        // MediaPlayer only accepts pause() in states such as Started; the isPlaying check avoids
        // the error it raises in Idle or Prepared.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        showNotification();
        stopForeground(false);
        broadcastLoading(false);
    }

    /**
     * With isPlaying true and an existing player, playback resumes in place and the notification
     * switches to the pause button. In every other case the current track is reloaded from its
     * stream, and onPrepared sets the flags once it is ready.
     */
    private void handlePlayAction(boolean isPlaying) {
        if (remoteControlEnabled && remoteClient != null)
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        if (isPlaying) {
            if (mediaPlayer != null) {
                // start() resumes from the paused position; clearing paused lets a later focus
                // gain resume playback again.
                mediaPlayer.start();
                PlaybackQueue.isPlaying = true;
                paused = false;
                showNotification();
                broadcastLoading(true);
            } else {
                Track currentTrack = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);
                playSong(currentTrack);
            }
        } else {
            Track currentTrack = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);
            playSong(currentTrack);
        }
    }

    /**
     * Puts duration and current as long extras and buffer as an int extra, so receivers must read
     * each one with the matching getter. progressHandler passes milliseconds for the position and
     * the total.
     */
    private void broadcastProgress(long progress,
                                   int buffer, long totalDuration) {
        Intent durationIntent = new Intent("com.valvalin.ost2018.duration");
        durationIntent.putExtra("duration", totalDuration);
        durationIntent.putExtra("buffer", buffer);
        durationIntent.putExtra("current", progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                durationIntent);
    }

    /**
     * The flag is true once playback is running (after prepare, a completed seek, or a resume) and
     * false while a track loads, on pause, after an error, and on delete.
     */
    private void broadcastLoading(boolean isLoading) {
        Intent completeIntent = new Intent("com.valvalin.ost2018.loading");
        completeIntent.putExtra("com.valvalin.ost2018.loading", isLoading);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                completeIntent);
    }

    /**
     * Rebuilds the whole notification on every call and posts it with startForeground, which keeps
     * the service in the foreground and replaces the earlier notification that has the same id.
     * The track comes from currentIndex, so a bad index throws to the caller.
     */
    @SuppressLint("NewApi")
    private void showNotification() {

        // The artist name is read from getUser() without a null check, so every queued track needs
        // a user.
        Track track = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);
        String trackName = track.getTitle();
        String trackArtist = track.getUser().getUsername();

        Intent startPlayerWithNotification = new Intent(this, PlayerActivity.class);
        // SINGLE_TOP together with CLEAR_TOP brings an existing PlayerActivity to the front
        // instead of stacking a new one when the notification is tapped.
        startPlayerWithNotification.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each rebuild
        // and refreshes its contents.
        PendingIntent startAppPendingIntent =
                PendingIntent.getActivity(this, 0, startPlayerWithNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.custom_notification);
        RemoteViews bigContentView = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.big_notification);

        // The builder sets only the icon, title and tap intent; the custom views assigned right
        // after replace its default content.
        final Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(trackName)
                .setContentIntent(startAppPendingIntent)
                .build();

        // Both layouts receive the same five button intents, so they must use the same view ids.
        bindNotificationButtons(contentView);
        bindNotificationButtons(bigContentView);

        notification.contentView = contentView;

        // Every later write to bigContentView sits behind this same flag, so those writes only
        // touch the view assigned here.
        if (bigLayoutEnabled)
            notification.bigContentView = bigContentView;

        //CUSTOM LAYOUT Album Art
        Bitmap albumBitmap;

        // An artwork URL that is not cached yet leaves albumBitmap null for this build; the
        // asynchronous fetch runs alongside it and posts the notification again once it is done.
        if (track.getArtworkUrl() != null) {

            // A cache hit is used at once. On a miss, a fetch starts whose callback writes into
            // this same notification object and may rebuild the notification.
            final Bitmap cachedBitmap = ImageCache.getInstance().getBitmap(track.getArtworkUrl());

            if (cachedBitmap == null) {
                ImageCache.getInstance().fetchBitmapAsync(track.getArtworkUrl(), new ImageCache.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(String key, Bitmap bigBitmap, Bitmap thumbnail) {
                        Logger.debug("fetchBitmapFromURLAsync: set bitmap to %s ", key);
                        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, bigBitmap);

                        if (bigLayoutEnabled)
                            notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt,
                                    bigBitmap);
                        // A posted notification shows the change only when posted again: while
                        // playing, the current one is rebuilt with the artwork, once it is cached.
                        if (PlaybackQueue.isPlaying && ImageCache.getInstance().getBitmap(key) != null)
                            showNotification();
                    }
                });
            }
            albumBitmap = cachedBitmap;
        } else {
            Resources r = getResources();
            // Tracks without an artwork URL show the bundled default disc, which is decoded again
            // on every call.
            albumBitmap = BitmapFactory.decodeResource(r, R.drawable.default_disc);
        }

        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumBitmap);

        if (bigLayoutEnabled)
            notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumBitmap);

        //CUSTOM LAYOUT Visibility buttons
        if (!PlaybackQueue.isPlaying) {
            notification.contentView.setViewVisibility(
                    R.id.btn_player_pause, View.GONE);
            notification.contentView.setViewVisibility(
                    R.id.btn_player_play, View.VISIBLE);

            if (bigLayoutEnabled) {
                notification.bigContentView.setViewVisibility(
                        R.id.btn_player_pause, View.GONE);
                notification.bigContentView.setViewVisibility(
                        R.id.btn_player_play, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(
                    R.id.btn_player_pause, View.VISIBLE);
            notification.contentView.setViewVisibility(
                    R.id.btn_player_play, View.GONE);

            if (bigLayoutEnabled) {
                notification.bigContentView.setViewVisibility(
                        R.id.btn_player_pause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(
                        R.id.btn_player_play, View.GONE);
            }
        }

        // CUSTOM LAYOUT TextSong and Artist
        notification.contentView.setTextViewText(R.id.textSongName, trackName);
        notification.contentView.setTextViewText(R.id.textAlbumName,
                trackArtist);

        if (bigLayoutEnabled) {
            notification.bigContentView.setTextViewText(R.id.textSongName,
                    trackName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName,
                    trackArtist);
        }

        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while it is posted.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // pausePlayback also reaches this line and then calls stopForeground(false) right after,
        // so a paused service leaves the foreground again.
        startForeground(notificationId, notification);
    }

    /**
     * Each button fires a system broadcast through PendingIntent.getBroadcast, not a
     * LocalBroadcastManager one. They share request code 0, but their different actions keep the
     * five PendingIntents distinct.
     */
    public void bindNotificationButtons(RemoteViews remoteView) {

        Intent prevIntent = new Intent("com.valvalin.ost2018.previous");
        Intent deleteIntent = new Intent("com.valvalin.ost2018.delete");
        Intent pauseIntent = new Intent("com.valvalin.ost2018.pause");
        Intent nextIntent = new Intent("com.valvalin.ost2018.next");
        Intent playIntent = new Intent("com.valvalin.ost2018.play");

        remoteView.setOnClickPendingIntent(R.id.btnPrevious,
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        prevIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        remoteView.setOnClickPendingIntent(R.id.btnDelete,
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        remoteView.setOnClickPendingIntent(R.id.btn_player_pause,
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        remoteView.setOnClickPendingIntent(R.id.btn_player_next,
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        remoteView.setOnClickPendingIntent(R.id.btn_player_play,
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Tears down in roughly reverse order: stops and releases the player, unregisters the
     * receiver, ends the worker looper, abandons focus and removes the notification.
     */
    @Override
    public void onDestroy() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // With the field null, the progress loop removes its own messages the next time it
            // runs.
            mediaPlayer = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                actionReceiver);
        // The worker thread's looper ends with the service.
        if (workerHandler != null)
            workerHandler.getLooper().quit();

        // Focus was requested in onCreate; abandoning it stops further onAudioFocusChange calls
        // for this listener.
        audioManager.abandonAudioFocus(this);
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * On the first call the thread is created and posts the task from inside itself once its
     * Looper exists. Later calls post straight to workerHandler, so tasks run in the order they
     * were posted.
     */
    private void playSong(final Track track) {
        // Playback runs on a worker thread with its own looper
        try {
            if (workerHandler == null) {
                workerThread = new Thread(new Runnable() {
                    public void run() {
                        // Looper.prepare must come before new Handler(), which binds the handler
                        // to this thread's looper. Looper.loop then blocks and runs posted tasks
                        // until onDestroy quits it.
                        Looper.prepare();
                        workerHandler = new Handler();
                        workerHandler.post(createPlaybackTask(track));

                        Looper.loop();
                    }
                });

                workerThread.start();
            } else {
                workerHandler.post(createPlaybackTask(track));
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(tag, "Error IndexOutOfBoundsException: " + e.toString());
            stopSelf();
        }
    }

    /**
     * Each task stops and resets the shared player (or creates one if it is null), announces
     * loading, rewrites the stream URL with the current client id, and starts asynchronous
     * preparation; preparedListener or errorListener finishes the work.
     */
    private Runnable createPlaybackTask(final Track track) {
        return new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // reset() returns the player to Idle, which is the only state in which
                    // setDataSource is accepted.
                    mediaPlayer.reset();
                } else {
                    initMediaPlayer();
                }

                // isReady stays false from here until onPrepared runs or a seek completes.
                PlaybackQueue.isReady = false;
                broadcastLoading(false);
                // Toast needs a Looper on the calling thread, and the worker thread has prepared
                // one.
                Toast.makeText(context, "Start streaming ...",
                        Toast.LENGTH_SHORT).show();

                String clientId = PlaybackQueue.getClientId();

                try {
                    // Keeps everything before "?client_id=" and appends the current id, e.g.
                    // "x/stream?client_id=old" becomes "x/stream?client_id=" + clientId. If the
                    // marker is absent, as for a track that no list page has shown yet, the whole
                    // URL is kept.
                    int result = track.getStreamUrl().indexOf("?client_id=");
                    if (result < 0)
                        result = track.getStreamUrl().length();

                    String streamUrl = track.getStreamUrl().substring(0, result) +
                            "?client_id=" + clientId;

                    Logger.debug("Loading: %s\nURL: %s", track.getTitle(), streamUrl);

                    // prepareAsync returns at once, and the outcome arrives later through
                    // onPrepared or onError.
                    mediaPlayer.setDataSource(streamUrl);
                    mediaPlayer.prepareAsync();
                    // With looping on, the player replays the track itself and onCompletion is not
                    // called, so the queue does not move forward.
                    mediaPlayer.setLooping(PlaybackQueue.repeatEnabled);

                } catch (IllegalStateException | StringIndexOutOfBoundsException e) {
                    Log.e(tag, "playAudioFromUrl IllegalStateException: " + e.toString());
                    e.printStackTrace();

                } catch (IOException e) {
                    Logger.error(e, "playAudioFromUrl: %s ", e.toString());
                    Logger.error(e, "Client id 401: %s", clientId);
                }
            }
        };
    }

    /**
     * Every new player gets all five listeners; without preparedListener a prepared track would
     * never start, since only that listener calls start().
     */
    private void initMediaPlayer() {

        mediaPlayer = new MediaPlayer();

        // set the Listeners
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnSeekCompleteListener(seekListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnErrorListener(errorListener);

    }

    /**
     * MediaPlayer error listener
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would otherwise skip to the next track.
        public boolean onError(MediaPlayer player, int what, int extra) {
            Logger.warn("onError: what: %d, extra: %d", what, extra);
            String error;

            String cacheError = "Buffer";

            // Both flags are cleared whatever the error code, so the UI sees a stopped, unready
            // player.
            PlaybackQueue.isPlaying = false;
            PlaybackQueue.isReady = false;

            // Any code but these three is a buffering error, shown without a toast.
            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
                error = "Time out error";
            else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
                error = "Server die";
            else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                error = "Unknow error. Try again.";
            else
                error = cacheError;

            if (!error.equals(cacheError))
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

            broadcastLoading(false);

            return true;
        }
    };

    /**
     * Runs once prepareAsync has finished. It sets the flags before showNotification so the pause
     * button is shown, refreshes the lock-screen metadata when remote control is enabled, and then
     * starts the player. Any exception is logged and dropped.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer player) {
            try
            {
                Logger.debug("onPrepared");
                PlaybackQueue.isPlaying = true;
                PlaybackQueue.isReady = true;
                paused = false;

                if (remoteControlEnabled) {
                    updateRemoteMetadata();
                    if (remoteClient != null)
                        remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }

                // update notification
                showNotification();
                broadcastLoading(true);
                // Playback starts last, after the notification and the loading broadcast already
                // report it as running.
                player.start();
            }
            catch (Exception e)
            {
                Logger.error(e, "onPrepared: %s", e.toString());
            }
        }
    };

    /**
     * Called after each completed seekTo on this player; it marks the player ready and repeats the
     * loading(true) broadcast.
     */
    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer player) {

            try {
                Logger.debug("OnSeekCompleteListener");
                PlaybackQueue.isReady = true;
                broadcastLoading(true);
            } catch (Exception e) {
            }

        }
    };

    /**
     * Runs when a non-looping track ends. With shuffle on, nextInt(size - 1) sets an index from 0
     * to size - 2 (for 5 tracks, 0 to 3), and skipToNext is then called with that index already in
     * place. The size > 1 test keeps nextInt away from 0, which it rejects.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {

            Logger.debug("onCompletion");

            if (PlaybackQueue.shuffleEnabled && PlaybackQueue.playingTracks.size() > 1) {
                PlaybackQueue.currentIndex = new Random()
                        .nextInt(PlaybackQueue.playingTracks.size() - 1);
            }
            PlaybackControls.skipToNext(getApplicationContext());
        }
    };

    /**
     * Percentage of the stream downloaded so far, 0 to 100; it is only stored here, and the
     * progress loop sends it out.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            Logger.debug("Buffer: %d", percent);
            bufferPercent = percent;
        }
    };

    /**
     * Builds the lock-screen client once, pointed at the media button receiver, and sets the
     * transport flags on every call. Any exception is swallowed; if it happens before the client
     * exists, remoteClient stays null, which the other methods check.
     */
    @SuppressLint("NewApi")
    private void registerMediaButton() {
        // Both the media button registration and the pending intent below send key events to the
        // receiver class returned by NotificationBroadcast.
        componentName = new ComponentName(getApplicationContext(),
                new NotificationBroadcast().getReceiverClass());

        try {
            if (remoteClient == null) {
                //register the component
                audioManager.registerMediaButtonEventReceiver(componentName);

                //Create a new intent to handle the broadcast message from the lock screen media controller
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(componentName);
                // The lock-screen control sends ACTION_MEDIA_BUTTON to the component set above.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteClient);
            }

            // Each flag advertises one key the lock-screen control may show and send.
            int flag = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;

            remoteClient.setTransportControlFlags(flag);

        } catch (Exception e) {
        }
    }

    /**
     * Sends title, artist, genre (as album) and artwork to the lock-screen client.
     * editMetadata(true) starts from empty values. The artwork falls back to the default disc when
     * the track has no URL or its image is not cached yet; no fetch is started here.
     */
    @SuppressLint("NewApi")
    private void updateRemoteMetadata() {
        if (remoteClient != null) {
            Track currentTrack = PlaybackQueue.playingTracks
                    .get(PlaybackQueue.currentIndex);
            RemoteControlClient.MetadataEditor metadataEditor = remoteClient.editMetadata(true);
            // SET TITLE ALBUM ARTIST
            metadataEditor.putString(
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.getGenre());
            metadataEditor.putString(
                    MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack
                            .getUser().getUsername());
            metadataEditor.putString(
                    MediaMetadataRetriever.METADATA_KEY_TITLE,
                    currentTrack.getTitle());

            if (currentTrack.getArtworkUrl() == null) {
                Resources r = getResources();
                albumArt = BitmapFactory.decodeResource(r,
                        R.drawable.default_disc);
            } else {
                albumArt = ImageCache.getInstance().getBitmap(
                        currentTrack.getArtworkUrl());

                if (albumArt == null) {
                    Resources r = getResources();
                    albumArt = BitmapFactory.decodeResource(r,
                            R.drawable.default_disc);
                }
            }

            metadataEditor.putBitmap(
                    RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                    albumArt);

            metadataEditor.apply();

            // Focus is requested again each time a track is prepared with remote control on.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

    }

    /**
     * Handles other apps taking or returning audio focus. A full or transient loss pauses through
     * PlaybackControls, a duck request drops the volume to 0.1, and a gain restores full volume
     * and resumes unless the user had paused. Each branch logs an IllegalStateException from a
     * player in the wrong state instead of failing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                try {
                    // paused is true only after pausePlayback; in that case regaining focus leaves
                    // playback stopped.
                    if (!paused) {

                        if (mediaPlayer != null) {
                            if (!mediaPlayer.isPlaying())
                                PlaybackControls.playOrStart(context, true);
                        }

                        // Restores the 1.0 volume after the CAN_DUCK branch lowered it to 0.1.
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }

                    Logger.debug("AUDIOFOCUS_GAIN");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e("IllegalStateException", " onAudioFocusChange  "
                            + e.toString());
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                try {
                    PlaybackControls.pause(context);
                    Logger.debug("AUDIOFOCUS_LOSS");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e("IllegalStateException", " onAudioFocusChange  "
                            + e.toString());
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop, don't release media player
                try {
                    PlaybackControls.pause(context);
                    Logger.debug("AUDIOFOCUS_LOSS_TRANSIENT");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e("IllegalStateException", " onAudioFocusChange  "
                            + e.toString());
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                try {
                    // Ducking applies only while both the player and the queue report playing; the
                    // GAIN branch brings the volume back to 1.0.
                    if (mediaPlayer.isPlaying() && PlaybackQueue.isPlaying)
                        mediaPlayer.setVolume(0.1f, 0.1f);

                    Logger.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e("IllegalStateException", " onAudioFocusChange  "
                            + e.toString());
                }
                break;

        }
    }
}
