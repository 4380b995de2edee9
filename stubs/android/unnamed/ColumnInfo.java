// Stand-in for Realm's ColumnInfo: the column positions of one model class's table, looked up by
// field name when the table is validated, so accessors read columns by position.
package unnamed;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ColumnInfo {
    private Map<String, Long> indicesMap = Collections.emptyMap();

    /** The column's position; RealmMigrationNeededException if the table has no such column. */
    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = Collections.unmodifiableMap(new HashMap<String, Long>(indicesMap));
    }

    /** Field name to column position. */
    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }
}
