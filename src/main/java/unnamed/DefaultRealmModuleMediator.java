/*
 * Serves as the single point of dispatch between generic store code and the three per-model proxy
 * classes. Every operation first passes the class through checkClass, then picks a proxy by
 * equality tests in the fixed order Playlist, Track, else User. The final else is reached only by
 * User, because checkClass has already refused anything outside the set. The two copy operations
 * resolve the class from the object through getModelClass, so a managed proxy object is dispatched
 * like its model class.
 */
package unnamed;

import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands each store operation on to the proxy class of the model class concerned: MyPlaylistProxy
 * for Playlist, TrackRealmProxy for Track, UserRealmProxy for User. Any other class is refused.
 */
public class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * The LinkedHashSet keeps Playlist, Track, User in insertion order for anyone iterating
     * getModelClasses; the unmodifiable wrapper makes any attempt to change the shared set throw.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new LinkedHashSet<Class<? extends RealmModel>>();
        modelClasses.add(Playlist.class);
        modelClasses.add(Track.class);
        modelClasses.add(User.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public Table createTable(Class<? extends RealmModel> clazz, Schema schema) {
        // Runs first in every method so that the last branch can assume User.
        checkClass(clazz);
        if (clazz.equals(Playlist.class)) {
            return MyPlaylistProxy.createTable(schema);
        } else if (clazz.equals(Track.class)) {
            return TrackRealmProxy.createTable(schema);
        } else {
            return UserRealmProxy.createTable(schema);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, Schema schema) {
        checkClass(clazz);
        if (clazz.equals(Playlist.class)) {
            return MyPlaylistProxy.validateTable(schema);
        } else if (clazz.equals(Track.class)) {
            return TrackRealmProxy.validateTable(schema);
        } else {
            return UserRealmProxy.validateTable(schema);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (clazz.equals(Playlist.class)) {
            return MyPlaylistProxy.getTableName();
        } else if (clazz.equals(Track.class)) {
            return TrackRealmProxy.getTableName();
        } else {
            return UserRealmProxy.getTableName();
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        checkClass(clazz);
        if (clazz.equals(Playlist.class)) {
            // The cast checks the new proxy against the requested class; UserRealmProxy extends
            // User, so the User branch always passes.
            return clazz.cast(new MyPlaylistProxy(columnInfo));
        } else if (clazz.equals(Track.class)) {
            return clazz.cast(new TrackRealmProxy(columnInfo));
        } else {
            return clazz.cast(new UserRealmProxy(columnInfo));
        }
    }

    /**
     * The class is taken from the object; a proxy stands for its model class (its superclass).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(PlaylistStore realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // checkClass gets the resolved class, not obj.getClass(), which for a managed object is a
        // proxy class that MODEL_CLASSES does not hold.
        Class<? extends RealmModel> clazz = getModelClass(obj.getClass());
        checkClass(clazz);
        if (clazz.equals(Playlist.class)) {
            return (E) MyPlaylistProxy.copyOrUpdate(realm, (Playlist) obj, update, cache);
        } else if (clazz.equals(Track.class)) {
            return (E) TrackRealmProxy.copyOrUpdate(realm, (Track) obj, update, cache);
        } else {
            return (E) UserRealmProxy.copyOrUpdate(realm, (User) obj, update, cache);
        }
    }

    /**
     * The copy starts at depth 0; links deeper than maxDepth are left null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class<? extends RealmModel> clazz = getModelClass(realmObject.getClass());
        checkClass(clazz);
        if (clazz.equals(Playlist.class)) {
            // For User, which has no links, a negative maxDepth makes this return null, since
            // depth 0 already exceeds it.
            return (E) MyPlaylistProxy.createDetachedCopy((Playlist) realmObject, 0, maxDepth, cache);
        } else if (clazz.equals(Track.class)) {
            return (E) TrackRealmProxy.createDetachedCopy((Track) realmObject, 0, maxDepth, cache);
        } else {
            return (E) UserRealmProxy.createDetachedCopy((User) realmObject, 0, maxDepth, cache);
        }
    }

    /**
     * Guards every dispatching method; the exception's message names the refused class.
     */
    private static void checkClass(Class<? extends RealmModel> clazz) {
        if (!MODEL_CLASSES.contains(clazz)) {
            throw new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
        }
    }
}
