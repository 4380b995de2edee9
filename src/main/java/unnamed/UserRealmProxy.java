/*
 * Gives the store a User whose fields live in a table row rather than in the object: reads and
 * writes go through ProxyState's row at column positions held in UserColumnInfo. The static
 * methods cover the table and copying. createTable builds class_User with id as the indexed
 * primary key; validateTable checks an existing file against the same four columns and yields the
 * UserColumnInfo later passed to the constructor. copyOrUpdate and copy bring an unmanaged User
 * into the store, and createDetachedCopy takes one back out. The cache maps passed in keep one
 * result per source object within a single copy run.
 */
package unnamed;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Managed view of one row in the class_User table. Every accessor calls checkIfValid before
 * touching the row.
 */
public class UserRealmProxy extends User
    implements RealmObjectProxy, UserRealmInterface {

    /**
     * Column positions for each User field, resolved by name once.
     */
    public static final class UserColumnInfo extends ColumnInfo {
        /**
         * Positions are fixed once built and only mean something for the table they were read
         * from.
         */
        public final long idIndex;
        public final long usernameIndex;
        public final long permalinkUrlIndex;
        public final long avatarUrlIndex;

        /**
         * Each position is looked up through getValidColumnIndex by class and field name, and is
         * also recorded by name in the map given to setIndicesMap, so a column can be found either
         * by field or by name.
         */
        UserColumnInfo(String realmPath, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.idIndex = getValidColumnIndex(realmPath, table, "User", "id");
            indicesMap.put("id", this.idIndex);
            this.usernameIndex = getValidColumnIndex(realmPath, table, "User", "username");
            indicesMap.put("username", this.usernameIndex);
            this.permalinkUrlIndex = getValidColumnIndex(realmPath, table, "User", "permalinkUrl");
            indicesMap.put("permalinkUrl", this.permalinkUrlIndex);
            this.avatarUrlIndex = getValidColumnIndex(realmPath, table, "User", "avatarUrl");
            indicesMap.put("avatarUrl", this.avatarUrlIndex);
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Cast from the generic ColumnInfo in the constructor, so a ColumnInfo of another class throws
     * ClassCastException there.
     */
    private final UserColumnInfo columnInfo;
    /**
     * Holds the store and row this proxy works on; both are filled in after construction, as
     * copyOrUpdate does with setRealm and setRow.
     */
    private final ProxyState proxyState;
    /**
     * Field names in declaration order, the same order createTable adds columns.
     */
    private static List<String> fieldNames;
    static {
        // Built into a local list and wrapped unmodifiable before being published, so the order
        // stays as built.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("username");
        fieldNames.add("permalinkUrl");
        fieldNames.add("avatarUrl");
        UserRealmProxy.fieldNames = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Takes the column info that validateTable produced for this table; store and row are attached
     * separately.
     */
    public UserRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (UserColumnInfo) columnInfo;
        this.proxyState = new ProxyState<User>(User.class, this);
    }

    @Override
    public long readId() {
        // checkIfValid runs before every read or write, so a store it rejects fails before the row
        // is touched.
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getLong(columnInfo.idIndex);
    }

    @Override
    public void setId(long value) {
        proxyState.getRealm().checkIfValid();
        // copy calls this right after createObject has already keyed the new row with the same id.
        proxyState.getRow().setLong(columnInfo.idIndex, value);
    }

    @Override
    public String readUsername() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.usernameIndex);
    }

    @Override
    public void setUsername(String value) {
        proxyState.getRealm().checkIfValid();
        // Null goes through setNull; every String column is nullable.
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.usernameIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.usernameIndex, value);
    }

    @Override
    public String readPermalinkUrl() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.permalinkUrlIndex);
    }

    @Override
    public void setPermalinkUrl(String value) {
        proxyState.getRealm().checkIfValid();
        // Same null handling as setUsername: null becomes setNull, never setString.
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.permalinkUrlIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.permalinkUrlIndex, value);
    }

    @Override
    public String readAvatarUrl() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.avatarUrlIndex);
    }

    @Override
    public void setAvatarUrl(String value) {
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.avatarUrlIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.avatarUrlIndex, value);
    }

    /**
     * Creates the User table and its columns only when the table is absent; an existing table is
     * returned as is.
     */
    public static Table createTable(Schema schema) {
        // hasTable is tested first because getTable here both makes a missing table and fetches an
        // existing one. In the existing case nothing is added or checked; that is validateTable's
        // job.
        Table table;
        if (!schema.hasTable("class_User")) {
            table = schema.getTable("class_User");
            // id is a non-nullable INTEGER; the Strings are nullable.
            table.addColumn(RealmFieldType.INTEGER, "id", false);
            table.addColumn(RealmFieldType.STRING, "username", true);
            table.addColumn(RealmFieldType.STRING, "permalinkUrl", true);
            table.addColumn(RealmFieldType.STRING, "avatarUrl", true);
            // Index and primary key are set only after all four columns exist; validateTable
            // demands both on id.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
        } else {
            table = schema.getTable("class_User");
        }
        return table;
    }

    /**
     * Checks that an existing User table matches this class exactly, then returns its column
     * positions. Any mismatch throws RealmMigrationNeededException.
     */
    public static UserColumnInfo validateTable(Schema schema) {
        if (!schema.hasTable("class_User")) {
            throw new RealmMigrationNeededException(schema.getPath(), "The User class is missing from the schema for this Realm.");
        }
        Table table = schema.getTable("class_User");
        // Exactly four columns are required, so a file with an extra column fails here even when
        // the four expected ones are right.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(schema.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Collects name and type of columns 0 to 3, so the checks below look fields up by name
        // whatever their order in the file.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // Built before the field checks so the nullability tests can use the resolved positions.
        final UserColumnInfo columnInfo = new UserColumnInfo(schema.getPath(), table);
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid type 'long' for field 'id' in existing Realm file.");
        }
        // A nullable id column is tolerated only if no row holds null in it.
        if (table.isColumnNullable(columnInfo.idIndex) && table.findFirstNull(columnInfo.idIndex) != -1) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
        }
        // Example: with the key on another column, or with no key, getPrimaryKey differs from id's
        // position and this throws.
        if (table.getPrimaryKey() != table.getColumnIndex("id")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(schema.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("username")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing field 'username' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("username") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid type 'String' for field 'username' in existing Realm file.");
        }
        // String fields must be nullable, matching the setters that write null.
        if (!table.isColumnNullable(columnInfo.usernameIndex)) {
            throw new RealmMigrationNeededException(schema.getPath(), "Field 'username' is required. Either set @Required to field 'username' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("permalinkUrl")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing field 'permalinkUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("permalinkUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid type 'String' for field 'permalinkUrl' in existing Realm file.");
        }
        // Same rule as for username: a String column must accept null.
        if (!table.isColumnNullable(columnInfo.permalinkUrlIndex)) {
            throw new RealmMigrationNeededException(schema.getPath(), "Field 'permalinkUrl' is required. Either set @Required to field 'permalinkUrl' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("avatarUrl")) {
            throw new RealmMigrationNeededException(schema.getPath(), "Missing field 'avatarUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("avatarUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(schema.getPath(), "Invalid type 'String' for field 'avatarUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.avatarUrlIndex)) {
            throw new RealmMigrationNeededException(schema.getPath(), "Field 'avatarUrl' is required. Either set @Required to field 'avatarUrl' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when all four fields pass; the caller keeps this for constructing proxies.
        return columnInfo;
    }

    public static String getTableName() {
        return "class_User";
    }

    /**
     * Returns a managed User for object: the object itself if it already belongs here, the cached
     * result, or, when update is true, the existing row with the same id, overwritten. Otherwise a
     * new row is inserted.
     */
    public static User copyOrUpdate(PlaylistStore playlistStore, User object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Refuses a managed object from another thread's store by comparing thread ids; an
        // unmanaged object, or a proxy with no store, passes on.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).getProxyState().getRealm() != null && ((RealmObjectProxy) object).getProxyState().getRealm().threadId != playlistStore.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Already managed by this Realm: nothing to copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).getProxyState().getRealm() != null && ((RealmObjectProxy) object).getProxyState().getRealm().getPath().equals(playlistStore.getPath())) {
            // Matching is by file path, so an instance on the same file counts as this store.
            return object;
        }
        // The cache is keyed by source object, so a User reached twice through the same map yields
        // one managed object.
        final RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (User) cachedRealmObject;
        } else {
            UserRealmProxy realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = playlistStore.getTable(User.class);
                long pkColumnIndex = table.getPrimaryKey();
                // -1 means no row has this id, so a new copy is inserted instead.
                long rowIndex = table.findFirstLong(pkColumnIndex, object.readId());
                if (rowIndex != -1L) {
                    // The found row is wrapped in a new proxy bound to this store, and cached
                    // before its fields are overwritten.
                    realmObject = new UserRealmProxy(playlistStore.schema.getColumnInfo(User.class));
                    realmObject.getProxyState().setRealm(playlistStore);
                    realmObject.getProxyState().setRow(table.getUncheckedRow(rowIndex));
                    cache.put(object, realmObject);
                } else {
                    canUpdate = false;
                }
            }
            // canUpdate stays true only when update was asked for and a row with this id was
            // found.
            if (canUpdate) {
                return copyValues(playlistStore, realmObject, object, cache);
            } else {
                // With update false, or no row for the id, a new row is created keyed by the
                // object's id.
                return copy(playlistStore, object, update, cache);
            }
        }
    }

    /**
     * Inserts a new row keyed by newObject's id and copies every field into it.
     */
    public static User copy(PlaylistStore playlistStore, User newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        final RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (User) cachedRealmObject;
        } else {
            // The row is keyed by id when created, and the proxy is cached before the fields are
            // filled; setId then writes the same id again.
            User realmObject = playlistStore.createObject(User.class, newObject.readId());
            cache.put(newObject, (RealmObjectProxy) realmObject);
            realmObject.setId(newObject.readId());
            realmObject.setUsername(newObject.readUsername());
            realmObject.setPermalinkUrl(newObject.readPermalinkUrl());
            realmObject.setAvatarUrl(newObject.readAvatarUrl());
            return realmObject;
        }
    }

    /**
     * Builds an unmanaged User from a managed one; null past maxDepth or for null input. User has
     * no links, so depth only decides whether it is copied at all.
     */
    public static User createDetachedCopy(User realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        User unmanagedObject;
        // Example: with maxDepth 0 the root User at depth 0 is copied, while a User reached at
        // depth 1 gives null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // A copy cached at this depth or shallower is returned as is; one first made deeper is
            // refilled and its minDepth lowered. Example: cached at depth 2, now met at depth 1,
            // the fields are copied again and minDepth becomes 1.
            if (currentDepth >= cachedObject.minDepth) {
                return (User) cachedObject.object;
            } else {
                unmanagedObject = (User) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // The new unmanaged User is cached with its depth before its fields are filled.
            unmanagedObject = new User();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setId(realmObject.readId());
        unmanagedObject.setUsername(realmObject.readUsername());
        unmanagedObject.setPermalinkUrl(realmObject.readPermalinkUrl());
        unmanagedObject.setAvatarUrl(realmObject.readAvatarUrl());
        return unmanagedObject;
    }

    /**
     * Overwrites every field of an existing row except id, the primary key it was found by.
     */
    static User copyValues(PlaylistStore playlistStore, User realmObject, User newObject, Map<RealmModel, RealmObjectProxy> cache) {
        realmObject.setUsername(newObject.readUsername());
        realmObject.setPermalinkUrl(newObject.readPermalinkUrl());
        realmObject.setAvatarUrl(newObject.readAvatarUrl());
        return realmObject;
    }

    @Override
    public String toString() {
        // When RealmObject.isValid reports false, no column is read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("User = [");
        stringBuilder.append("{id:");
        stringBuilder.append(readId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        // Null Strings print as the word null. Example: id 7, username a, others null gives User =
        // [{id:7},{username:a},{permalinkUrl:null},{avatarUrl:null}].
        stringBuilder.append(readUsername() != null ? readUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{permalinkUrl:");
        stringBuilder.append(readPermalinkUrl() != null ? readPermalinkUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avatarUrl:");
        stringBuilder.append(readAvatarUrl() != null ? readAvatarUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState getProxyState() {
        // copyOrUpdate reads this on the incoming object for its thread and path checks.
        return proxyState;
    }

    /**
     * Identity is path, table name and row index, the same three things equals compares.
     */
    @Override public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getIndex();

        // The long row index is folded to an int by XOR of its two halves, so two proxies on the
        // same row of the same file hash alike, as equals requires.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Only another UserRealmProxy can be equal; an unmanaged User with the same field values
        // is not.
        if (o == null || getClass() != o.getClass()) return false;

        UserRealmProxy aUser = (UserRealmProxy) o;

        String path = proxyState.getRealm().getPath();
        String otherPath = aUser.proxyState.getRealm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aUser.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal exactly when they point at the same row of the same table in the
        // same file.
        if (proxyState.getRow().getIndex() != aUser.proxyState.getRow().getIndex()) return false;

        return true;
    }
}
