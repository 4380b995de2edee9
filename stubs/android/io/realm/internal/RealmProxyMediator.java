// Stand-in for Realm's RealmProxyMediator: what the store asks of the app's generated code, one
// entry point per operation, each handed on to the proxy class of the model class concerned.
package io.realm.internal;

import unnamed.ColumnInfo;
import unnamed.PlaylistStore;
import unnamed.RealmModel;
import unnamed.RealmObjectProxy;
import unnamed.Schema;

import java.util.Map;
import java.util.Set;

public abstract class RealmProxyMediator {

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    /** Creates the class's table (and the tables it links to) if missing. */
    public abstract Table createTable(Class<? extends RealmModel> clazz, Schema schema);

    /** Checks the class's table against the class; throws RealmMigrationNeededException if not. */
    public abstract ColumnInfo validateTable(Class<? extends RealmModel> clazz, Schema schema);

    public abstract String getTableName(Class<? extends RealmModel> clazz);

    /** A new proxy of the class, not yet bound to a store or row. */
    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo);

    public abstract <E extends RealmModel> E copyOrUpdate(PlaylistStore realm, E object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache);

    public abstract <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    /** The model class of an object's class: a proxy class stands for its superclass. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getModelClass(Class<? extends RealmModel> clazz) {
        if (RealmObjectProxy.class.isAssignableFrom(clazz)) {
            return (Class<? extends RealmModel>) clazz.getSuperclass();
        }
        return clazz;
    }
}
