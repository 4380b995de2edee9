// Stand-in for Realm's RealmResults: live query results. They are read again from the table
// whenever it has changed, and their listeners are called after each commit of the store.
package unnamed;

import io.realm.OrderedRealmCollection;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches the row indices the query found and runs it again only when the table's version changes;
 * listeners are handed to the store, which calls them after commits.
 */
public class PlaylistCollection<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final BaseRealm realm;
    private final Class<E> clazz;
    private final RealmQuery<E> query;
    private final List<ChangeListener<PlaylistCollection<E>>> listeners = new CopyOnWriteArrayList<ChangeListener<PlaylistCollection<E>>>();
    // The matching rows, as read at table version readVersion.
    private List<Long> rows;
    private long readVersion = -1;

    PlaylistCollection(BaseRealm realm, Class<E> clazz, RealmQuery<E> query) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public E get(int location) {
        List<Long> rows = rows();
        if (location < 0 || location >= rows.size()) {
            throw new IndexOutOfBoundsException("Index " + location + " out of range (size " + rows.size() + ").");
        }
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * Unlike Realm, which refuses listeners on a thread without a Looper, this stub accepts them
     * on any thread.
     */
    public void addChangeListener(ChangeListener<PlaylistCollection<E>> listener) {
        realm.checkIfValid();
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        realm.addLiveResults(this);
    }

    public void removeChangeListener(ChangeListener<PlaylistCollection<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.removeLiveResults(this);
        }
    }

    void notifyChangeListeners() {
        for (ChangeListener<PlaylistCollection<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    private List<Long> rows() {
        realm.checkIfValid();
        long version = query.getTable().getVersion();
        if (rows == null || version != readVersion) {
            rows = query.findRowIndices();
            readVersion = version;
        }
        return rows;
    }
}
