// Stand-in for Realm's RealmQuery: equality conditions on String fields of one class's table,
// all of which a row must meet.
package unnamed;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final BaseRealm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<String> values = new ArrayList<String>();

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.schema.getTable(clazz);
    }

    /** A copy whose conditions stay as they are now. */
    private RealmQuery(RealmQuery<E> query) {
        this(query.realm, query.clazz);
        columns.addAll(query.columns);
        values.addAll(query.values);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        realm.checkIfValid();
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.getName() + ".");
        }
        if (table.getColumnType(column) != RealmFieldType.STRING) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field.");
        }
        columns.add(column);
        values.add(value);
        return this;
    }

    /** The first matching object, or null if none. */
    public E findFirst() {
        realm.checkIfValid();
        for (long row = 0; row < table.size(); row++) {
            if (matches(row)) {
                return realm.get(clazz, row);
            }
        }
        return null;
    }

    /** Live results: they follow the table as it changes. */
    public PlaylistCollection<E> findAll() {
        realm.checkIfValid();
        return new PlaylistCollection<E>(realm, clazz, new RealmQuery<E>(this));
    }

    Table getTable() {
        return table;
    }

    /** Indices of the matching rows, in table order. */
    List<Long> findRowIndices() {
        List<Long> rows = new ArrayList<Long>();
        for (long row = 0; row < table.size(); row++) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean matches(long row) {
        for (int i = 0; i < columns.size(); i++) {
            String cell = table.getString(columns.get(i), row);
            String value = values.get(i);
            if (value == null ? cell != null : !value.equals(cell)) {
                return false;
            }
        }
        return true;
    }
}
