/*
 * Binds a list fragment's list, loading and error views and its retry button by id, and routes
 * retry-button clicks to the fragment's retry method. The button's view is kept in a field so that
 * unbind can detach its click listener, and unbind then clears every bound field and may run only
 * once.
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
import com.valvalin.ost2018.fragment.ListHomeFragment;

public class ListHomeFragmentBinding<T extends ListHomeFragment> implements Unbinder {
  protected T target;

  private View retryButtonView;

  public ListHomeFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.lvPosts, "field 'mRecyclerView'", RecyclerView.class);
    target.loadingContent = finder.findRequiredViewAsType(source, R.id.loading_content, "field 'loadingContent'", ProgressBar.class);
    target.layoutError = finder.findRequiredViewAsType(source, R.id.layout_error, "field 'layoutError'", LinearLayout.class);
    target.txtError = finder.findRequiredViewAsType(source, R.id.txt_error, "field 'txtError'", TextView.class);
    // The button is found once as a plain View and then cast to Button for the field, so the same
    // object serves as both the field and the listener's view.
    view = finder.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'retry'");
    target.btnRetry = finder.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    retryButtonView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap triggers retry
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retry();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.loadingContent = null;
    target.layoutError = null;
    target.txtError = null;
    target.btnRetry = null;

    retryButtonView.setOnClickListener(null);
    retryButtonView = null;

    this.target = null;
  }
}
