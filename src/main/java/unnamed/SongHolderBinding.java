/*
 * Binds a track row's artwork, menu button, name, artist, duration, like count and play count onto
 * a TrackAdapter song holder, with no click handling, and clears them on unbind.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.adapter.TrackAdapter;

public class SongHolderBinding<T extends TrackAdapter.SongHolder> implements Unbinder {
  protected T target;

  public SongHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Every lookup is required, so a row layout that lacks any of these ids or holds a different
    // view type makes binding fail with an error naming the field.
    target.imgThumbnail = finder.findRequiredViewAsType(source, R.id.iv_artwork, "field 'imgThumbnail'", ImageView.class);
    target.imgPopup = finder.findRequiredViewAsType(source, R.id.ib_menu, "field 'imgPopup'", ImageButton.class);
    target.textViewSongName = finder.findRequiredViewAsType(source, R.id.tv_track_name, "field 'textViewSongName'", TextView.class);
    // The artist text is found under tv_username rather than an artist id.
    target.textViewArtist = finder.findRequiredViewAsType(source, R.id.tv_username, "field 'textViewArtist'", TextView.class);
    target.textViewDuration = finder.findRequiredViewAsType(source, R.id.tv_duration, "field 'textViewDuration'", TextView.class);
    target.countFavoriting = finder.findRequiredViewAsType(source, R.id.tv_likes_count, "field 'countFavoriting'", TextView.class);
    target.countPlay = finder.findRequiredViewAsType(source, R.id.tv_play_count, "field 'countPlay'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Makes unbind work only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgThumbnail = null;
    target.imgPopup = null;
    target.textViewSongName = null;
    target.textViewArtist = null;
    target.textViewDuration = null;
    target.countFavoriting = null;
    target.countPlay = null;

    this.target = null;
  }
}
