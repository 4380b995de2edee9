package unnamed;

import io.realm.internal.Table;
import io.realm.internal.TableQuery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProxyState<E extends RealmModel> {

    // the object related to this ProxyState
    private E object;

    // Object Metadata
    private BaseRealm realm;
    private Row row;
    /**
     * Copy-on-write, so a listener can add or remove listeners while they are being notified.
     */
    private final List<ChangeListener<E>> listeners = new CopyOnWriteArrayList<ChangeListener<E>>();
    private String className;
    private Class<? extends RealmModel> clazz;

    // Set once a handover row has been imported (or there was none to import).
    private boolean loaded;
    // Table version seen when listeners were last notified.
    protected long version = -1;

    public ProxyState() {
    }

    public ProxyState(E object) {
        this.object = object;
    }

    public ProxyState(Class<? extends RealmModel> clazz, E object) {
        this.clazz = clazz;
        this.object = object;
    }

    public BaseRealm getRealm() {
        return realm;
    }
    public void setRealm(BaseRealm source) {
        realm = source;
    }

    public Row getRow() {
        return row;
    }
    public void setRow(Row source) {
        row = source;
    }

    public void importHandoverRow(long nativeViewHandover) {
        // A handover handle of 0 means nothing to import; the state still counts as loaded.
        if (nativeViewHandover == 0) {
            loaded = true;
            return;
        }

        // If the data of the object has been loaded, no needs to load again.
        if (loaded && row != Row.EMPTY_ROW) {
            return;
        }

        loaded = true;
        long nativeViewPtr = TableQuery.nativeImportHandoverRowIntoSharedGroup(nativeViewHandover, realm.sharedRealm.getNativePointer());
        row = resolveTable().getUncheckedRowByPointer(nativeViewPtr);
    }

    // Used by ProxyState.importHandoverRow
    private Table resolveTable() {
        // className takes priority; clazz is used only when no class name has been set.
        if (className != null) {
            return getRealm().schema.getTable(className);
        } else {
            return getRealm().schema.getTable(clazz);
        }
    }

    void notifyChangeListeners() {
        if (listeners.isEmpty()) {
            return;
        }
        boolean notifyRealmObjectListeners = true;

        // Listeners are skipped only when the table version has not changed since the last call.
        Table table = row.getTable();
        // Without a table there is no version to compare, so listeners are always called.
        if (table != null) {
            long newversion = table.getVersion();
            if (version != newversion) {
                version = newversion;
            } else {
                notifyRealmObjectListeners = false;
            }
        }
        if (notifyRealmObjectListeners) {
            for (ChangeListener<E> listener : listeners) {
                listener.onChange(object);
            }
        }
    }

    /**
     * Records the current table version, so the next notification is skipped unless the version
     * has changed since then.
     */
    public void refreshVersion() {
        if (row.getTable() != null) {
            version = row.getTable().getVersion();
        }
    }

}
