/*
 * Loads a track list through TracksLoader, shuffles it, and shows it in pages of ten in a
 * TrackAdapter set to mode 1. onResume starts the loader whenever tracks is empty, and the loader
 * calls back onTracksLoaded or onError. onTracksLoaded fills tracks, counts pages, adds page 0 to
 * the adapter and shows the list, and the endless scroll listener adds later pages. Row positions
 * are used directly as indexes into tracks, which matches only while pages are added in order from
 * page 0. Playing a track replaces the shared PlaybackQueue and tells the host activity, which
 * must implement FragmentInteractionListener.
 */
package com.valvalin.ost2018.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.adapter.TrackAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ApiClientFactory;
import unnamed.DividerItemDecoration;
import unnamed.EndlessScrollListener;
import unnamed.MenuItemSelectionListener;
import unnamed.NetworkUtils;
import unnamed.OnTrackClickListener;
import unnamed.PlaybackQueue;
import unnamed.PlaylistCollection;
import unnamed.PlaylistManager;
import unnamed.PlaylistStore;
import unnamed.Playlist;
import unnamed.Track;
import unnamed.TracksContract;
import unnamed.TracksLoader;

public class BaseFragment extends Fragment implements MenuItemSelectionListener,
        OnTrackClickListener, TracksContract.TracksCallback {
    @BindView(R.id.layout_error)
    public LinearLayout layoutError;
    @BindView(R.id.lvPosts)
    public RecyclerView mRecyclerView;
    @BindView(R.id.txt_error)
    public TextView txtError;
    @BindView(R.id.loading_content)
    public ProgressBar loadingContent;

    /**
     * Comes from PlaylistManager's getRealm; addToPlaylist writes playlists through it.
     */
    private PlaylistStore playlistStore;
    private Unbinder unbinder;
    private String token;
    private Context context;
    /**
     * Number of ten-track pages in tracks, set by pageCountFor after each load; loadPage ignores
     * indexes at or beyond it.
     */
    private int pageCount;
    private TracksLoader loader;
    /**
     * Every loaded track in shuffled order, including pages not yet in the adapter; playing a
     * track queues this whole list.
     */
    private List<Track> tracks = new ArrayList<>();
    private FragmentInteractionListener listener;
    TrackAdapter adapter;


    public BaseFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.context = getActivity();
        playlistStore = PlaylistManager.getInstance(getActivity()).getRealm();

        if (getArguments() != null) {
            // Without arguments, or without a "token" entry, token stays null and is passed to the
            // loader as it is.
            token = getArguments().getString("token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_list_track, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);

        // Each new view gets a new loader, with this fragment as its callback.
        loader = new TracksLoader(context, this, ApiClientFactory.createSoundCloudService());

        setupRecyclerView();

        return fragmentView;
    }

    private void setupRecyclerView(){
        layoutError.setVisibility(View.GONE);
        // A new view lists its tracks anew: the next load fills both its adapter and tracks.
        tracks.clear();
        // Mode 1 hides both remove actions in each row's popup menu.
        adapter = new TrackAdapter(context, 1);

        adapter.setClickListener(this);
        adapter.setMenuListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {

            @Override
            public void onLoadMore(int page) {
                Log.d("AAA", String.format("Page %d / %d: ", page, pageCount));

                // loadPage counts from 0, so the listener's page n is passed as n - 1.
                loadPage(page - 1);
            }
        });

        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL));

        // The list stays hidden behind the progress bar until showError runs after a load or an
        // error.
        showLoading(true);
    }

    /**
     * Show loading progress
     * @param show - <code>true</code> if loading and <code>false</code> if loading complete
     */
    private void showLoading(boolean show) {
        if(show) {
            mRecyclerView.setVisibility(View.GONE);
            loadingContent.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            loadingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error message or the list, depending on the loaded tracks
     * @param immediate - <code>true</code> when called for a loading error
     * @param message - Message to display
     */
    private void showError(boolean immediate, String message) {
        loadingContent.setVisibility(View.GONE);
        if(message.contains("after 10000ms")){
            message = "Internet slow";
        }
        // With tracks already listed, an error only raises a toast and leaves the list as it is;
        // with none, the error layout replaces the list. A call with immediate false shows the
        // list when tracks exist and otherwise shows the error layout with message, which is ""
        // when onTracksLoaded got no tracks.
        if (immediate) {
            if (tracks.size() > 0) {
                showToast(message);
            } else {
                layoutError.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                txtError.setText(message);
            }
        } else {
            if (tracks.size() > 0) {
                layoutError.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                layoutError.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                txtError.setText(message);
            }
        }
    }

    /**
     * Shows a toast
     *
     * @param message message to inform the user
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTracksLoaded(List<Track> listTrack) {
        // shuffled() removes every element from listTrack. The shuffled copy fills the tracks of a
        // view that holds none yet.
        tracks.addAll(shuffled(listTrack));

        // pageCount must be set before loadPage runs, because loadPage checks indexes against it.
        pageCount = pageCountFor(tracks);

        // Page 0 goes into the adapter before the list is shown. With no tracks, loadPage adds
        // nothing and showError shows the empty error layout.
        loadPage(0);
        showError(false, "");
    }

    @Override
    public void onError(String resId) {
        // The loader's error text goes straight to showError, which toasts it when tracks exist
        // and otherwise shows it in the error layout.
        showError(true, resId);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Loading runs on a resume while the view lists nothing: the first one, and each one with a
        // new view. Coming back to a listed view keeps its tracks.
        if (tracks.isEmpty()) {
            loader.loadTrackFromUrl(token, PlaybackQueue.getClientId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; the next onCreateView binds again and builds a new
        // adapter.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MainActivity", "onAttach");
        if (context instanceof FragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            listener = (FragmentInteractionListener) context;
        }else {
            // Attaching to a host that does not implement FragmentInteractionListener fails at
            // once with this exception.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onItemClick checks listener for null, so a click after detach still fills the queue but
        // notifies nobody.
        listener = null;
    }

    @Override
    public void onItemClick(View v, int position) {
        Log.d("TAG","TAG Tapped INOUT(IN)");
        // Without a network only a toast shows, and the queue and current index stay unchanged.
        if(!NetworkUtils.isNetworkAvailable(context)){
            Toast.makeText(context, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();

        } else {
            PlaybackQueue.playingTracks.clear();
            // The queue gets every loaded track, not just the adapter's rows. currentIndex takes
            // the row position, which matches tracks as long as pages were added in order.
            PlaybackQueue.playingTracks.addAll(tracks);
            PlaybackQueue.currentIndex = position;
            PlaybackQueue.fromPlaylist = false;
            if(listener != null){
              listener.onTrackSelected(tracks.get(position));
            }
            Log.d("TAG","TAG Tapped INOUT(OUT)");
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem item, int position) {
        // Ids other than play, add-to-playing and add-to-playlist, such as the remove actions
        // hidden in mode 1, do nothing.
        int id = item.getItemId();
        if(id == R.id.action_play){
            // Play from the menu reuses the row tap path with a null view, which onItemClick never
            // reads.
            onItemClick(null, position);
        } else if(id == R.id.action_add_playing){
            // Appends to the end of the shared queue without changing currentIndex.
            PlaybackQueue.playingTracks.add(tracks.get(position));
        } else if(id == R.id.action_add_playlist){
            showAddToPlaylistDialog(position);
        }
    }

    /**
     * Shows dialog to add track to new or recent playlist
     *
     * @param index index of track to add
     */
    private void showAddToPlaylistDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_playlist_title_add));

        final PlaylistCollection<Playlist> playlists = PlaylistManager.getInstance(this).getPlaylists();
        // One slot more than there are playlists holds the create entry: with 2 playlists, names
        // has 3 items and index 2 means create.
        final CharSequence[] names = new CharSequence[playlists.size() + 1];
        int i = 0;
        for (Playlist item : playlists) {
            names[i++] = item.getName();
        }
        names[i] = context.getString(R.string.dialog_playlist_title_create);

        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (i == (names.length - 1)) {
                    showCreatePlaylistDialog(index);
                    Log.v("ListHomeFragment", "Create new playlist");
                } else {
                    // Any other index is that playlist's position in playlists, read when the item
                    // is tapped.
                    addToPlaylist(index, playlists.get(i));
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("ListHomeFragment", "Click ok: " + which);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Adds a track to a playlist
     *
     * @param index index of track to add
     * @param playlist playlist to add track to
     */
    private void addToPlaylist(int index, Playlist playlist) {
        // Everything up to commitTransaction runs inside one transaction on playlistStore.
        playlistStore.beginTransaction();

        Track song = tracks.get(index);
        // From here on, the playlist is the object copyOrUpdate returns, and the track goes into
        // that object's list, which is passed to copyOrUpdate again before the commit.
        playlist = playlistStore.copyOrUpdate(playlist);
        playlist.getTracks().add(song);

        Log.v("ListHomeFragment", String.format("Add %s to %s", song.getTitle(), playlist.getName()));
        playlistStore.copyOrUpdate(playlist);

        playlistStore.commitTransaction();
    }

    /**
     * Shows dialog to create new playlist
     *
     * @param index index of track to add
     */
    private void showCreatePlaylistDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_playlist_title_create));

        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_create_playlist, null);
        builder.setView(dialogView);

        builder.setPositiveButton(context.getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText edtPlaylist = (EditText) dialogView.findViewById(R.id.edtPlaylistName);

                // The name is read when Create is pressed and used as typed, so an empty name
                // still makes a playlist.
                String name = edtPlaylist.getText().toString();
                Playlist playlist = new Playlist();
                playlist.setName(name);

                // The new playlist goes through addToPlaylist like an existing one, starting with
                // this single track.
                addToPlaylist(index, playlist);
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shuffle the track orders
     * @param items - Items to be arranged
     * @return List of shuffled tracks
     */
    private List<Track> shuffled(List<Track> items) {
        List<Track> result = new ArrayList<>();
        Random random = new Random();
        int size = items.size();
        // Each step moves a random element from what is left of items into result, so result holds
        // every input element once, in random order, and items ends empty. For 3 items the picks
        // range over 3, then 2, then 1 choices.
        for (int i = 0; i < size; i++) {
            int index = random.nextInt(items.size());
            result.add(items.get(index));
            items.remove(index);
        }
        return result;
    }

    /**
     * Counts number of pages needed for pagination
     * @param items - items to be read into list
     * @return number of pages required
     */
    private int pageCountFor(List<Track> items) {
        // Rounds size / 10 up: 23 gives 2 + 1 = 3, 30 gives 3, and 0 gives 0.
        return items.size() % 10 == 0 ? items.size() / 10 : items.size() / 10 + 1;
    }

    /**
     * Adds the tracks of a page to the adapter
     * @param index - Index of the page
     */
    private void loadPage(int index) {
        // Pages before the last always add ten tracks. With 23 tracks and pageCount 3, index 0
        // adds tracks 0 to 9, index 1 adds 10 to 19, index 2 adds 20 to 22, and index 3 or higher
        // adds nothing.
        if(index < pageCount - 1) {

            for(int i = 0; i < 10; i++) {
                Track track = tracks.get(index * 10 + i);

                Log.d("ListHomeFragment", track.toString());

                // The client id query is appended to the stream URL as each track enters the
                // adapter. Tracks on pages not yet loaded keep their plain URL, even in the
                // playback queue.
                track.setStreamUrl(track.getStreamUrl() + "?client_id=" + PlaybackQueue.getClientId());
                adapter.addTrack(track);
            }
        } else if(index == pageCount - 1) {
            // the last page is full when the count is a multiple of 10
            int lastPageSize = tracks.size() % 10 == 0 ? 10 : tracks.size() % 10;
            for(int i = 0; i < lastPageSize; i++) {
                Track track = tracks.get(index * 10 + i);
                track.setStreamUrl(track.getStreamUrl() + "?client_id=" + PlaybackQueue.getClientId());

                adapter.addTrack(track);
            }
        }

    }

    /**
     * Activity needs to implement this interface in order for this fragment to function.
     */
    public interface FragmentInteractionListener {
        /**
         * Called with the chosen track after the PlaybackQueue has been filled.
         */
        void onTrackSelected(Track track);
    }
}
