/*
 * Drives the now-playing screen for the track at PlaybackQueue.currentIndex in the shared
 * PlaybackQueue, showing its title, artist, duration, disc art, background image, seek bar and
 * play, pause, shuffle and repeat controls. While resumed it listens for local broadcasts carrying
 * progress, loading state and stop events. It sends local broadcasts to request a seek and to
 * start or stop progress updates. Buttons go through PlaybackControls, while the shuffle and
 * repeat flags are flipped directly on PlaybackQueue. It also hosts an AdMob banner that falls
 * back to a Facebook banner, and an interstitial loaded when the stored resume counter is a
 * multiple of four.
 */
package com.valvalin.ost2018.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.valvalin.ost2018.R;
import com.valvalin.ost2018.service.SongService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import unnamed.ImageCache;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PlaybackControls;
import unnamed.PlaybackQueue;
import unnamed.Track;

public class PlayerActivity extends AppCompatActivity {

    @BindView(R.id.background)
    public ImageView background;
    @BindView(R.id.image_disc)
    public ImageView imgDisc;
    @BindView(R.id.tv_song_name)
    public TextView tvTitle;
    @BindView(R.id.tv_artist_name)
    public TextView tvArtist;
    @BindView(R.id.btn_player_previous)
    public Button btnPrevious;
    @BindView(R.id.btn_player_pause)
    public Button btnPause;
    @BindView(R.id.btn_player_play)
    public Button btnPlay;
    @BindView(R.id.btn_player_next)
    public Button btnNext;
    @BindView(R.id.progressBar)
    public SeekBar seekBar;
    @BindView(R.id.tv_start_time)
    public TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    public TextView tvDuration;
    @BindView(R.id.loading_bar)
    public ProgressBar loadingBar;
    @BindView(R.id.btn_repeat)
    public ImageView imgRepeat;
    @BindView(R.id.btn_shuffle)
    public ImageView imgShuffle;
    @BindView(R.id.img_loading)
    public ImageView imgLoading;
    /**
     * AdMob banner; it stays hidden until a load succeeds.
     */
    private AdView adView;
    private final String tag = getClass().getSimpleName();
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    /**
     * Holds "player_screen_count", the number of times this screen has resumed, which paces the
     * interstitial.
     */
    private SharedPreferences prefs;
    private Context context;
    /**
     * Facebook banner, loaded only from the AdMob banner's failure callback.
     */
    private com.facebook.ads.AdView facebookAdView;
    private final int adInterval = 7;

    public PlayerActivity() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // Views exist only after setContentView, so binding must come after it; the Unbinder is
        // kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        initAdView();
        initFacebookBanner();

        adView.loadAd(adRequest);

