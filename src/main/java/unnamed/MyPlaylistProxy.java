/*
 * Backs a Playlist with one row of the "class_MyPlaylist" table, so its getters and setters read
 * and write that row through the column indices held in MyPlaylistColumnInfo. createTable builds
 * the table, with name as a nullable, indexed primary key and tracks as a link list to the Track
 * table. validateTable checks an existing table against that layout and returns the resolved
 * indices. copyOrUpdate and copy bring a Playlist into a PlaylistStore, reusing the row with the
 * same name when updating, and createDetachedCopy builds unmanaged copies down to a depth limit.
 * Every accessor first calls checkIfValid on proxyState's realm, so the realm and row must be set
 * before any accessor is used.
 */
package unnamed;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyPlaylistProxy extends Playlist
        implements RealmObjectProxy, MyPlaylistInterface {

    // FIELDS

    private static final List<String> FIELD_NAMES;

    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("name");
        fieldNames.add("tracks");
        // Stored as a read-only view, so the shared static list cannot be changed after class
        // initialisation.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private final ProxyState proxyState;
    /**
     * Resolves each field's column index once, through getValidColumnIndex, and also records the
     * indices in a name-to-index map through setIndicesMap; the accessors read the public index
     * fields directly instead of looking columns up by name.
     */
    public static final class MyPlaylistColumnInfo extends ColumnInfo {
        public final long nameIndex;
        public final long tracksIndex;

        MyPlaylistColumnInfo(String path,  Table table) {
            final Map<String, Long> indicesMap = new HashMap<>(2);
            this.nameIndex = getValidColumnIndex(path, table, "MyPlaylist", "name");
            indicesMap.put("name", this.nameIndex);
            this.tracksIndex = getValidColumnIndex(path, table, "MyPlaylist", "tracks");
            indicesMap.put("tracks", this.tracksIndex);
            setIndicesMap(indicesMap);
        }
    }
    private final MyPlaylistProxy.MyPlaylistColumnInfo columnInfo;
    /**
     * Created on the first getTracks call and returned from then on, so repeated calls share one
     * RealmList.
     */
    private RealmList<Track> tracksList;

    // CONSTRUCTOR

    public MyPlaylistProxy(ColumnInfo columnInfo) {
        // The cast requires the column info built for this class, such as the one validateTable
        // returns; any other ColumnInfo subtype throws ClassCastException here.
        this.columnInfo = (MyPlaylistProxy.MyPlaylistColumnInfo)columnInfo;
        // The state starts with no realm or row; copyOrUpdate sets both right after constructing a
        // proxy.
        this.proxyState = new ProxyState<Playlist>(Playlist.class,this);
    }

    // INTERFACE

    @Override
    public String getName() {
        proxyState.getRealm().checkIfValid();
        // The name column is created nullable, so this can read back a null stored by setName.
        return proxyState.getRow().getString(columnInfo.nameIndex);
    }
    @Override
    public void setName(String value) {
        proxyState.getRealm().checkIfValid();
        // A null name is written with setNull instead of being passed to setString.
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.nameIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.nameIndex, value);
    }

    @Override
    public RealmList<Track> getTracks() {
        proxyState.getRealm().checkIfValid();

        // use the cached value if available
        if (tracksList != null) {
            return tracksList;
        } else {
            // Wraps the row's LinkView for the tracks column together with the realm, so the
            // returned list is tied to this row.
            LinkView linkView = proxyState.getRow().getLinkList(columnInfo.tracksIndex);
            tracksList = new RealmList<Track>(Track.class, linkView, proxyState.getRealm());
            return tracksList;
        }
    }

    @Override
    public void setTracks(RealmList<Track> value) {
        proxyState.getRealm().checkIfValid();
        LinkView linkView = proxyState.getRow().getLinkList(columnInfo.tracksIndex);
        // The links are cleared before any element is checked, so a rejected element leaves the
        // list empty or holding only the elements added before it.
        linkView.clear();
        if (value == null) {
            return;
        }
        Iterator<Track> it = value.iterator();
        while (it.hasNext()) {
            Track linkedObject = it.next();
            if (!RealmObject.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Realms are compared by reference, so a track from a different instance of the same
            // file is also rejected.
            if (((RealmObjectProxy)linkedObject).getProxyState().getRealm() != proxyState.getRealm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the track's row index is stored in the link list.
            linkView.add(((RealmObjectProxy) linkedObject).getProxyState().getRow().getIndex());
        }
    }

    // MODEL CREATION

    public static Table createTable(Schema schema) {
        // Creates the table only when it is absent; an existing table is returned as it is,
        // without checking its columns, which is validateTable's job.
        Table table;
        if (!schema.hasTable("class_MyPlaylist")) {
            table = schema.getTable("class_MyPlaylist");
            table.addColumn(RealmFieldType.STRING, "name", true);
            // The Track table must exist before the link column that targets it can be added.
            if (!schema.hasTable("class_Track")) {
                TrackRealmProxy.createTable(schema);
            }
            table.addColumnLink(RealmFieldType.LIST, "tracks", schema.getTable("class_Track"));
            // The search index and primary key set here are both required later by validateTable,
            // along with the nullable flag given to the column.
            table.addSearchIndex(table.getColumnIndex("name"));
            table.setPrimaryKey("name");
        } else {
            table = schema.getTable("class_MyPlaylist");
        }
        return table;
    }

    /**
     * Checks run in a fixed order: table present, exactly two columns, name as a nullable STRING
     * primary key with a search index, then tracks as a LIST whose target matches class_Track; the
     * first mismatch throws RealmMigrationNeededException with the schema path.
     */
    public static MyPlaylistProxy.MyPlaylistColumnInfo validateTable(Schema schema) {
        if (!schema.hasTable("class_MyPlaylist")) {
            throw new RealmMigrationNeededException(schema.getPath(), "The MyPlaylist class is missing from the schema for this Realm.");
        }
        Table table = schema.getTable("class_MyPlaylist");
        // Extra or missing columns fail here, before any per-field check; for example, a table
        // with three columns reports "expected 2 but was 3".
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(schema.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The map is keyed by column name, so the checks below do not depend on column order.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved here, before the per-field checks, because the nullability and
        // link-target checks use nameIndex and tracksIndex.
        final MyPlaylistColumnInfo columnInfo = new MyPlaylistColumnInfo(schema.getPath(), table);

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(schema.getPath(), "@PrimaryKey field 'name' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // The primary key is compared as a column index against the index of the name column.
        if (table.getPrimaryKey() != table.getColumnIndex("name")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Primary key not defined for field 'name' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("name"))) {
            throw new RealmMigrationNeededException(schema.getPath(), "Index not defined for field 'name' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("tracks")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing field 'tracks'");
        }
        if (columnTypes.get("tracks") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid type 'Track' for field 'tracks'");
        }
        if (!schema.hasTable("class_Track")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing class 'class_Track' for field 'tracks'");
        }
        Table trackTable = schema.getTable("class_Track");
        // The link target is compared by schema through hasSameSchema, not by table identity.
        if (!table.getLinkTarget(columnInfo.tracksIndex).hasSameSchema(trackTable)) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid RealmList type for field 'tracks': '" + table.getLinkTarget(columnInfo.tracksIndex).getName() + "' expected - was '" + trackTable.getName() + "'");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_MyPlaylist";
    }

    // COPYING

    public static Playlist copyOrUpdate(PlaylistStore realm, Playlist object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The thread check runs before the path check, so an object from the same file but owned
        // by another thread's realm is rejected instead of returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).getProxyState().getRealm() != null && ((RealmObjectProxy)object).getProxyState().getRealm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).getProxyState().getRealm() != null && ((RealmObjectProxy)object).getProxyState().getRealm().getPath().equals(realm.getPath())) {
            return object;
        }
        // An object already copied in this pass returns its earlier copy, so an object reached
        // twice maps to one target.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Playlist)cachedRealmObject;
        } else {
            boolean canUpdate = update;
            Playlist realmObject = null;
            // When updating, the existing row is found by primary key; a null name is searched for
            // with findFirstNull.
            if (canUpdate) {
                Table table = realm.getTable(Playlist.class);
                long pkColumnIndex = table.getPrimaryKey();
                String value = object.getName();
                long rowIndex;
                if (value == null) {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, value);
                }
                // A result of -1 means no row has this name, so canUpdate is cleared and the
                // object is inserted through copy instead.
                if (rowIndex != -1L) {
                    realmObject = new MyPlaylistProxy(realm.schema.getColumnInfo(Playlist.class));
                    ((RealmObjectProxy)realmObject).getProxyState().setRealm(realm);
                    ((RealmObjectProxy)realmObject).getProxyState().setRow(table.getUncheckedRow(rowIndex));
                    // The target is cached before its tracks are copied, so any later lookup of
                    // this source object during those copies returns this row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                // The managed proxy is passed as copyTracks' newObject and the source as its
                // realmObject; only the tracks are rewritten, because the name already matches the
                // found row.
                return copyTracks(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new row keyed by the source's name, then copies its tracks, with the shared cache
     * mapping each source object to its managed copy.
     */
    public static Playlist copy(PlaylistStore realm, Playlist newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Playlist) cachedRealmObject;
        } else {
            Playlist realmObject = realm.createObject(Playlist.class, newObject.getName());
            // The new object is cached before its tracks are copied, so any lookup of newObject
            // during those copies returns it instead of creating a second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            realmObject.setName(newObject.getName());
            RealmList<Track> trackslist = newObject.getTracks();
            if (trackslist != null) {
                RealmList<Track> trackslistRealmList = realmObject.getTracks();
                for (int i = 0; i < trackslist.size(); i++) {
                    Track trackslistItem = trackslist.get(i);
                    // Tracks already copied in this pass are reused; the others go through
                    // TrackRealmProxy.copyOrUpdate with the same update flag.
                    Track cachetrackslist = (Track) cache.get(trackslistItem);
                    if (cachetrackslist != null) {
                        trackslistRealmList.add(cachetrackslist);
                    } else {
                        trackslistRealmList.add(TrackRealmProxy.copyOrUpdate(realm, trackslist.get(i), update, cache));
                    }
                }
            }
            return realmObject;
        }
    }

    /**
     * Returns null past maxDepth or for a null input; the cache maps each managed object to its
     * unmanaged copy and the smallest depth at which that copy was filled.
     */
    public static Playlist createDetachedCopy(Playlist realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Playlist unmanagedObject;
        if (cachedObject != null) {
            // A copy filled at the same or a shallower depth is reused as it is; one filled deeper
            // is refilled here, because its tracks may have been cut off by the limit.
            if (currentDepth >= cachedObject.minDepth) {
                return (Playlist) cachedObject.object;
            } else {
                unmanagedObject = (Playlist) cachedObject.object;
                // For example, with maxDepth 2, a playlist first reached at depth 2 gets null
                // tracks; reached again at depth 0, it is refilled with tracks copied at depth 1.
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new Playlist();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setName(realmObject.getName());

        // At the depth limit, tracks is set to null rather than to an empty list.
        if (currentDepth == maxDepth) {
            unmanagedObject.setTracks(null);
        } else {
            RealmList<Track> managedtracksList = realmObject.getTracks();
            RealmList<Track> unmanagedtracksList = new RealmList<Track>();
            unmanagedObject.setTracks(unmanagedtracksList);
            int nextDepth = currentDepth + 1;
            int size = managedtracksList.size();
            for (int i = 0; i < size; i++) {
                Track item = TrackRealmProxy.createDetachedCopy(managedtracksList.get(i), nextDepth, maxDepth, cache);
                unmanagedtracksList.add(item);
            }
        }
        return unmanagedObject;
    }

    /**
     * Replaces newObject's tracks with copies of realmObject's tracks, taking each track from the
     * cache when present and otherwise copying it with update set to true.
     */
    static Playlist copyTracks(PlaylistStore realm, Playlist newObject, Playlist realmObject, Map<RealmModel,RealmObjectProxy> cache) {
        RealmList<Track> trackslist = realmObject.getTracks();
        RealmList<Track> trackslistRealmList = newObject.getTracks();
        // Old links are cleared first, so a null source list leaves the target list empty.
        trackslistRealmList.clear();
        if (trackslist != null) {
            for (int i = 0; i < trackslist.size(); i++) {
                Track trackslistItem = (Track) cache.get(trackslist.get(i));
                if (trackslistItem != null) {
                    trackslistRealmList.add(trackslistItem);
                } else {
                    trackslistRealmList.add(TrackRealmProxy.copyOrUpdate(realm, trackslist.get(i), true, cache));
                }
            }
        }
        return newObject;
    }

    // OBJECT METHODS

    @Override
    public String toString() {
        // An invalid object is reported without touching its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MyPlaylist = [");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tracks:");
        // Tracks appear only as a count; a playlist named Road with three tracks prints
        // "MyPlaylist = [{name:Road},{tracks:RealmList<Track>[3]}]".
        stringBuilder.append("RealmList<Track>[").append(getTracks().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState getProxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three values that equals compares (realm path, table
        // name and row index), so equal proxies produce equal hashes.
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves; a row index
        // of 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a plain Playlist never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        MyPlaylistProxy aPlaylist = (MyPlaylistProxy) o;

        String path = proxyState.getRealm().getPath();
        String otherPath = aPlaylist.proxyState.getRealm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aPlaylist.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With the same path and table, the row index alone decides equality.
        if (proxyState.getRow().getIndex() != aPlaylist.proxyState.getRow().getIndex()) return false;

        return true;
    }

}
