/*
 * Maps the Track model onto a Realm table named class_Track; every getter and setter reads or
 * writes one cell of the row held in proxyState, at a column index cached in TrackColumnInfo.
 * createTable builds the table's 11 columns with id as the indexed primary key. validateTable
 * checks an existing table against the same layout and returns the column indices the constructor
 * needs. copyOrUpdate, copy and copyValues move an unmanaged Track into a PlaylistStore, and
 * createDetachedCopy goes the other way; all of them share an identity cache so that an object
 * reached twice maps to a single copy.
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
 * Managed form of Track: its accessors read and write the bound row instead of the fields
 * inherited from Track, so an instance only works once proxyState has both a store and a row.
 */
public class TrackRealmProxy extends Track
    implements RealmObjectProxy, TrackRealmInterface {

    /**
     * Column positions of the 11 Track fields, resolved by name once per table so accessors can
     * address cells by index without looking names up again.
     */
    public static final class TrackColumnInfo extends ColumnInfo {
        public final long idIndex;
        public final long titleIndex;
        public final long userIndex;
        public final long durationIndex;
        public final long streamURLIndex;
        public final long artworkURLIndex;
        public final long permanlinkURLIndex;
        public final long favoritesCountIndex;
        public final long playbackCountIndex;
        public final long downloadCountIndex;
        public final long genreIndex;

        TrackColumnInfo(String realmPath, Table table) {
            // Sized for the 11 columns; the same name-to-index pairs go into this map and into the
            // final fields below, and the two must stay in step.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.idIndex = getValidColumnIndex(realmPath, table, "Track", "id");
            indicesMap.put("id", this.idIndex);
            this.titleIndex = getValidColumnIndex(realmPath, table, "Track", "title");
            indicesMap.put("title", this.titleIndex);
            this.userIndex = getValidColumnIndex(realmPath, table, "Track", "user");
            indicesMap.put("user", this.userIndex);
            this.durationIndex = getValidColumnIndex(realmPath, table, "Track", "duration");
            indicesMap.put("duration", this.durationIndex);
            this.streamURLIndex = getValidColumnIndex(realmPath, table, "Track", "streamURL");
            indicesMap.put("streamURL", this.streamURLIndex);
            this.artworkURLIndex = getValidColumnIndex(realmPath, table, "Track", "artworkURL");
            indicesMap.put("artworkURL", this.artworkURLIndex);
            this.permanlinkURLIndex = getValidColumnIndex(realmPath, table, "Track", "permanlinkURL");
            indicesMap.put("permanlinkURL", this.permanlinkURLIndex);
            this.favoritesCountIndex = getValidColumnIndex(realmPath, table, "Track", "favoritesCount");
            indicesMap.put("favoritesCount", this.favoritesCountIndex);
            this.playbackCountIndex = getValidColumnIndex(realmPath, table, "Track", "playbackCount");
            indicesMap.put("playbackCount", this.playbackCountIndex);
            this.downloadCountIndex = getValidColumnIndex(realmPath, table, "Track", "downloadCount");
            indicesMap.put("downloadCount", this.downloadCountIndex);
            this.genreIndex = getValidColumnIndex(realmPath, table, "Track", "genre");
            indicesMap.put("genre", this.genreIndex);
            // Hands the name-to-index map to ColumnInfo, so code that only knows a field name can
            // resolve its column the same way the typed fields do.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Must be a TrackColumnInfo built for the same table the row belongs to; the indices are only
     * meaningful for that table's layout.
     */
    private final TrackColumnInfo columnInfo;
    /**
     * Holds the store and the row this proxy reads and writes; both are attached after
     * construction, as copyOrUpdate does with setRealm and then setRow.
     */
    private final ProxyState proxyState;
    private static List<String> fieldNames;
    static {
        // Field names in the same order createTable adds the columns, from id through genre, 11 in
        // all.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("title");
        fieldNames.add("user");
        fieldNames.add("duration");
        fieldNames.add("streamURL");
        fieldNames.add("artworkURL");
        fieldNames.add("permanlinkURL");
        fieldNames.add("favoritesCount");
        fieldNames.add("playbackCount");
        fieldNames.add("downloadCount");
        fieldNames.add("genre");
        // Wrapped as unmodifiable so that code holding the list cannot change the shared static
        // copy.
        TrackRealmProxy.fieldNames = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast fails with ClassCastException for any other ColumnInfo subtype. The new ProxyState
     * has no store or row yet, so every accessor depends on the caller attaching both before use.
     */
    public TrackRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (TrackColumnInfo) columnInfo;
        this.proxyState = new ProxyState<Track>(Track.class, this);
    }

    @Override
    public long getId() {
        // Each accessor calls checkIfValid before touching the row, so a read or write on a proxy
        // whose store is no longer usable fails there rather than inside the row call.
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getLong(columnInfo.idIndex);
    }

    @Override
    public void setId(long value) {
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(columnInfo.idIndex, value);
    }

    @Override
    public String getTitle() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.titleIndex);
    }

    @Override
    public void setTitle(String value) {
        proxyState.getRealm().checkIfValid();
        // The string columns are created nullable in createTable, so null is stored as an explicit
        // null cell through setNull instead of being passed to setString.
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.titleIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.titleIndex, value);
    }

    @Override
    public User getUser() {
        proxyState.getRealm().checkIfValid();
        // A link cell with no target is reported as null here, before getLink is asked for a row
        // index it does not have.
        if (proxyState.getRow().isNullLink(columnInfo.userIndex)) {
            return null;
        }
        // getLink returns the target row index in the User table; the store builds the managed
        // User for that row, so each call yields an object bound to the current link.
        return proxyState.getRealm().get(User.class,
                proxyState.getRow().getLink(columnInfo.userIndex));
    }

    @Override
    public void setUser(User value) {
        proxyState.getRealm().checkIfValid();
        // Null clears the link with nullifyLink and returns before the checks below, which all
        // require a managed value.
        if (value == null) {
            proxyState.getRow().nullifyLink(columnInfo.userIndex);
            return;
        }
        // Only a valid managed User can be linked; an unmanaged User has to be copied into the
        // store first, as copy and copyValues do through UserRealmProxy.copyOrUpdate.
        if (!RealmObject.isValid(value)) {
            throw new IllegalArgumentException(
                    "'value' is not a valid managed object.");
        }
        // Compared by identity, not by path: the User's proxy state must hold the same instance
        // from getRealm() as this object's, because the link stores a row index.
        if (((RealmObjectProxy) value).getProxyState().getRealm() != proxyState
                .getRealm()) {
            throw new IllegalArgumentException(
                    "'value' belongs to a different Realm.");
        }
        // The link cell stores only the User's row index, which is why the store-identity check
        // above must pass first.
        proxyState.getRow().setLink(columnInfo.userIndex,
                ((RealmObjectProxy) value).getProxyState().getRow().getIndex());
    }

    @Override
    public long getDuration() {
        proxyState.getRealm().checkIfValid();
        // duration is created as a non-nullable INTEGER column, and validateTable rejects a
        // nullable one, so the getLong result is read directly into the primitive long.
        return proxyState.getRow()
                .getLong(columnInfo.durationIndex);
    }

    @Override
    public void setDuration(long value) {
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(
                columnInfo.durationIndex, value);
    }

    @Override
    public String getStreamURL() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow()
                .getString(columnInfo.streamURLIndex);
    }

    @Override
    public void setStreamURL(String value) {
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            // A null stream URL becomes a null cell, the same rule as for title, artworkURL,
            // permanlinkURL and genre.
            proxyState.getRow().setNull(columnInfo.streamURLIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.streamURLIndex,
                value);
    }

    @Override
    public String getArtworkURL() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow()
                .getString(columnInfo.artworkURLIndex);
    }

    @Override
    public void setArtworkURL(String value) {
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.artworkURLIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.artworkURLIndex,
                value);
    }

    @Override
    public String getPermanlinkURL() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow()
                .getString(columnInfo.permanlinkURLIndex);
    }

    @Override
    public void setPermanlinkURL(String value) {
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.permanlinkURLIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.permanlinkURLIndex,
                value);
    }

    @Override
    public long getFavoritesCount() {
        proxyState.getRealm().checkIfValid();
        // Like duration, the three count columns are non-nullable INTEGER columns and map straight
        // onto long.
        return proxyState.getRow().getLong(
                columnInfo.favoritesCountIndex);
    }

    @Override
    public void setFavoritesCount(long value) {
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(
                columnInfo.favoritesCountIndex, value);
    }

    @Override
    public long getPlaybackCount() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow()
                .getLong(columnInfo.playbackCountIndex);
    }

    @Override
    public void setPlaybackCount(long value) {
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(
                columnInfo.playbackCountIndex, value);
    }

    @Override
    public long getDownloadCount() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow()
                .getLong(columnInfo.downloadCountIndex);
    }

    @Override
    public void setDownloadCount(long value) {
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(
                columnInfo.downloadCountIndex, value);
    }

    @Override
    public String getGenre() {
        proxyState.getRealm().checkIfValid();
        // genre is the last of the 11 columns, both in createTable and in fieldNames.
        return proxyState.getRow().getString(columnInfo.genreIndex);
    }

    @Override
    public void setGenre(String value) {
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.genreIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.genreIndex, value);
    }

    /**
     * Creates the class_Track layout only when the schema has no such table; otherwise it returns
     * the existing table with no column checks, which are left to validateTable.
     */
    public static Table createTable(Schema schema) {
        Table table;
        if (!schema.hasTable("class_Track")) {
            table = schema.getTable("class_Track");
            table.addColumn(RealmFieldType.INTEGER, "id", false);
            table.addColumn(RealmFieldType.STRING, "title", true);
            // The user link column needs its target table, so the User table is created first when
            // it is missing; addColumnLink below then points at class_User.
            if (!schema.hasTable("class_User")) {
                UserRealmProxy.createTable(schema);
            }
            // Added as an OBJECT link column targeting class_User, so a Track row refers to at
            // most one User row.
            table.addColumnLink(RealmFieldType.OBJECT, "user",
                    schema.getTable("class_User"));
            table.addColumn(RealmFieldType.INTEGER, "duration", false);
            table.addColumn(RealmFieldType.STRING, "streamURL", true);
            table.addColumn(RealmFieldType.STRING, "artworkURL", true);
            table.addColumn(RealmFieldType.STRING, "permanlinkURL",
                    true);
            table.addColumn(RealmFieldType.INTEGER, "favoritesCount",
                    false);
            table.addColumn(RealmFieldType.INTEGER, "playbackCount", false);
            table.addColumn(RealmFieldType.INTEGER, "downloadCount",
                    false);
            table.addColumn(RealmFieldType.STRING, "genre", true);
            // The search index is added to id before id becomes the primary key; validateTable
            // later requires both to be present.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
        } else {
            table = schema.getTable("class_Track");
        }
        return table;
    }

    /**
     * Checks an existing class_Track table against the layout createTable builds and returns its
     * column indices. Every mismatch raises RealmMigrationNeededException with the store path,
     * except null values in a nullable id, which raise IllegalStateException.
     */
    public static TrackColumnInfo validateTable(
            Schema schema) {
        if (!schema.hasTable("class_Track")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "The Track class is missing from the schema for this Realm.");
        }
        Table table = schema.getTable("class_Track");
        // The column count is checked first, so the loop below can read exactly columns 0 through
        // 10; for example, a table with 12 columns fails here before any name is looked at.
        if (table.getColumnCount() != 11) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field count does not match - expected 11 but was "
                            + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column name to its type so that each field below can be checked by name,
        // whatever position the column holds.
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // The indices are resolved before the per-field checks because the nullability,
        // link-target and id checks below need them.
        final TrackColumnInfo columnInfo =
                new TrackColumnInfo(schema.getPath(), table);
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Type is checked by name, so an id column that exists but holds STRING fails here even
        // though the column count matched.
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'long' for field 'id' in existing Realm file.");
        }
        // A nullable id column passes only if it holds no null value; findFirstNull returning -1
        // means no row has one.
        if (table.isColumnNullable(columnInfo.idIndex)
                && table.findFirstNull(columnInfo.idIndex) != -1) {
            throw new IllegalStateException(
                    "Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
        }
        // id must be the table's primary key, matching setPrimaryKey("id") in createTable;
        // copyOrUpdate relies on this to find rows by id.
        if (table.getPrimaryKey() != table.getColumnIndex("id")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
        }
        // The search index on id must also be present, matching addSearchIndex in createTable.
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'title' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("title") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'String' for field 'title' in existing Realm file.");
        }
        // String fields must be nullable, because the setters store null through setNull.
        if (!table.isColumnNullable(columnInfo.titleIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'title' is required. Either set @Required to field 'title' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("user")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'user' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("user") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'User' for field 'user'");
        }
        // The link target must be a User table; its existence is checked before it is fetched and
        // compared with the user column's target.
        if (!schema.hasTable("class_User")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing class 'class_User' for field 'user'");
        }
        Table userTable = schema.getTable("class_User");
        // hasSameSchema compares the table the user column actually links to with class_User, so a
        // link pointing at another table is rejected.
        if (!table.getLinkTarget(columnInfo.userIndex).hasSameSchema(userTable)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid RealmObject for field 'user': '"
                            + table.getLinkTarget(columnInfo.userIndex)
                                    .getName() +
                            "' expected - was '" + userTable.getName() + "'");
        }
        if (!columnTypes.containsKey("duration")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'duration' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("duration") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'long' for field 'duration' in existing Realm file.");
        }
        // Primitive long fields must not be nullable, the reverse of the string fields; the same
        // rule is applied to the three count columns below.
        if (table.isColumnNullable(columnInfo.durationIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'duration' does support null values in the existing Realm file. Use corresponding boxed type for field 'duration' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("streamURL")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'streamURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("streamURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'String' for field 'streamURL' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.streamURLIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'streamURL' is required. Either set @Required to field 'streamURL' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("artworkURL")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'artworkURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("artworkURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'String' for field 'artworkURL' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.artworkURLIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'artworkURL' is required. Either set @Required to field 'artworkURL' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("permanlinkURL")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'permanlinkURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("permanlinkURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'String' for field 'permanlinkURL' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.permanlinkURLIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'permanlinkURL' is required. Either set @Required to field 'permanlinkURL' or migrate using RealmObjectSchema.setNullable().");
        }
        // favoritesCount follows the same three checks as duration: present, INTEGER and not
        // nullable.
        if (!columnTypes.containsKey("favoritesCount")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'favoritesCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("favoritesCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'long' for field 'favoritesCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.favoritesCountIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'favoritesCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'favoritesCount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("playbackCount")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'playbackCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("playbackCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'long' for field 'playbackCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.playbackCountIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'playbackCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'playbackCount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("downloadCount")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'downloadCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("downloadCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'long' for field 'downloadCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.downloadCountIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'downloadCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'downloadCount' or migrate using RealmObjectSchema.setNullable().");
        }
        // genre follows the same three checks as the other string fields: present, STRING and
        // nullable.
        if (!columnTypes.containsKey("genre")) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Missing field 'genre' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("genre") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Invalid type 'String' for field 'genre' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.genreIndex)) {
            throw new RealmMigrationNeededException(
                    schema.getPath(),
                    "Field 'genre' is required. Either set @Required to field 'genre' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when all 11 fields passed; the constructor casts this value back to
        // TrackColumnInfo.
        return columnInfo;
    }

    /**
     * Same name createTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_Track";
    }

    /**
     * Returns the managed Track for an object. It rejects objects bound to a store on another
     * thread, and returns an object already managed by a store with the same path unchanged.
     * Otherwise, with update set, it looks up an existing row by id and overwrites it through
     * copyValues; with update unset, or when no row has that id, it creates a new row through
     * copy.
     */
    public static Track copyOrUpdate(
            PlaylistStore playlistStore, Track object,
            boolean update,
            Map<RealmModel, RealmObjectProxy> cache) {
        // Compares the thread ids of the object's store and the target store; a mismatch throws
        // before any row is read or written.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).getProxyState()
                        .getRealm() != null
                && ((RealmObjectProxy) object)
                        .getProxyState()
                        .getRealm().threadId != playlistStore.threadId) {
            throw new IllegalArgumentException(
                    "Objects which belong to Realm instances in other"
                            + " threads cannot be copied into this Realm instance.");
        }
        // Already managed by this Realm: nothing to copy.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object)
                        .getProxyState()
                        .getRealm() != null
                && ((RealmObjectProxy) object)
                        .getProxyState()
                        .getRealm().getPath()
                        .equals(playlistStore.getPath())) {
            // Same path means the object already lives in the target file, so it is returned as it
            // is, with no copy and no cache entry.
            return object;
        }
        // The cache maps source objects to their managed copies; a hit means this Track was
        // already copied in this pass, for example when two objects link to the same Track.
        final RealmObjectProxy cachedRealmObject =
                cache.get(object);
        if (cachedRealmObject != null) {
            return (Track) cachedRealmObject;
        } else {
            TrackRealmProxy realmObject = null;
            boolean canUpdate = update;
            // Update lookup: findFirstLong searches the primary key column for the object's id.
            // For example, id 42 stored at row 7 yields 7 and the new proxy is bound to row 7.
            if (canUpdate) {
                Table table =
                        playlistStore.getTable(Track.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex =
                        table.findFirstLong(pkColumnIndex,
                                object.getId());
                if (rowIndex != -1L) {
                    realmObject =
                            new TrackRealmProxy(
                                    playlistStore.schema
                                            .getColumnInfo(
                                                    Track.class));
                    // setRealm and then setRow, the order the constructor leaves to its caller, so
                    // the proxy is usable before copyValues writes through it.
                    realmObject.getProxyState()
                            .setRealm(
                                    playlistStore);
                    realmObject.getProxyState()
                            .setRow(
                                    table.getUncheckedRow(rowIndex));
                    // Cached before copyValues runs, so a linked object that leads back to this
                    // Track during the user copy resolves to this proxy instead of a second one.
                    cache.put(object,
                            realmObject);
                } else {
                    // -1 means no row has this id, so the update path falls back to creating a row
                    // with copy.
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                return copyValues(playlistStore, realmObject, object,
                        cache);
            } else {
                return copy(playlistStore, object, update,
                        cache);
            }
        }
    }

    /**
     * Creates a new row for the object and copies every field into it, unless the cache already
     * holds a copy of this object.
     */
    public static Track copy(
            PlaylistStore playlistStore, Track newObject,
            boolean update,
            Map<RealmModel, RealmObjectProxy> cache) {
        final RealmObjectProxy cachedRealmObject =
                cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Track) cachedRealmObject;
        } else {
            // The row is created with the object's id as primary key, so the id is in place before
            // any other field is written.
            Track realmObject =
                    playlistStore.createObject(Track.class,
                            newObject.getId());
            // Registered before the user link is followed, so any path that comes back to this
            // Track through the cache gets this new row rather than another one.
            cache.put(newObject,
                    (RealmObjectProxy) realmObject);
            // Writes the same id the row was created with, so the key does not change.
            realmObject.setId(newObject.getId());
            realmObject.setTitle(newObject.getTitle());
            User userObj = newObject.getUser();
            if (userObj != null) {
                // A User already copied in this pass is reused from the cache; otherwise it is
                // copied or updated with the same update flag this call received.
                User cacheuser =
                        (User) cache.get(userObj);
                if (cacheuser != null) {
                    realmObject.setUser(cacheuser);
                } else {
                    realmObject.setUser(
                            UserRealmProxy.copyOrUpdate(
                                    playlistStore, userObj, update,
                                    cache));
                }
            } else {
                // A null source user leaves the new row with an empty link.
                realmObject.setUser(null);
            }
            realmObject.setDuration(newObject.getDuration());
            realmObject.setStreamURL(newObject.getStreamURL());
            realmObject.setArtworkURL(newObject.getArtworkURL());
            realmObject.setPermanlinkURL(newObject.getPermanlinkURL());
            realmObject.setFavoritesCount(newObject.getFavoritesCount());
            realmObject.setPlaybackCount(newObject.getPlaybackCount());
            realmObject.setDownloadCount(newObject.getDownloadCount());
            realmObject.setGenre(newObject.getGenre());
            return realmObject;
        }
    }

    /**
     * Builds an unmanaged Track from a managed one, following links to at most maxDepth levels.
     * For example, with maxDepth 1 the Track is at depth 0, its User at depth 1, and anything the
     * User links to would be at depth 2 and so comes back null.
     */
    public static Track createDetachedCopy(
            Track realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, CacheData<RealmModel>> cache) {
        Track unmanagedObject;
        // Past the depth limit, or for a null source, the result is null, which leaves the
        // parent's link empty.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // A copy made at the same or a shallower depth already holds every level this call
            // could fill, so it is returned unchanged.
            if (currentDepth >= cachedObject.minDepth) {
                return (Track)cachedObject.object;
            } else {
                // A copy first made deeper than now had its links cut off sooner; it is reused and
                // refilled below from this shallower depth, and minDepth is lowered so later
                // visits compare against it.
                unmanagedObject = (Track)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new Track();
            // Cached before the fields are filled, so a link that returns to this Track while
            // copying the user gets the same unmanaged object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setId(realmObject.getId());
        unmanagedObject.setTitle(realmObject.getTitle());

        // Deep copy of user
        unmanagedObject.setUser(UserRealmProxy.createDetachedCopy(realmObject.getUser(), currentDepth + 1, maxDepth, cache));
        // Scalar fields are copied at every depth; only the user link consumes depth.
        unmanagedObject.setDuration(realmObject.getDuration());
        unmanagedObject.setStreamURL(realmObject.getStreamURL());
        unmanagedObject.setArtworkURL(realmObject.getArtworkURL());
        unmanagedObject.setPermanlinkURL(realmObject.getPermanlinkURL());
        unmanagedObject.setFavoritesCount(realmObject.getFavoritesCount());
        unmanagedObject.setPlaybackCount(realmObject.getPlaybackCount());
        unmanagedObject.setDownloadCount(realmObject.getDownloadCount());
        unmanagedObject.setGenre(realmObject.getGenre());
        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed row with the values of newObject and returns that same
     * managed object. The id is not written, because the row was found by that id and it is the
     * primary key.
     */
    static Track copyValues(
            PlaylistStore playlistStore, Track realmObject, Track newObject,
            Map<RealmModel, RealmObjectProxy> cache) {
        realmObject.setTitle(newObject.getTitle());
        User userObj = newObject.getUser();
        if (userObj != null) {
            User cacheuser =
                    (User) cache.get(userObj);
            if (cacheuser != null) {
                realmObject.setUser(cacheuser);
            } else {
                // Linked Users are always copied with update set, so a User with an existing key
                // is overwritten rather than duplicated.
                realmObject.setUser(
                        UserRealmProxy.copyOrUpdate(
                                playlistStore, userObj, true,
                                cache));
            }
        } else {
            // A null source user clears the existing link, so the row ends up matching the source
            // exactly.
            realmObject.setUser(null);
        }
        realmObject.setDuration(newObject.getDuration());
        realmObject.setStreamURL(newObject.getStreamURL());
        realmObject.setArtworkURL(newObject.getArtworkURL());
        realmObject.setPermanlinkURL(newObject.getPermanlinkURL());
        realmObject.setFavoritesCount(newObject.getFavoritesCount());
        realmObject.setPlaybackCount(newObject.getPlaybackCount());
        realmObject.setDownloadCount(newObject.getDownloadCount());
        realmObject.setGenre(newObject.getGenre());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first so an invalid object prints a fixed marker instead of running getters that
        // call checkIfValid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder =
                new StringBuilder("Track = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user:");
        // The linked User is shown only as the word User or null, so printing a Track never prints
        // the linked object's fields.
        stringBuilder.append(getUser() != null ? "User" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{duration:");
        stringBuilder.append(getDuration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{streamURL:");
        stringBuilder.append(getStreamURL() != null ? getStreamURL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{artworkURL:");
        stringBuilder.append(getArtworkURL() != null ? getArtworkURL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{permanlinkURL:");
        stringBuilder.append(getPermanlinkURL() != null ? getPermanlinkURL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favoritesCount:");
        stringBuilder.append(getFavoritesCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{playbackCount:");
        stringBuilder.append(getPlaybackCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{downloadCount:");
        stringBuilder.append(getDownloadCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{genre:");
        stringBuilder.append(getGenre() != null ? getGenre() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState getProxyState() {
        return proxyState;
    }

    /**
     * Hash of where the row lives, not of its field values: store path, table name and row index,
     * combined with the multiply-by-31 scheme starting from 17.
     */
    @Override public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR of its high and low halves; row 5
        // contributes 5, and row 4294967296 (2 to the 32) contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in the same
     * store path, matching hashCode; field values are not compared.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a proxy never equals an unmanaged Track or an instance of another
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        TrackRealmProxy aTrack = (TrackRealmProxy)o;

        String path = proxyState.getRealm().getPath();
        String otherPath = aTrack.proxyState.getRealm().getPath();
        // Null-tolerant path comparison: two null paths count as equal, and a null path never
        // equals a non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aTrack.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index comparison comes last, after the path and table name have matched.
        if (proxyState.getRow().getIndex() != aTrack.proxyState.getRow().getIndex()) return false;

        return true;
    }
}
