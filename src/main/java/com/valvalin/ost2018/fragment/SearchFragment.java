/*
 * Runs a track search for a query token and shows the results in a random order, ten per page,
 * with taps and menu actions going to the shared playback queue, the host and a playlist store.
 * onCreate reads the token and store, and onCreateView binds the views, builds the loader and
 * shows the spinner. onResume searches while nothing is listed. onTracksLoaded shuffles the hits
 * into tracks, counts pages and adds the first page, and scrolling adds the rest. The host must
 * implement the listener interface declared in ListHomeFragment, and taps overwrite static
 * PlaybackQueue state before notifying it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.adapter.TrackAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import unnamed.EndlessScrollListener;
import unnamed.MenuItemSelectionListener;
import unnamed.OnTrackClickListener;
import unnamed.Playlist;
import unnamed.Track;
import unnamed.TracksContract;
import unnamed.TracksLoader;
import unnamed.PlaylistManager;
import unnamed.ApiClientFactory;
import unnamed.DividerItemDecoration;
import unnamed.PlaybackQueue;
import unnamed.NetworkUtils;
import unnamed.PlaylistStore;
import unnamed.PlaylistCollection;

/**
 * Registered as the adapter's click and menu listener and as the loader's callback, so search
 * results and row taps come back as calls on this instance.
 */
public class SearchFragment extends Fragment implements MenuItemSelectionListener, OnTrackClickListener, TracksContract.TracksCallback {

    @BindView(R.id.lvPosts)
    public RecyclerView mRecyclerView;
    @BindView(R.id.layout_error)
    public LinearLayout layoutError;
    @BindView(R.id.loading_content)
    public ProgressBar loadingContent;
    @BindView(R.id.btn_retry)
    public Button btnRetry;
    @BindView(R.id.txt_error)
    public TextView txtError;
    /**
     * Created anew per view and filled only by loadPage in tracks order, so adapter row n is
     * tracks index n.
     */
    TrackAdapter adapter;
    private TracksLoader trackPresenter;
    /**
     * Count of 10-track pages in tracks, set in onTracksLoaded and used by loadPage to bound its
     * index.
     */
    private int pageCount;
    /**
     * Shuffled search hits; adapter positions are used as indexes into this list for playback and
     * playlist actions.
     */
    private List<Track> tracks = new ArrayList<>();
    private Context activity;
    /**
     * The search token from the arguments, passed to every searchTracks call; stays null when no
     * arguments were set.
     */
    private String token;
    private Unbinder unbinder;
    private PlaylistStore playlistStore;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments bundle so that they survive re-creation of the fragment;
     * onCreate reads token back from it.
     */
    public static SearchFragment newInstance(int source, String token) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt("source", source);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Fetched once and used for each playlist write made from this screen.
        playlistStore = PlaylistManager.getInstance(getActivity()).getRealm();

        if (getArguments() != null) {
            token = getArguments().getString("token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_track, container, false);

        // Must run before setupRecyclerView, which uses the bound views; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // One loader per view, reporting back to this fragment through onTracksLoaded and onError.
        trackPresenter = new TracksLoader(activity, this, ApiClientFactory.createSoundCloudService());

        setupRecyclerView();

        return view;
    }

    private void setupRecyclerView() {
        layoutError.setVisibility(View.GONE);
        // A new view lists its tracks anew: the next load fills both its adapter and tracks.
        tracks.clear();
        adapter = new TrackAdapter(activity, 1);
        adapter.setClickListener(this);
        adapter.setMenuListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Adds further result pages on scroll by passing page - 1 to loadPage; index 0 is added by
        // onTracksLoaded.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                Log.d("AAA", String.format("Page %d / %d: ", page, pageCount));
                loadPage(page - 1);
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayout.VERTICAL));

