// Stand-in for Realm, the store itself: one shared in-memory store whose tables are made (if
// missing) and checked from the model classes through the mediator when it is opened.
package unnamed;

import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistStore extends BaseRealm {
    private static final String DEFAULT_PATH = "memory:default.realm";
    private static PlaylistStore defaultInstance;

    private PlaylistStore(String path, RealmProxyMediator mediator) {
        super(path, mediator);
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            mediator.createTable(clazz, schema);
        }
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            schema.setColumnInfo(clazz, mediator.validateTable(clazz, schema));
        }
    }

    /** The one shared store, whatever the thread; a new, empty one once it has been closed. */
    public static synchronized PlaylistStore getDefaultInstance() {
        if (defaultInstance == null || defaultInstance.isClosed()) {
            defaultInstance = new PlaylistStore(DEFAULT_PATH, new DefaultRealmModuleMediator());
        }
        return defaultInstance;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Copies an unmanaged object (and the objects it links to) into the store, updating the rows
     * that already hold their primary keys; a managed object is returned as it is.
     */
    public <E extends RealmModel> E copyOrUpdate(E object) {
        checkIfValid();
        if (!isInTransaction()) {
            throw new IllegalStateException("copyOrUpdate must be called inside a write transaction.");
        }
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into the store.");
        }
        return mediator.copyOrUpdate(this, object, true, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /**
     * Unmanaged copies of managed objects, following their links all the way down (what Realm
     * calls copyFromRealm). An object met twice is copied once.
     */
    public <E extends RealmModel> List<E> copyTracks(Iterable<E> objects) {
        checkIfValid();
        List<E> copies = new ArrayList<E>();
        if (objects == null) {
            return copies;
        }
        Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache = new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>();
        for (E object : objects) {
            if (!(object instanceof RealmObjectProxy) || !RealmObject.isValid(object)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied out of the store.");
            }
            copies.add(mediator.createDetachedCopy(object, Integer.MAX_VALUE, cache));
        }
        return copies;
    }

    /** A new row holding that primary key (refused if taken), as a proxy. Needs a transaction. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        long rowIndex = getTable(clazz).addEmptyRowWithPrimaryKey(primaryKeyValue);
        return get(clazz, rowIndex);
    }

    public Table getTable(Class<? extends RealmModel> clazz) {
        return schema.getTable(clazz);
    }
}
