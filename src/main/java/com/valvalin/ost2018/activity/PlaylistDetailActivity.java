/*
 * Shows one stored playlist, looked up by the name passed in the launching intent: a collapsing
 * header with the first track's artwork, a subtitle giving track count and total duration, and a
 * list of tracks. Tapping a row, choosing play from a row's menu or pressing the button replaces
 * the shared PlaybackQueue with the playlist's tracks, starts playback at the chosen position and
 * opens PlayerActivity. A row's menu can also append that track to the queue or remove it from the
 * stored playlist inside a transaction, after which the list and subtitle are rebuilt. The
 * activity closes itself when no playlist matches.
 */
package com.valvalin.ost2018.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valvalin.ost2018.R;
import com.valvalin.ost2018.adapter.TrackAdapter;

import unnamed.MenuItemSelectionListener;
import unnamed.NetworkUtils;
import unnamed.OnTrackClickListener;
import unnamed.PlaybackControls;
import unnamed.PlaybackQueue;
import unnamed.Playlist;
import unnamed.PlaylistManager;
import unnamed.PlaylistStore;
import unnamed.Track;
import unnamed.RealmList;

public class PlaylistDetailActivity extends AppCompatActivity implements MenuItemSelectionListener, OnTrackClickListener {

    @BindView(R.id.toolbar_layout)
    public CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.fab)
    public FloatingActionButton fabPlay;
    @BindView(R.id.playlist_list_song)
    public RecyclerView recyclerView;
    @BindView(R.id.playlist_cover)
    public ImageView imgCover;
    @BindView(R.id.tv_title_frst)
    public TextView tvFirstTitle;
    @BindView(R.id.tv_title_sec)
    public TextView tvSecondTitle;

    /**
     * Replaced by each setupRecyclerView call; addTracks fills whichever adapter is current.
     */
    private TrackAdapter adapter;

    /**
     * Store used for the remove transaction and for copyTracks when filling the queue.
     */
    private PlaylistStore playlistStore;

    private Playlist playlist;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        ButterKnife.bind(this);

        context = this;

        setupToolbar();
        // The adapter must exist before addTracks runs below, so the list is set up first.
        setupRecyclerView();

        playlistStore = PlaylistManager.getInstance(this).getRealm();
        PlaylistManager.getInstance(this).enableSync();
        // Despite its key, this extra is the playlist name used for the lookup and the header
        // title.
        String playlistName = getIntent().getStringExtra("position");
        if (playlistName != null) {
            playlist = PlaylistManager.getInstance(this).findPlaylistByName(playlistName);
        }
        // Without a stored playlist of that name there is nothing to show.
        if (playlist == null) {
            finish();
            return;
        }
        // The cover uses the first track's artwork, so it is set only when there is at least one
        // track and that track has artwork. Every "https" in the URL is replaced by "http".
        if (playlist.getTracks().size() > 0 && playlist.getTracks().first().getArtworkUrl() != null) {
            Glide.with(context)
                    .load(playlist.getTracks().first().getArtworkUrl().replace("https", "http"))
                    .placeholder(R.drawable.bg_default_album_art)
                    .error(R.drawable.bg_default_album_art)
                    .into(imgCover);
        }
        collapsingToolbarLayout.setTitle(playlistName);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // buildSubtitle reads the playlist, so it can run only after the null check above.
        tvSecondTitle.setText(buildSubtitle());

        addTracks(playlist.getTracks());


    }

    /**
     * Sums every track's duration. For example, three tracks of 100, 200 and 300 give 600, and the
     * result is the formatted count text, then " | ", then formatDuration(600).
     */
    private String buildSubtitle() {
        StringBuilder subtitle = new StringBuilder();
        long duration = 0;
        for (Track track : playlist.getTracks()) {
            duration += track.getDuration();
        }
        String description = String.format(getString(R.string.format_playlist_description), playlist.getTracks().size());
        subtitle.append(description + " | " + NetworkUtils.formatDuration(duration));
        return subtitle.toString();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @OnClick(R.id.fab)
    public void fabClick(View view) {
        Toast.makeText(this, "Play all", Toast.LENGTH_SHORT).show();
        // The button always starts from the first track.
        playFrom(0);
    }

    /**
     * Only appends, so calling it on a filled adapter would list tracks twice.
     */
    public void addTracks(RealmList<Track> tracks) {
        for (Track track : tracks) {
            adapter.addTrack(track);
        }
    }

    /**
     * Each call builds and attaches a new, empty adapter wired to this activity's menu and click
     * listeners.
     */
    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new TrackAdapter(this, 0);
        adapter.setMenuListener(this);
        adapter.setClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuItemSelected(MenuItem item, int position) {

        switch (item.getItemId()) {
            case R.id.action_play:
                Toast.makeText(context, "Play all", Toast.LENGTH_SHORT).show();
                playFrom(position);
                break;
            case R.id.action_add_playing:
                Toast.makeText(this, R.string.popup_add_queue, Toast.LENGTH_SHORT).show();
                // Appends to the end of the queue; currentIndex and current playback stay the
                // same.
                PlaybackQueue.playingTracks.add(playlist.getTracks().get(position));
                break;
            case R.id.action_remove_playlist:
                showRemoveDialog(position);
                break;
        }
    }

    private void showRemoveDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dialog_msg_remove);

        String positiveText = context.getString(R.string.dialog_button_create);

        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The track leaves the stored playlist; the list and subtitle are rebuilt.
                        playlistStore.beginTransaction();
                        playlist.getTracks().remove(position);
                        playlistStore.commitTransaction();
                        // A new adapter is built and refilled so the removed row disappears and
                        // the remaining rows are not duplicated.
                        setupRecyclerView();
                        addTracks(playlist.getTracks());
                        tvSecondTitle.setText(buildSubtitle());
                    }
                });

        String negativeText = context.getString(R.string.dialog_button_cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Playback from a row needs a network, so without one only a message is shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            playFrom(position);
        }
    }

    private void playFrom(int position) {
        // The queue is replaced, not extended, so the position refers to this playlist's order.
        PlaybackQueue.playingTracks.clear();
        PlaybackQueue.playingTracks.addAll(playlistStore.copyTracks(playlist.getTracks()));
        // The index is set before playOrStart so playback begins at the chosen track.
        PlaybackQueue.currentIndex = position;
        PlaybackControls.playOrStart(context, false);
        startActivity(new Intent(context, PlayerActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
