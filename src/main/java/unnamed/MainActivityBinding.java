/*
 * Binds a main activity's now-playing bar to views found by id: song and artist text, play, pause,
 * next and previous buttons, album art, a divider view and a loading image. No click handling is
 * attached, so unbind only nulls each field, and it throws if called a second time.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.activity.MainActivity;
import com.valvalin.ost2018.uicomponent.CircleImageView;

public class MainActivityBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.txtSongName = finder.findRequiredViewAsType(source, R.id.tv_song_name, "field 'txtSongName'", TextView.class);
    target.txtArtist = finder.findRequiredViewAsType(source, R.id.txt_artist, "field 'txtArtist'", TextView.class);
    target.btnPause = finder.findRequiredViewAsType(source, R.id.btn_player_pause, "field 'btnPause'", Button.class);
    target.btnPlay = finder.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", Button.class);
    target.btnNext = finder.findRequiredViewAsType(source, R.id.btn_player_next, "field 'btnNext'", Button.class);
    // btnPrevious comes from R.id.btnPrevious while the other player buttons use btn_player_ ids,
    // so both id styles must exist in this layout.
    target.btnPrevious = finder.findRequiredViewAsType(source, R.id.btnPrevious, "field 'btnPrevious'", Button.class);
    target.layoutPlaying = finder.findRequiredViewAsType(source, R.id.linearLayoutPlayingSong, "field 'layoutPlaying'", LinearLayout.class);
    // imageViewAlbumArt must be the app's CircleImageView, and any other view type under this id
    // makes the lookup fail.
    target.imageViewAlbumArt = finder.findRequiredViewAsType(source, R.id.imageViewAlbumArt, "field 'imageViewAlbumArt'", CircleImageView.class);
    // viewLine is looked up without a type check, so any View under this id is accepted.
    target.viewLine = finder.findRequiredView(source, R.id.viewLine, "field 'viewLine'");
    target.imgLoading = finder.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtSongName = null;
    target.txtArtist = null;
    target.btnPause = null;
    target.btnPlay = null;
    target.btnNext = null;
    target.btnPrevious = null;
    target.layoutPlaying = null;
    target.imageViewAlbumArt = null;
    target.viewLine = null;
    target.imgLoading = null;

    this.target = null;
  }
}
