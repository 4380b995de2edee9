/*
 * Shows playlists from an ordered Realm collection as RecyclerView rows, each with a name, a track
 * count and a cover taken from its first track. createPlaylistViewHolder builds each MyViewHolder
 * and hands it the current listener. onBindViewHolder then stores the row's Playlist in the
 * holder, so row clicks, cover clicks and the overflow menu all report that playlist to the
 * PlaylistItemListener. The listener has to be set with setListener before any rows are created.
 */
package com.valvalin.ost2018.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valvalin.ost2018.R;

import io.realm.OrderedRealmCollection;

import unnamed.Playlist;
import unnamed.RealmRecyclerViewAdapter;

public class MyPlaylistAdapter extends RealmRecyclerViewAdapter<Playlist,RecyclerView.ViewHolder> {

    /**
     * Used for string formatting and Glide loads while binding, and as the popup menu's context.
     */
    private Context context;
    private PlaylistItemListener listener;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistViewHolder(parent,viewType);
    }
    public MyPlaylistAdapter(Context context, OrderedRealmCollection<Playlist> data) {
        super(context, data, true); // auto update view

        this.context = context;
    }
    public void setListener(PlaylistItemListener listener){
        this.listener = listener;
    }
    /**
     * Inflates with the inflater inherited from RealmRecyclerViewAdapter. The holder keeps the
     * listener as it is at this moment, so a later setListener call does not reach rows already
     * built.
     */
    public MyPlaylistAdapter.MyViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_playlist_item, parent, false);
        return new MyPlaylistAdapter.MyViewHolder(view,listener);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.count)
        public TextView count;
        @BindView(R.id.playlist_cover)
        public ImageView thumbnail;
        @BindView(R.id.overflow)
        public ImageButton overflow;

        /**
         * Set on every bind, so a recycled holder reports the playlist it shows now, not one it
         * showed earlier.
         */
        public Playlist playlist;

        public MyViewHolder(View view, final PlaylistItemListener listener) {
            super(view);
            ButterKnife.bind(this, view);

            // Row and cover clicks go to the same callback; the view argument tells the listener
            // which of the two was tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlaylistItemClicked(view, playlist);
                }
            });

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlaylistItemClicked(view, playlist);
                }
            });

            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
        }

        /**
         * Showing popup menu when tapping on 3 dots
         */
        private void showPopupMenu(View view) {
            // inflate menu
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            // The menu comes from R.menu.menu_album, and every chosen item goes to the listener
            // with this row's playlist, whatever its id.
            inflater.inflate(R.menu.menu_album, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    listener.onPlaylistMenuItemSelected(item, playlist);
                    return true;
                }
            });
            popup.show();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Playlist playlist = getData().get(position);

      // The cast holds because onCreateViewHolder only builds holders through
      // createPlaylistViewHolder, which returns MyViewHolder.
      MyPlaylistAdapter.MyViewHolder playlistHolder = (MyPlaylistAdapter.MyViewHolder) holder;
        playlistHolder.playlist = playlist;

        playlistHolder.title.setText(playlist.getName());
        // Fills the format_playlist_description string with the number of tracks, for example 3
        // for a playlist holding three.
        playlistHolder.count.setText(
                String.format(context.getString(R.string.format_playlist_description),
                        playlist.getTracks().size())
        );

        // loading playlist cover
        if(playlist.getTracks().size() > 0 && playlist.getTracks().first().getArtworkUrl() != null)
        {
            // Every "https" in the first track's artwork URL becomes "http", so a URL beginning
            // "https:" loads over "http:". The album-art drawable shows while the image loads and
            // if the load fails.
            Glide.with(context).load(playlist.getTracks().first().getArtworkUrl().replace("https","http"))
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.bg_default_album_art)
                    .error(R.drawable.bg_default_album_art)
                    .into(playlistHolder.thumbnail);
        }
        else {
            // An empty playlist, or one whose first track has no artwork URL, shows the default
            // disc instead; artwork of later tracks is not tried.
            Glide.with(context).load(Integer.valueOf(R.drawable.default_disc))
                    .into(playlistHolder.thumbnail);
        }
    }

    /**
     * Interface to fire interactive events
     */
    public interface PlaylistItemListener {
        /**
         * Called when a playlist item is clicked
         */
        void onPlaylistItemClicked(View view, Playlist playlist);

        /**
         * Called on menu item selected in the overflow menu
         */
        void onPlaylistMenuItemSelected(MenuItem item, Playlist playlist);
    }
}
