package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessScrollListener.class.getSimpleName();

    /**
     * loading starts true, so nothing is requested until the list holds items.
     */
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleThreshold =  5;
    /**
     * currentPage starts at 1, so the first onLoadMore call receives 2.
     */
    private int currentPage = 1;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private LinearLayoutManager layoutManager;

    /**
     * Constructor
     *
     * @param layoutManager  the layoutManager used by the recyclerView
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Once the item count has grown, the previous load is considered finished
        if (loading && ( totalItemCount > previousTotalItemCount)) {
            // A load that adds no items leaves loading set, so no further page is requested.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to
        // fetch the data.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // Example: 20 items, 6 visible, first visible at 10 gives 14 <= 15, so page 2 is
            // requested.
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int currentPage);
}
