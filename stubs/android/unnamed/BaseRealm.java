// Stand-in for Realm's BaseRealm: what every kind of store shares: its schema, its open/closed
// and write-transaction state, reading a row as a proxy, and telling live results' listeners
// after each commit. Nothing is kept on disk.
package unnamed;

import io.realm.internal.RealmProxyMediator;
import io.realm.internal.SharedRealm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseRealm {
    public final long threadId;
    public final Schema schema;
    public final SharedRealm sharedRealm;
    protected final RealmProxyMediator mediator;
    private boolean autoRefresh = true;
    /** Live results that have listeners; copy-on-write so a listener may add or remove some. */
    private final List<PlaylistCollection<?>> liveResults = new CopyOnWriteArrayList<PlaylistCollection<?>>();

    protected BaseRealm(String path, RealmProxyMediator mediator) {
        this.threadId = Thread.currentThread().getId();
        this.mediator = mediator;
        this.sharedRealm = new SharedRealm(path);
        this.schema = new Schema(path, sharedRealm, mediator);
    }

    public void checkIfValid() {
        if (sharedRealm.isClosed()) {
            throw new IllegalStateException("This store instance has already been closed, making it unusable.");
        }
    }

    public String getPath() {
        return sharedRealm.getPath();
    }

    public boolean isClosed() {
        return sharedRealm.isClosed();
    }

    /** Closes the store; its data is gone, and objects and results read from it become invalid. */
    public void close() {
        sharedRealm.close();
        liveResults.clear();
    }

    /** A proxy of the class bound to the row at that index of the class's table. */
    public <E extends RealmModel> E get(Class<E> clazz, long rowIndex) {
        checkIfValid();
        E object = mediator.newInstance(clazz, schema.getColumnInfo(clazz));
        ProxyState proxyState = ((RealmObjectProxy) object).getProxyState();
        proxyState.setRealm(this);
        proxyState.setRow(schema.getTable(clazz).getUncheckedRow(rowIndex));
        return object;
    }

    /** With auto refresh off, commits do not call the listeners of live results. */
    public void setAutoRefresh(boolean autoRefresh) {
        checkIfValid();
        this.autoRefresh = autoRefresh;
    }

    public void beginTransaction() {
        checkIfValid();
        sharedRealm.beginTransaction();
    }

    public void commitTransaction() {
        checkIfValid();
        sharedRealm.commitTransaction();
        if (autoRefresh) {
            for (PlaylistCollection<?> results : liveResults) {
                results.notifyChangeListeners();
            }
        }
    }

    public boolean isInTransaction() {
        return sharedRealm.isInTransaction();
    }

    // Results are lists, equal when their contents are: they are told apart by identity here.
    void addLiveResults(PlaylistCollection<?> results) {
        if (liveResultsIndex(results) == -1) {
            liveResults.add(results);
        }
    }

    void removeLiveResults(PlaylistCollection<?> results) {
        int index = liveResultsIndex(results);
        if (index != -1) {
            liveResults.remove(index);
        }
    }

    private int liveResultsIndex(PlaylistCollection<?> results) {
        for (int i = 0; i < liveResults.size(); i++) {
            if (liveResults.get(i) == results) {
                return i;
            }
        }
        return -1;
    }
}
