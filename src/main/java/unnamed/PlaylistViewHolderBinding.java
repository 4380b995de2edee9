/*
 * Binds a playlist row's title, song count, cover image and overflow button onto a
 * MyPlaylistAdapter view holder, and nulls them on unbind.
 */
package unnamed;

import android.support.design.R;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valvalin.ost2018.adapter.MyPlaylistAdapter;

public class PlaylistViewHolderBinding<T extends MyPlaylistAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public PlaylistViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // R is imported from android.support.design here, so the title is looked up under that
    // library's R.id.title, while the other three ids are written out as the app's own R.
    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.count = finder.findRequiredViewAsType(source, com.valvalin.ost2018.R.id.count, "field 'count'", TextView.class);
    target.thumbnail = finder.findRequiredViewAsType(source, com.valvalin.ost2018.R.id.playlist_cover, "field 'thumbnail'", ImageView.class);
    target.overflow = finder.findRequiredViewAsType(source, com.valvalin.ost2018.R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.count = null;
    target.thumbnail = null;
    target.overflow = null;

    this.target = null;
  }
}
