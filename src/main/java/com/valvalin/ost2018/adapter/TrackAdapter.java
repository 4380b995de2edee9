/*
 * Lists tracks in a RecyclerView, drawing a load-more row for each null entry and a song row for
 * every other entry. Tracks arrive one at a time through addTrack, and each is announced as an
 * insertion at the end. A song row reports taps on itself to the OnTrackClickListener with its
 * current adapter position. Its menu button opens a popup whose items go to the
 * MenuItemSelectionListener, also with that position. The constructor's mode decides which popup
 * items are hidden, and the click listener has to be set before rows are created.
 */
package com.valvalin.ost2018.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valvalin.ost2018.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.MenuItemSelectionListener;
import unnamed.OnTrackClickListener;
import unnamed.Track;
import unnamed.NetworkUtils;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String className = getClass().getSimpleName();
    private Context context;
    private OnTrackClickListener clickListener;
    private MenuItemSelectionListener menuListener;
    /**
     * In showPopupMenu, 1 hides both remove items and 0 hides add-to-playlist and
     * remove-from-playing; any other value leaves every item visible.
     */
    private int mode;
    private LayoutInflater mInflater;
    private final int typeSong = 0;
    private final int typeLoadMore = 1;

    /**
     * Entries may be null; a null entry is drawn as a load-more row rather than a track.
     */
    private List<Track> tracks = new ArrayList<>();

    public TrackAdapter(Context context, final int mode){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    public void setClickListener(OnTrackClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setMenuListener(MenuItemSelectionListener menuListener) {
        this.menuListener = menuListener;
    }
    /**
     * Appending at the end makes the new item's position size - 1, so the fifth track is announced
     * as inserted at 4. If that notification throws IndexOutOfBoundsException, the whole list is
     * refreshed instead.
     */
    public void addTrack(Track track){
        try {
            tracks.add(track);
            this.notifyItemInserted(tracks.size() - 1);
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
            e.printStackTrace();
        }

    }

    @Override
    // Different view between list song and button LoadMore
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // viewType comes from getItemViewType: typeSong for a track, typeLoadMore for a null
        // entry.
        if (viewType == typeSong) {
            view = mInflater.inflate(R.layout.list_track_item_2, parent, false);
            // Passes both listeners as they are now, and the holder keeps this click listener for
            // good.
            holder = new SongHolder(view, clickListener, menuListener);

        } else {
            view = mInflater.inflate(R.layout.loadmore_item, parent, false);
            holder = new LoadMoreHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SongHolder){
            SongHolder songHolder = (SongHolder)holder;
            Track track = tracks.get(position);
            songHolder.textViewSongName.setText(track.getTitle());
            // textViewArtist is filled with the track's genre, not an artist name.
            songHolder.textViewArtist.setText(track.getGenre());
            songHolder.textViewDuration.setText(NetworkUtils.formatDuration(track.getDuration()));
            songHolder.countPlay.setText(NetworkUtils.formatCount(track.getPlaybackCount()));
            songHolder.countFavoriting.setText(NetworkUtils.formatCount(track.getFavoritingsCount()));
            if(track.getArtworkUrl() != null) {
                // Every "https" in the artwork URL becomes "http". When the URL is null, the
                // thumbnail shows the default, not what a recycled row showed before.
                Glide.with(context)
                        .load(track.getArtworkUrl().replace("https", "http"))
                        .fitCenter()
                        .placeholder(R.drawable.bg_default_album_art)
                .error(R.drawable.bg_default_album_art)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(songHolder.imgThumbnail);
            } else {
                // Clearing first keeps a pending load for a previously bound track from replacing
                // the default image afterwards.
                Glide.clear(songHolder.imgThumbnail);
                songHolder.imgThumbnail.setImageResource(R.drawable.bg_default_album_art);
            }

        } else {
            // A load-more row has no track to show; binding one only resets its button to visible
            // and its progress bar to hidden.
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder)holder;
            loadMoreHolder.loadMoreButton.setVisibility(View.VISIBLE);
            loadMoreHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives typeLoadMore, so each position's type follows the matching entry of
        // tracks; for example [track, track, null] gives types 0, 0, 1.
        return  tracks.get(position) == null ? typeLoadMore : typeSong;
    }

    /**
     * Holder for layout song item
     */
    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tv_track_name)
        public TextView textViewSongName;
        @BindView(R.id.tv_username)
        public TextView textViewArtist;
        @BindView(R.id.iv_artwork)
        public ImageView imgThumbnail;
        @BindView(R.id.tv_duration)
        public TextView textViewDuration;
        @BindView(R.id.ib_menu)
        public ImageButton imgPopup;
        @BindView(R.id.tv_play_count)
        public TextView countPlay;
        @BindView(R.id.tv_likes_count)
        public TextView countFavoriting;

        private OnTrackClickListener clickListener;

        public SongHolder(View view, OnTrackClickListener clickListener, MenuItemSelectionListener menuListener){
            super(view);
            ButterKnife.bind(this, view);
            this.clickListener = clickListener;
            // Stores the given listener back into the adapter's field. onCreateViewHolder passes
            // that same field, so the value stays the same, and the popup reads the adapter's
            // field when an item is chosen.
            TrackAdapter.this.menuListener = menuListener;

            imgPopup.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The menu button and the row share this listener; the view id decides which action
            // runs.
            if(v.getId() == R.id.ib_menu){
                showPopupMenu(v);
            } else {
                // getAdapterPosition is read at tap time, so the position is current then rather
                // than the one from binding.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        private void showPopupMenu(View view) {
            PopupMenu popup;
            // The constructor with right gravity needs KitKat or later; older versions use the
            // default placement.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                popup = new PopupMenu(context, view, Gravity.RIGHT);
            } else {
                popup = new PopupMenu(context, view);
            }
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());

            if(mode == 1){
                popup.getMenu().findItem(R.id.action_remove_playing).setVisible(false);
                popup.getMenu().findItem(R.id.action_remove_playlist).setVisible(false);
            } else if (mode == 0){
                popup.getMenu().findItem(R.id.action_add_playlist).setVisible(false);
                popup.getMenu().findItem(R.id.action_remove_playing).setVisible(false);
            }

            popup.show();

            // set a listener for the menu items
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The position is read when the item is chosen, so it reflects the row's place
                    // at that moment. Returning false leaves the click unmarked as handled.
                    menuListener.onMenuItemSelected(item, getAdapterPosition());
                    return false;
                }
            });
        }
    }

    /**
     * Holder for layout button Load More
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up with findViewById rather than ButterKnife; onBindViewHolder resets both each
         * time a load-more row is bound.
         */
        private Button loadMoreButton;
        private ProgressBar progressBar;

        public LoadMoreHolder(View view){
            super(view);
            loadMoreButton = (Button)view.findViewById(R.id.btn_load_more);
            progressBar = (ProgressBar)view.findViewById(R.id.progress_load_more);
        }
    }
}
