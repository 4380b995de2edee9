/*
 * Binds the playlist detail screen's cover image, song list, floating play button, two title texts
 * and collapsing toolbar, and forwards clicks on the button to the activity's fabClick. The
 * button's view is kept so that unbind can detach its listener after clearing the fields.
 */
package unnamed;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.activity.PlaylistDetailActivity;

public class PlaylistDetailActivityBinding<T extends PlaylistDetailActivity> implements Unbinder {
  protected T target;

  private View fabPlayClickView;

  public PlaylistDetailActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.imgCover = finder.findRequiredViewAsType(source, R.id.playlist_cover, "field 'imgCover'", ImageView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.playlist_list_song, "field 'recyclerView'", RecyclerView.class);
    // The description names both the field and the method because this one view supplies fabPlay
    // and the click handler, and castView then requires a FloatingActionButton.
    view = finder.findRequiredView(source, R.id.fab, "field 'fabPlay' and method 'fabClick'");
    target.fabPlay = finder.castView(view, R.id.fab, "field 'fabPlay'", FloatingActionButton.class);
    fabPlayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through as fabClick's argument.
        target.fabClick(v);
      }
    });
    target.tvFirstTitle = finder.findRequiredViewAsType(source, R.id.tv_title_frst, "field 'tvFirstTitle'", TextView.class);
    target.tvSecondTitle = finder.findRequiredViewAsType(source, R.id.tv_title_sec, "field 'tvSecondTitle'", TextView.class);
    target.collapsingToolbarLayout = finder.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgCover = null;
    target.recyclerView = null;
    target.fabPlay = null;
    target.tvFirstTitle = null;
    target.tvSecondTitle = null;
    target.collapsingToolbarLayout = null;

    fabPlayClickView.setOnClickListener(null);
    fabPlayClickView = null;

    this.target = null;
  }
}
