/*
 * Hosts one fragment container, which starts on the home list and swaps in search results or the
 * playlist screen, plus a player bar drawn from the static PlaybackQueue. While the activity is
 * resumed, a local broadcast receiver listens for loading and stop events and redraws the bar.
 * Taps on the bar's buttons go to PlaybackControls, and a track chosen in a fragment starts
 * SongService. The bar keeps no state of its own: each refresh reads the queue's tracks, current
 * index and isReady flag afresh, and only isPlaying is passed in by the caller.
 */
package com.valvalin.ost2018.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valvalin.ost2018.R;
import com.valvalin.ost2018.fragment.ListHomeFragment;
import com.valvalin.ost2018.fragment.SearchFragment;
import com.valvalin.ost2018.service.SongService;
import com.valvalin.ost2018.uicomponent.CircleImageView;

import unnamed.PlaybackControls;
import unnamed.PlaybackQueue;
import unnamed.PlaylistFragment;
import unnamed.Track;

/**
 * The start: hosts the home list, search and the playlists, and the player bar that follows
 * SongService.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ListHomeFragment.OnFragmentInteractionListener, PlaylistFragment.OnFragmentInteractionListener {

    /**
     * Filled by ButterKnife.bind in onCreate from the player bar in activity_main; every bound
     * field is null before that call, so no code may touch them earlier.
     */
    @BindView(R.id.tv_song_name)
    public TextView txtSongName;
    @BindView(R.id.txt_artist)
    public TextView txtArtist;
    @BindView(R.id.btn_player_pause)
    public Button btnPause;
    @BindView(R.id.btn_player_play)
    public Button btnPlay;
    @BindView(R.id.btn_player_next)
    public Button btnNext;
    @BindView(R.id.btnPrevious)
    public Button btnPrevious;
    @BindView(R.id.linearLayoutPlayingSong)
    public LinearLayout layoutPlaying;
    @BindView(R.id.imageViewAlbumArt)
    public CircleImageView imageViewAlbumArt;
    @BindView(R.id.viewLine)
    public View viewLine;
    /**
     * Shown while the queue is not ready, in place of both play and pause.
     */
    @BindView(R.id.img_loading)
    public ImageView imgLoading;

    /**
     * Registered only between onResume and onPause, so the views it touches are bound and on
     * screen. A "Stop player" action shows play and hides pause and loading without reading the
     * queue. The other registered action redraws the whole bar, reading the intent's boolean extra
     * as isPlaying and taking false when the extra is absent.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Stop player")) {
                imgLoading.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                updatePlayerBar(intent.getBooleanExtra("com.valvalin.ost2018.loading", false));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the listeners below are set, since they dereference the bound fields.
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        layoutPlaying.setOnClickListener(this);

        // Only on a fresh start; after recreation the fragment manager restores the container's
        // fragment, and showing the home list again would replace the restored one.
        if (savedInstanceState == null) {
            showFragment(ListHomeFragment.newInstance(0, getString(R.string.home_playlist_url)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both actions share one receiver, which tells them apart by action string.
        IntentFilter filter = new IntentFilter("com.valvalin.ost2018.loading");
        filter.addAction("Stop player");
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);
        // Catches up on changes made while paused, when no broadcast could reach the receiver.
        updatePlayerBar(PlaybackQueue.isPlaying);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit replaces the container with a new search fragment; returning false
                // leaves the SearchView to its default handling of the submit.
                showFragment(SearchFragment.newInstance(0, query));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; results come only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_playlist) {
            showFragment(new PlaylistFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first fragment is the home list; the ones shown over it go on the back stack.
     */
    private void showFragment(Fragment fragment) {
        // The container check runs before commit, so it sees the fragment currently shown. When
        // the container is empty, as on first launch, the replace adds no back-stack entry and
        // Back leaves the activity. Otherwise Back returns to the replaced fragment: home, then
        // search, then playlist leaves two entries.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onTrackSelected(Track selectedTrack) {
        // The fragment has set the queue and the index; the service plays the track at the index.
        startService(new Intent(this, SongService.class));
        // Redraws the bar at once from the queue; false keeps pause hidden until a broadcast
        // reports the real state.
        updatePlayerBar(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_player_play:
                PlaybackControls.playOrStart(this, true);
                break;
            case R.id.btn_player_pause:
                PlaybackControls.pause(this);
                break;
            case R.id.btn_player_next:
                PlaybackControls.skipToNext(this);
                // Redraws the bar from the queue right away, with isPlaying false, instead of
                // waiting for a broadcast.
                updatePlayerBar(false);
                break;
            case R.id.btnPrevious:
                PlaybackControls.skipToPrevious(this);
                updatePlayerBar(false);
                break;
            // Only layoutPlaying is left among the views given this listener.
            default:
                // The player screen shows the current track, so it opens once there is one.
                if (PlaybackQueue.currentIndex < PlaybackQueue.playingTracks.size()) {
                    startActivity(new Intent(this, PlayerActivity.class));
                }
        }
    }

    /**
     * Shows the current track; until the service is ready only the loading image shows, then play
     * or pause.
     */
    private void updatePlayerBar(boolean isPlaying) {
        // An empty queue, or an index past its end, leaves the bar untouched: at launch, with no
        // tracks and index 0, the check 0 >= 0 returns at once.
        if (PlaybackQueue.currentIndex >= PlaybackQueue.playingTracks.size()) {
            return;
        }
        Track track = PlaybackQueue.playingTracks.get(PlaybackQueue.currentIndex);
        txtSongName.setText(track.getTitle());
        txtArtist.setText(track.getUser().getUsername());
        // Glide loads the art asynchronously and shows default_disc if the load fails.
        Glide.with(this).load(track.getArtworkUrl()).error(R.drawable.default_disc).into(imageViewAlbumArt);
        // Together these three lines leave exactly one control visible: loading when not ready;
        // when ready, play if isPlaying is false, pause if true.
        imgLoading.setVisibility(PlaybackQueue.isReady ? View.GONE : View.VISIBLE);
        btnPlay.setVisibility(PlaybackQueue.isReady && !isPlaying ? View.VISIBLE : View.GONE);
        btnPause.setVisibility(PlaybackQueue.isReady && isPlaying ? View.VISIBLE : View.GONE);
    }
}
