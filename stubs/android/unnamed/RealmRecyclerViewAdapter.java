// Stand-in for Realm's RealmRecyclerViewAdapter: a RecyclerView adapter over an ordered collection
// of model objects. With autoUpdate it listens to live results while attached to a RecyclerView
// and redraws everything after each commit.
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import io.realm.OrderedRealmCollection;

/**
 * Redraws every row after each change, listening only while attached and only to a
 * PlaylistCollection; unlike Realm's adapter, this stub has no getItem or updateData, so its data
 * stays as constructed.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected final LayoutInflater inflater;
    private final OrderedRealmCollection<T> adapterData;
    private final boolean hasAutoUpdates;
    private final ChangeListener<PlaylistCollection<T>> listener;

    public RealmRecyclerViewAdapter(Context context, OrderedRealmCollection<T> data, boolean autoUpdate) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        this.inflater = LayoutInflater.from(context);
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        this.listener = new ChangeListener<PlaylistCollection<T>>() {
            @Override
            public void onChange(PlaylistCollection<T> results) {
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid() && adapterData instanceof PlaylistCollection) {
            ((PlaylistCollection<T>) adapterData).addChangeListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && adapterData instanceof PlaylistCollection) {
            ((PlaylistCollection<T>) adapterData).removeChangeListener(listener);
        }
    }

    /** 0 when there is no data or its store is closed. */
    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }
}
