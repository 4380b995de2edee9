/*
 * Binds the player screen. Six controls (previous, next, play, pause, shuffle and repeat) route
 * clicks to same-named activity methods, and the remaining views supply the seek bar, disc and
 * background images, loading indicators, and time, title and artist text. Each clickable view is
 * also held in its own private field, because unbind must later remove the listener from exactly
 * that view. unbind clears the activity's fields, detaches all six listeners and then drops the
 * target, so a second call throws.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.activity.PlayerActivity;

public class PlayerActivityBinding<T extends PlayerActivity> implements Unbinder {
  protected T target;

  /**
   * These views are kept only so unbind can clear their click listeners, and they are non-null
   * between construction and unbind.
   */
  private View previousButtonView;

  private View nextButtonView;

  private View playButtonView;

  private View pauseButtonView;

  private View shuffleButtonView;

  private View repeatButtonView;

  public PlayerActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each clickable control takes the same steps: find the view, cast it into the activity field,
    // remember it, then attach a debouncing listener that calls the activity method. The listener
    // captures the final target, so the activity stays reachable from the button until unbind
    // removes the listener.
    view = finder.findRequiredView(source, R.id.btn_player_previous, "field 'btnPrevious' and method 'previous'");
    target.btnPrevious = finder.castView(view, R.id.btn_player_previous, "field 'btnPrevious'", Button.class);
    previousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previous();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_player_next, "field 'btnNext' and method 'next'");
    target.btnNext = finder.castView(view, R.id.btn_player_next, "field 'btnNext'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_player_play, "field 'btnPlay' and method 'play'");
    target.btnPlay = finder.castView(view, R.id.btn_player_play, "field 'btnPlay'", Button.class);
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_player_pause, "field 'btnPause' and method 'pause'");
    target.btnPause = finder.castView(view, R.id.btn_player_pause, "field 'btnPause'", Button.class);
    pauseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pause();
      }
    });
    target.imgLoading = finder.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
    view = finder.findRequiredView(source, R.id.btn_shuffle, "field 'imgShuffle' and method 'shuffle'");
    // Shuffle and repeat are bound as ImageViews rather than Buttons, and castView fails if the
    // view under the id is any other type.
    target.imgShuffle = finder.castView(view, R.id.btn_shuffle, "field 'imgShuffle'", ImageView.class);
    shuffleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shuffle();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_repeat, "field 'imgRepeat' and method 'repeat'");
    target.imgRepeat = finder.castView(view, R.id.btn_repeat, "field 'imgRepeat'", ImageView.class);
    repeatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.repeat();
      }
    });
    // The seek bar lives under R.id.progressBar and the duration text under tv_end_time, so field
    // names and ids differ here.
    target.seekBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'seekBar'", SeekBar.class);
    target.imgDisc = finder.findRequiredViewAsType(source, R.id.image_disc, "field 'imgDisc'", ImageView.class);
    target.background = finder.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.loadingBar = finder.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
    target.tvStartTime = finder.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvDuration = finder.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvDuration'", TextView.class);
    // Title and artist text use tv_song_name and tv_artist_name, and a missing view makes binding
    // fail with an error naming the field.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvTitle'", TextView.class);
    target.tvArtist = finder.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtist'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against a second unbind, when the target and the kept views are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnPrevious = null;
    target.btnNext = null;
    target.btnPlay = null;
    target.btnPause = null;
    target.imgLoading = null;
    target.imgShuffle = null;
    target.imgRepeat = null;
    target.seekBar = null;
    target.imgDisc = null;
    target.background = null;
    target.loadingBar = null;
    target.tvStartTime = null;
    target.tvDuration = null;
    target.tvTitle = null;
    target.tvArtist = null;

    // Listeners are removed after the fields are cleared, and each kept view is then set to null
    // so this binding no longer holds the views.
    previousButtonView.setOnClickListener(null);
    previousButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    pauseButtonView.setOnClickListener(null);
    pauseButtonView = null;
    shuffleButtonView.setOnClickListener(null);
    shuffleButtonView = null;
    repeatButtonView.setOnClickListener(null);
    repeatButtonView = null;

    this.target = null;
  }
}
