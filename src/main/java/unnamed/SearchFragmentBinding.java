/*
 * Looks up the views of a SearchFragment's layout, stores them in the fragment's fields and makes
 * the retry button call the fragment's retry. Every lookup is a required one through the Finder,
 * which fails if a view is missing. unbind clears the same fields and the listener, and it may be
 * called only once, because a second call throws.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.fragment.SearchFragment;

public class SearchFragmentBinding<T extends SearchFragment> implements Unbinder {
  protected T target;

  private View retryView;

  public SearchFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.lvPosts, "field 'mRecyclerView'", RecyclerView.class);
    target.loadingContent = finder.findRequiredViewAsType(source, R.id.loading_content, "field 'loadingContent'", ProgressBar.class);
    target.layoutError = finder.findRequiredViewAsType(source, R.id.layout_error, "field 'layoutError'", LinearLayout.class);
    target.txtError = finder.findRequiredViewAsType(source, R.id.txt_error, "field 'txtError'", TextView.class);
    // Kept in a field, and not only cast into btnRetry, so that unbind can later remove its click
    // listener.
    retryView = finder.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'retry'");
    target.btnRetry = finder.castView(retryView, R.id.btn_retry, "field 'btnRetry'", Button.class);
    // ButterKnife's debouncing listener filters out rapid repeat clicks, so a quick double tap
    // runs retry only once.
    retryView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.retry();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.loadingContent = null;
    target.layoutError = null;
    target.txtError = null;
    target.btnRetry = null;

    retryView.setOnClickListener(null);
    retryView = null;

    this.target = null;
  }
}
