/*
 * Shows the stored playlists in a two-column grid and handles each card's click and menu. onAttach
 * requires the host activity to implement OnFragmentInteractionListener; onCreate then takes the
 * store from the shared PlaylistManager and the activity as context, both of which onCreateView
 * needs when it builds the grid from every Playlist record. Play and add copy a playlist's tracks
 * into the static PlaybackQueue; rename and delete write to the store inside a transaction through
 * confirmation dialogs. Clicking a card opens PlaylistDetailActivity with the playlist's name.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.activity.PlaylistDetailActivity;
import com.valvalin.ost2018.adapter.MyPlaylistAdapter;
import com.valvalin.ost2018.service.SongService;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements MyPlaylistAdapter.PlaylistItemListener {
    private OnFragmentInteractionListener listener;
    private Context context;
    /**
     * Shared with every other PlaylistManager caller, because getInstance creates the manager only
     * once.
     */
    private PlaylistStore realm;

    private RecyclerView recyclerView;
    private List<Playlist> playlists = new ArrayList<>();
    private MyPlaylistAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since setupRecyclerView reads both realm and context.
        realm = PlaylistManager.getInstance(this).getRealm();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_playlist);
        setupRecyclerView();
        // Turns on auto refresh each time the view is created; it acts on the same shared store
        // that the adapter's query came from.
        PlaylistManager.getInstance(this).enableSync();
        return view;
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        // These values must match the GridLayoutManager's span count of 2, because
        // GridSpacingItemDecoration works out columns from its own spanCount. The 10 dp spacing is
        // converted to pixels, for example 20 px at a density of 2.
        int spanCount = 2;
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the result of a query for every Playlist record in the store.
        adapter = new MyPlaylistAdapter(context, realm.where(Playlist.class).findAll());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Multiplies dp by the display density and rounds to the nearest int. For example, 10 dp at
     * density 1.5 gives 15 px, and at 2.625 gives 26.25, which rounds to 26.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the interface, so listener is set whenever
        // the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }

    @Override
    public void onPlaylistMenuItemSelected(MenuItem item, final Playlist playlist) {
        // Menu ids not listed here are ignored.
        switch (item.getItemId()) {
            case R.id.action_playlist_play:
                Toast.makeText(context, "Play all", Toast.LENGTH_SHORT).show();
                playPlaylist(playlist);
                break;
            case R.id.action_playlist_add:
                addToQueue(playlist);
                break;
            case R.id.action_playlist_rename:
                showRenameDialog(playlist);
                break;
            case R.id.action_playlist_delete:
                showDeleteDialog(playlist);
                break;
        }
    }

    private void playPlaylist(Playlist playlist) {
        // Replaces the shared queue rather than extending it. The list is cleared and the index
        // reset to 0 before the playlist's tracks are added, so the index points at the playlist's
        // first track when SongService is started.
        PlaybackQueue.playingTracks.clear();
        PlaybackQueue.currentIndex = 0;
        PlaybackQueue.playingTracks.addAll(realm.copyTracks(playlist.getTracks()));
        context.startService(new Intent(context, SongService.class));
    }

    private void addToQueue(Playlist playlist) {
        // Appends after whatever is already queued and leaves currentIndex alone, so the current
        // position in the queue is kept.
        PlaybackQueue.playingTracks.addAll(realm.copyTracks(playlist.getTracks()));
        Toast.makeText(context, getString(R.string.popup_add_queue), Toast.LENGTH_SHORT).show();
    }

    private void showRenameDialog(final Playlist playlist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dialog_playlist_title_rename));
        // Reuses the create-playlist dialog layout. The name field is prefilled with the current
        // name and fully selected, so typing replaces it.
        View linearLayout = LayoutInflater.from(context).inflate(R.layout.dialog_create_playlist, null);
        final EditText nameEdit = (EditText) linearLayout.findViewById(R.id.edtPlaylistName);
        nameEdit.setText(playlist.getName(), TextView.BufferType.NORMAL);
        nameEdit.selectAll();
        builder.setView(linearLayout);
        builder.setPositiveButton(getString(R.string.dialog_button_rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameEdit.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length. An empty name is refused
                // and the store is left unchanged, while a name of only spaces is accepted.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "Rename fail", Toast.LENGTH_SHORT).show();
                } else {
                    // The name change and realm.copyOrUpdate(playlist) sit between beginTransaction and
                    // commitTransaction, which are always called as a pair here.
                    realm.beginTransaction();
                    playlist.setName(name);
                    realm.copyOrUpdate(playlist);
                    realm.commitTransaction();
                    Toast.makeText(context, "Rename success!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDeleteDialog(final Playlist playlist) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.dialog_playlist_title_remove))
                .setMessage(getString(R.string.dialog_msg_remove))
                .setPositiveButton(getString(R.string.dialog_playlist_title_remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // deleteFromRealm writes to the store, so it has to sit between this
                        // beginTransaction and the commitTransaction below.
                        realm.beginTransaction();
                        // Read before playlist.deleteFromRealm() so the toast does not touch playlist
                        // afterwards.
                        String name = playlist.getName();
                        playlist.deleteFromRealm();
                        realm.commitTransaction();
                        // Called after the commit, so the grid is redrawn once the removal is done.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, "Delete " + name + " success!", Toast.LENGTH_SHORT).show();
                    }
                })

                .setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void onPlaylistItemClicked(View v, Playlist playlist) {
        Intent intent = new Intent(context, PlaylistDetailActivity.class);
        // The extra named "position" carries the playlist's name, not an index, so whoever reads
        // it must treat it as a name.
        intent.putExtra("position", playlist.getName());
        context.startActivity(intent);
    }

    /**
     * Declares no methods; the host only has to implement it to pass the check in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Gives each grid item a share of the spacing based on its column, so that the gaps are equal
     * and every column keeps the same width. Columns are taken as position modulo spanCount, so
     * items are assumed to fill the rows left to right.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, spanCount 2 and spacing 20: column 0 gets left 20 and right 10, and
                // column 1 gets left 10 and right 20. That leaves 20 on the outer edges and 10+10
                // between the columns, and each item gives up 30 px. The integer division still
                // adds up: with spacing 15, column 0's right is 7 and column 1's left is 8.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing and every item gets bottom spacing, so the
                // rows are one spacing apart and the grid has one spacing above and below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 20: column 0 gets left 0 and right 10,
                // and column 1 gets left 10 and right 0. That leaves a 20 px gap between the
                // columns and none at the outer sides.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Every row after the first gets a top gap, so the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