        // The list stays hidden behind the spinner until showStatus runs from a search callback.
        showLoading(true);
    }

    private void showLoading(boolean loading) {
        if (loading) {
            mRecyclerView.setVisibility(View.GONE);
            loadingContent.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            loadingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the spinner and decides between a toast, the list and the error panel. An error while
     * results are listed only toasts. An error with no results, or success with no results, puts
     * the message in the panel. Success with results shows the list. Null bound views make this a
     * no-op.
     */
    private void showStatus(boolean showError, String message) {
        if (loadingContent != null) loadingContent.setVisibility(View.GONE);
        if (layoutError != null) {
            // Any message containing "after 10000ms" is shown as "Internet slow" instead.
            if (message.contains("after 10000ms")) {
                message = "Internet slow";
            }
            if (showError) {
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
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTracksLoaded(List<Track> trackList) {
        // An empty or null search result becomes an error; with no results listed, "No track
        // found." appears in the error panel.
        if (trackList == null || trackList.size() == 0) {
            showStatus(true, "No track found.");
        } else {
            // shuffle empties trackList. A search fills the tracks of a view that holds none yet,
            // and pageCount is computed from them.
            this.tracks.addAll(shuffle(trackList));
            pageCount = countPages(tracks);
            // Only the first page is added here; scrolling supplies the rest.
            loadPage(0);
            // tracks now holds results, so this reveals the list and hides the error panel.
            showStatus(false, "");
        }
    }

    @Override
    public void onError(String message) {
        showStatus(true, message);
    }

    @Override
    public void onResume() {
        // The search runs on a resume while the view lists nothing: the first one, and each one
        // with a new view. Coming back to listed results keeps them.
        super.onResume();
        // Call this api
        if (tracks.isEmpty()) {
            trackPresenter.searchTracks(token, PlaybackQueue.getClientId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops this view's bindings; the next view rebinds and clears tracks in
        // setupRecyclerView.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_retry)
    public void retry() {
        // Shows the spinner and sends the same search again; the outcome arrives through
        // onTracksLoaded or onError.
        showLoading(true);
        trackPresenter.searchTracks(token, PlaybackQueue.getClientId());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d("MainActivity", "onAttach");

        // The host has to implement the interface declared in ListHomeFragment, or attaching
        // throws a RuntimeException.
        if (context instanceof ListHomeFragment.OnFragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            listener = (ListHomeFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that onItemClick sends nothing to a host that is gone.
        listener = null;
    }

    /**
     * Typed with the interface from ListHomeFragment; set in onAttach and cleared in onDetach.
     */
    private ListHomeFragment.OnFragmentInteractionListener listener;

    @Override
    public void onItemClick(View v, int position) {
        Log.d("TAG", "TAG Tapped INOUT(IN)");
        // Without a network, the tap only shows a toast and leaves the queue untouched.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            // Overwrites the shared queue with every result, not just the pages shown, and sets
            // currentIndex to the tapped row, which lines up with tracks because rows follow its
            // order.
            PlaybackQueue.playingTracks.clear();
            PlaybackQueue.playingTracks.addAll(tracks);
            PlaybackQueue.currentIndex = position;
            PlaybackQueue.fromPlaylist = false;

            if (listener != null) {
                // The track sent to the host is the same object the queue holds at currentIndex.
                listener.onTrackSelected(tracks.get(position));
            }
            Log.d("TAG", "TAG Tapped INOUT(OUT)");
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem, int position) {
        // Play reuses onItemClick with a null view, including its network check. Add-to-playing
        // appends a single track without moving currentIndex, and unknown ids are ignored.
        switch (menuItem.getItemId()) {
            case R.id.action_play:
                onItemClick(null, position);
                break;
            case R.id.action_add_playing:
                PlaybackQueue.playingTracks.add(tracks.get(position));
                break;
            case R.id.action_add_playlist:
                showPlaylistDialog(position);
                break;
        }
    }

    private void showPlaylistDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_playlist_title_add));

        final PlaylistCollection playlists = PlaylistManager.getInstance(this).getPlaylists();
        // Sized for every playlist plus a trailing create entry; 3 playlists fill names[0..2] with
        // their names, and names[3] holds the create label.
        final CharSequence[] names = new CharSequence[playlists.size() + 1];
        Iterator iterator = playlists.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            names[i++] = ((Playlist) iterator.next()).getName();
        }
        names[i] = activity.getString(R.string.dialog_playlist_title_create);

        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The last index means create. Other indices rely on get matching the iterator
                // order above.
                if (which == names.length - 1) {
                    showCreatePlaylistDialog(position);
                    Log.v("ListHomeFragment", "Create new playlist");
                } else {
                    Playlist pl = (Playlist) playlists.get(which);
                    addTrackToPlaylist(position, pl);
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only logs the button index; nothing is changed.
                Log.v("ListHomeFragment", "Click ok: " + which);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * position must be a valid index into tracks. Changes go to the object returned by
     * copyOrUpdate, inside one transaction.
     */
    private void addTrackToPlaylist(int position, Playlist pl) {
        playlistStore.beginTransaction();

        // Fetched before copyOrUpdate, so a bad position throws before the playlist reaches the
        // store.
        Track t = tracks.get(position);
        pl = playlistStore.copyOrUpdate(pl);
        pl.getTracks().add(t);
        Log.v("ListHomeFragment", String.format("Add %s to %s", t.getTitle(), pl.getName()));
        playlistStore.copyOrUpdate(pl);

        playlistStore.commitTransaction();
    }

    private void showCreatePlaylistDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_playlist_title_create));

        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_create_playlist, null);
        builder.setView(dialogView);

        // Set up the buttons
        builder.setPositiveButton(activity.getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read at the moment Create is tapped, and used as typed with no check for an
                // empty name.
                EditText edtPlaylistName = (EditText) dialogView.findViewById(R.id.edtPlaylistName);
                String plName = edtPlaylistName.getText().toString();

                Playlist pl = new Playlist();
                pl.setName(plName);
                // Stored through the same copyOrUpdate path as an existing playlist, together with
                // the chosen track.
                addTrackToPlaylist(position, pl);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private int countPages(List<Track> tracks) {
        // Rounds size / 10 up: 7 tracks give 0 + 1 = 1 page, 30 give 3, and none give 0.
        return tracks.size() % 10 == 0 ? tracks.size() / 10 : tracks.size() / 10 + 1;
    }

    /**
     * Appends page index of tracks to the adapter and adds a client_id query parameter to each
     * track's stream URL as it goes. With 13 results (pageCount 2), index 0 adds tracks 0 to 9,
     * index 1 adds tracks 10 to 12, and index 2 or more adds nothing.
     */
    private void loadPage(int index) {
        if (index < pageCount - 1) {
            for (int i = 0; i < 10; i++) {
                Track t = tracks.get(index * 10 + i);
                Log.d("ListHomeFragment", t.toString());
                t.setStreamUrl(t.getStreamUrl() + "?client_id=" + PlaybackQueue.getClientId());
                adapter.addTrack(t);
            }
        } else if (index == pageCount - 1) {
            // the last page holds the remaining tracks (a full page when the count is a multiple of 10)
            for (int i = 0; i < tracks.size() - index * 10; i++) {
                Track t = tracks.get(index * 10 + i);
                t.setStreamUrl(t.getStreamUrl() + "?client_id=" + PlaybackQueue.getClientId());
                adapter.addTrack(t);
            }
        }
    }

    /**
     * Makes a random order by repeatedly drawing an index from the remaining input and moving that
     * track to the result. For [A, B, C], draws 2, 0, 0 give C, then A, then B, so the result is
     * [C, A, B].
     */
    private List<Track> shuffle(List<Track> tracks) {
        List<Track> shuffleTracks = new ArrayList<>();
        Random random = new Random();
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            int rand = random.nextInt(tracks.size());
            shuffleTracks.add(tracks.get(rand));
            tracks.remove(rand);
        }

        return shuffleTracks;
    }
}
