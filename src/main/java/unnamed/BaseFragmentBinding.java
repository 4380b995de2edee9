/*
 * Binds a fragment's list, loading spinner, error panel and error text to views found by id in the
 * given source, and clears them on unbind. The constructor fills the target's fields, and unbind
 * may run only once after it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.valvalin.ost2018.R;
import com.valvalin.ost2018.fragment.BaseFragment;

public class BaseFragmentBinding<T extends BaseFragment> implements Unbinder {
  protected T target;

  public BaseFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent or the view is
    // not of the given class, so binding stops at the first missing view.
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.lvPosts, "field 'mRecyclerView'", RecyclerView.class);
    target.loadingContent = finder.findRequiredViewAsType(source, R.id.loading_content, "field 'loadingContent'", ProgressBar.class);
    target.layoutError = finder.findRequiredViewAsType(source, R.id.layout_error, "field 'layoutError'", LinearLayout.class);
    target.txtError = finder.findRequiredViewAsType(source, R.id.txt_error, "field 'txtError'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.loadingContent = null;
    target.layoutError = null;
    target.txtError = null;

    this.target = null;
  }
}