        initSeekBar();
    }

    private void initAdView() {
        //AdView
        adView = (AdView) findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);
        //AdRequest
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // On failure the AdMob banner hides itself and hands the slot to the Facebook banner; on
        // success it shows itself.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                facebookAdView.loadAd();
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Creates a new interstitial on every call, and its listener shows the ad as soon as it loads,
     * so calling this is what displays it.
     */
    private void loadInterstitial(AdRequest adRequest) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_player_unit_id));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdClosed() {
                Log.d("AAA", "Fullbanner is onAdClosed!");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AAA", "Fullbanner is onAdFailedToLoad!");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AAA", "Fullbanner is onAdLeftApplication!");
                // Leaving the app is handled like a close, which here only logs.
                onAdClosed();
            }

            @Override
            public void onAdOpened() {
                Log.d("AAA", "Fullbanner is onAdOpened!");
            }
        });
    }

    /**
     * The isLoaded check skips show() when the ad is not ready yet.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The banner is added to the container at once, but it loads only when AdMob fails; on error
     * it hides again.
     */
    private void initFacebookBanner() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        facebookAdView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_320_50);
        adContainer.addView(facebookAdView);
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                facebookAdView.setVisibility(View.GONE);
                Log.d("Main", "Facebook onError");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAdView.setVisibility(View.VISIBLE);
                Log.d("Main", "Facebook onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
    }


    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar is treated as a 0–100 percent scale. With a duration of 240000 and
                // progress 25, the label gets 240000 * 25 / 100 = 60000. This also runs for the
                // receiver's setProgress calls, so the start time shown is recomputed from the
                // rounded percent.
                long value = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex).getDuration() * progress / 100;
                tvStartTime.setText(NetworkUtils.formatDuration(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only while SongService runs; otherwise dragging changes nothing
                // but the time label.
                if (NetworkUtils.isServiceRunning(SongService.class.getName(), PlayerActivity.this.context)) {
                    // Clearing isReady makes updateControls hide both buttons and show the loading
                    // image until a loading broadcast arrives.
                    PlaybackQueue.isReady = false;
                    updateControls(false);
                    Intent seekBarIntent = new Intent("com.valvalin.ost2018.seekbar");
                    // The position sent is the bar's percent, not a time.
                    seekBarIntent.putExtra("position", seekBar.getProgress());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(seekBarIntent);
                }
            }
        });
    }

    /**
     * Registered in onResume and unregistered in onPause, so it updates the views only while the
     * screen is in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Receiver: %s", intent.getAction());
            if (intent.getAction().equalsIgnoreCase("com.valvalin.ost2018.duration")) {
                long duration = intent.getLongExtra("duration", 0);
                int buffer = intent.getIntExtra("buffer", 0);
                long current = intent.getLongExtra("current", 0);

                tvStartTime.setText(NetworkUtils.formatDuration(current));
                // The buffer extra is used as is on the bar's scale.
                seekBar.setSecondaryProgress(buffer);
                // A zero duration would divide by zero, so the bar is reset instead. Otherwise,
                // for example, current 30000 and duration 120000 give 100 * 30000 / 120000 = 25.
                if (duration == 0) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress((int) (100 * current / duration));
                }
            } else if (intent.getAction().equalsIgnoreCase("com.valvalin.ost2018.loading")) {
                // The playing flag travels in an extra keyed by the action's own name; when absent
                // it counts as not playing.
                boolean isPlaying = intent.getBooleanExtra("com.valvalin.ost2018.loading", false);
                updateControls(isPlaying);
                updatePlayingInfo();
                updateDiscImage();
            } else if (intent.getAction().equalsIgnoreCase("Stop player")) {
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                imgLoading.setVisibility(View.GONE);
            }
        }
    };

    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.valvalin.ost2018.duration");
        intentFilter.addAction("com.valvalin.ost2018.loading");
        intentFilter.addAction("Stop player");
        // Uses the same three actions that the receiver branches on.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @OnClick(R.id.btn_player_previous)
    public void previous() {
        // The skip is expected to have moved currentIndex before the info and disc are reread from
        // the queue.
        PlaybackControls.skipToPrevious(this);
        updatePlayingInfo();
        updateDiscImage();
    }

    @OnClick(R.id.btn_player_pause)
    public void pause() {
        PlaybackControls.pause(this);
    }

    @OnClick(R.id.btn_player_play)
    public void play() {
        PlaybackControls.playOrStart(this, true);
    }

    @OnClick(R.id.btn_player_next)
    public void next() {
        PlaybackControls.skipToNext(this);
        updatePlayingInfo();
        updateDiscImage();
    }

    @OnClick(R.id.btn_shuffle)
    public void shuffle() {
        // Only the shared flag and its icon change here; playback code reading PlaybackQueue picks
        // it up.
        PlaybackQueue.shuffleEnabled = !PlaybackQueue.shuffleEnabled;
        updateShuffleIcon();
    }

    @OnClick(R.id.btn_repeat)
    public void repeat() {
        PlaybackQueue.repeatEnabled = !PlaybackQueue.repeatEnabled;
        updateRepeatIcon();
    }

    private void updateRepeatIcon() {
        if (PlaybackQueue.repeatEnabled) {
            imgRepeat.setImageResource(R.drawable.ic_player_v4_repeat_all);
        } else {
            imgRepeat.setImageResource(R.drawable.ic_player_v4_repeat_off);
        }
    }

    private void updateShuffleIcon() {
        if (PlaybackQueue.shuffleEnabled) {
            imgShuffle.setImageResource(R.drawable.ic_player_v4_shuffle_on);
        } else {
            imgShuffle.setImageResource(R.drawable.ic_player_v4_shuffle_off);
        }
    }

    /**
     * Opens the current track's permalink with whatever app handles ACTION_VIEW for it.
     */
    public void logoClicked(View view) {
        Track track = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(track.getPermalinkUrl()));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // This is the counterpart of registerLocalReceiver in onResume. The service is also told
        // to stop sending progress while the screen is away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        sendProgressBroadcast(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
        // The counter is read before it is incremented. A stored 0 loads an interstitial and saves
        // 1; a stored 4 loads one and saves 5; a stored 2 saves 3 with no ad.
        int adCount = prefs.getInt("player_screen_count", 0);
        int nextCount = adCount + 1;
        if (adCount % 4 == 0) {
            loadInterstitial(adRequest);
        }
        prefs.edit().putInt("player_screen_count", nextCount).apply();
        // The receiver is registered before progress is requested, so the first updates are not
        // lost.
        registerLocalReceiver();
        sendProgressBroadcast(true);
        // Broadcasts sent while paused were never received, so controls and info are rebuilt from
        // PlaybackQueue.
        updateControls(PlaybackQueue.isPlaying);
        updatePlayingInfo();
        updateDiscImage();
    }

    /**
     * One action serves both start and stop; the boolean extra tells which.
     */
    private void sendProgressBroadcast(boolean isStart) {
        Intent startIntent = new Intent("start_update_progress");
        startIntent.putExtra("start_update_progress", isStart);
        LocalBroadcastManager.getInstance(this).sendBroadcast(startIntent);
    }

    @Override
    public void onDestroy() {
        // Both ad views are released before the bindings are dropped.
        if (adView != null) {
            adView.destroy();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        // Unbind the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_more_app:
                NetworkUtils.openMoreApps(context);
                break;
        }
        // True is returned for every item, including ones that match no case.
        return true;
    }

    /**
     * Set in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;

    /**
     * There are three states: not ready shows only the loading image; ready and playing shows
     * pause; ready and not playing shows play.
     */
    private void updateControls(boolean isPlaying) {
        updateRepeatIcon();
        updateShuffleIcon();

        if (PlaybackQueue.isReady) {
            imgLoading.setVisibility(View.GONE);
            if (isPlaying) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        } else {
            imgLoading.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
        }
    }

    private void updatePlayingInfo() {
        // Failures here, such as an index outside the queue or a track without a user, are logged,
        // and the views keep their old text.
        try {
            Track track = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);
            if (track != null) {
                tvTitle.setText(track.getTitle());
                tvArtist.setText(track.getUser().getUsername() + " - " + track.getGenre());
                tvDuration.setText(NetworkUtils.formatDuration(track.getDuration()));
            }
        } catch (Exception e) {
            Log.e("AAA", "updatePlayingInfo: " + e.toString());
            e.printStackTrace();
        }

    }

    private void updateDiscImage() {
        // There is no guard here, so the queue must hold an item at currentIndex.
        Track track = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);

        // Glide shows default_disc when the artwork fails to load.
        Glide.with(context)
                .load(track.getArtworkUrl())
                .error(R.drawable.default_disc)
                .into(imgDisc);

        // The background is only fetched when there is an artwork URL and no cached bitmap for it;
        // a track without artwork leaves it empty.
        if (track.getArtworkUrl() != null) {
            final String url = track.getArtworkUrl();
            // A cached bitmap for this URL is shown at once, without a new fetch.
            Bitmap bitmapCache= ImageCache.getInstance().getBitmap(url);
            if (bitmapCache == null) {
                loadBitmap(track.getArtworkUrl(), background);
            } else {
                background.setImageBitmap(bitmapCache);
            }
        } else {
            background.setImageDrawable(null);
        }
    }

    /**
     * Sets the original bitmap on the view when the async fetch completes; the processed one is
     * ignored.
     */
    private void loadBitmap(String url, final ImageView imgView) {
        ImageCache.getInstance().fetchBitmapAsync(url, new ImageCache.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap original, Bitmap processed) {
                Logger.debug("fetchBitmapFromURLAsync: set bitmap to %s", url);
                imgView.setImageBitmap(original);
            }
        });
    }
}
