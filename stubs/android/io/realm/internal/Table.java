// Stand-in for Realm's Table: an in-memory table of typed columns (with an optional primary key and
// search indexes) and rows. A row is known by its index, which shifts down when an earlier row is
// deleted, and by a pointer that never changes. Links are kept as target pointers, so they survive
// such shifts; deleting a row nulls the links to it and drops it from link lists. Data changes
// need a write transaction of the store (when the table belongs to one); column changes do not.
package io.realm.internal;

import io.realm.RealmFieldType;
import unnamed.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Table {
    /**
     * Row pointers in this stub come from one counter shared by every table, not from native row
     * addresses as in Realm.
     */
    private static final AtomicLong NEXT_ROW_POINTER = new AtomicLong(1);

    private static final class Column {
        final String name;
        final RealmFieldType type;
        final boolean nullable;
        final Table target;
        /** Search index: value -> rows holding it; null while the column has none. */
        Map<Object, List<Record>> index;

        Column(String name, RealmFieldType type, boolean nullable, Table target) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.target = target;
        }
    }

    private static final class Record {
        final long pointer = NEXT_ROW_POINTER.getAndIncrement();
        final List<Object> cells = new ArrayList<Object>();
        int index;
    }

    private final String name;
    private final SharedRealm sharedRealm;
    private final List<Column> columns = new ArrayList<Column>();
    private final List<Record> records = new ArrayList<Record>();
    private final Map<Long, Record> byPointer = new HashMap<Long, Record>();
    /** Tables with a link column to this one: they drop their links when a row here is deleted. */
    private final Set<Table> referrers = new LinkedHashSet<Table>();
    private long primaryKey = -1;
    private long version;

    /** sharedRealm may be null: the table then belongs to no store and needs no transaction. */
    public Table(String name, SharedRealm sharedRealm) {
        this.name = name;
        this.sharedRealm = sharedRealm;
    }

    public String getName() {
        return name;
    }

    /** Changes on every change to the table's columns, rows, values or links. */
    public long getVersion() {
        return version;
    }

    public long size() {
        return records.size();
    }

    // COLUMNS

    public long addColumn(RealmFieldType type, String name, boolean nullable) {
        if (type == RealmFieldType.OBJECT || type == RealmFieldType.LIST) {
            throw new IllegalArgumentException("Use addColumnLink for the link column '" + name + "'.");
        }
        return addColumn(new Column(name, type, nullable, null));
    }

    public long addColumnLink(RealmFieldType type, String name, Table target) {
        if (type != RealmFieldType.OBJECT && type != RealmFieldType.LIST) {
            throw new IllegalArgumentException("'" + name + "' is not a link type: " + type);
        }
        if (target == null) {
            throw new IllegalArgumentException("The link column '" + name + "' needs a target table.");
        }
        target.referrers.add(this);
        // A single link may always be null; a link list is never null, only empty.
        return addColumn(new Column(name, type, type == RealmFieldType.OBJECT, target));
    }

    private long addColumn(Column column) {
        if (getColumnIndex(column.name) != -1) {
            throw new IllegalArgumentException("Column '" + column.name + "' already exists in " + name + ".");
        }
        columns.add(column);
        for (Record record : records) {
            record.cells.add(defaultValue(column));
        }
        version++;
        return columns.size() - 1;
    }

    private static Object defaultValue(Column column) {
        if (column.type == RealmFieldType.LIST) {
            return new ArrayList<Long>();
        }
        if (column.nullable || column.type == RealmFieldType.OBJECT) {
            return null;
        }
        return column.type == RealmFieldType.INTEGER ? (Object) 0L : "";
    }

    public void addSearchIndex(long columnIndex) {
        Column column = column(columnIndex);
        if (column.type != RealmFieldType.STRING && column.type != RealmFieldType.INTEGER) {
            throw new IllegalArgumentException("Only String and integer columns can be indexed: " + column.name);
        }
        if (column.index == null) {
            column.index = new HashMap<Object, List<Record>>();
            for (Record record : records) {
                indexAdd(column, record.cells.get((int) columnIndex), record);
            }
            version++;
        }
    }

    public boolean hasSearchIndex(long columnIndex) {
        return column(columnIndex).index != null;
    }

    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return column(columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return column(columnIndex).type;
    }

    public boolean isColumnNullable(long columnIndex) {
        return column(columnIndex).nullable;
    }

    public Table getLinkTarget(long columnIndex) {
        Column column = column(columnIndex);
        if (column.target == null) {
            throw new IllegalArgumentException("Column '" + column.name + "' is not a link.");
        }
        return column.target;
    }

    /** A null name removes the primary key. The column's values must be unique. */
    public void setPrimaryKey(String columnName) {
        if (columnName == null) {
            primaryKey = -1;
            version++;
            return;
        }
        int col = (int) getColumnIndex(columnName);
        if (col == -1) {
            throw new IllegalArgumentException("No column '" + columnName + "' in " + name + ".");
        }
        Column column = columns.get(col);
        if (column.type != RealmFieldType.STRING && column.type != RealmFieldType.INTEGER) {
            throw new IllegalArgumentException("Only String and integer columns can be a primary key: " + columnName);
        }
        for (Record record : records) {
            if (findOther(col, record.cells.get(col), record) != null) {
                throw new IllegalArgumentException("Column '" + columnName + "' holds the value '"
                        + record.cells.get(col) + "' more than once, so it cannot be the primary key.");
            }
        }
        primaryKey = col;
        version++;
    }

    /** The primary key's column index, or -1 if there is none. */
    public long getPrimaryKey() {
        return primaryKey;
    }

    /** Same column names, types, nullability and link target names, in the same order. */
    public boolean hasSameSchema(Table other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.columns.size() != columns.size()) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            Column a = columns.get(i);
            Column b = other.columns.get(i);
            if (!a.name.equals(b.name) || a.type != b.type || a.nullable != b.nullable) {
                return false;
            }
            if (a.target != null && !a.target.getName().equals(b.target.getName())) {
                return false;
            }
        }
        return true;
    }

    // FINDING ROWS

    public long findFirstNull(long columnIndex) {
        column(columnIndex);
        return findFirst((int) columnIndex, null);
    }

    public long findFirstString(long columnIndex, String value) {
        column(columnIndex, RealmFieldType.STRING);
        return findFirst((int) columnIndex, value);
    }

    public long findFirstLong(long columnIndex, long value) {
        column(columnIndex, RealmFieldType.INTEGER);
        return findFirst((int) columnIndex, Long.valueOf(value));
    }

    private long findFirst(int col, Object value) {
        long first = -1;
        for (Record record : candidates(col, value)) {
            if (equal(record.cells.get(col), value) && (first == -1 || record.index < first)) {
                first = record.index;
            }
        }
        return first;
    }

    /** A row other than self holding value in the column, or null. */
    private Record findOther(int col, Object value, Record self) {
        for (Record record : candidates(col, value)) {
            if (record != self && equal(record.cells.get(col), value)) {
                return record;
            }
        }
        return null;
    }

    /** The rows that may hold value: its search index entry, or else every row. */
    private List<Record> candidates(int col, Object value) {
        Map<Object, List<Record>> index = columns.get(col).index;
        if (index == null) {
            return records;
        }
        List<Record> hits = index.get(value);
        return hits == null ? Collections.<Record>emptyList() : hits;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // ROWS

    public Row getUncheckedRow(long rowIndex) {
        return new Row(this, record(rowIndex).pointer);
    }

    public Row getUncheckedRowByPointer(long pointer) {
        if (!byPointer.containsKey(pointer)) {
            throw new IllegalArgumentException("No row with pointer " + pointer + " in " + name + ".");
        }
        return new Row(this, pointer);
    }

    /** The row's current index, or -1 once it has been deleted. */
    public long getRowIndexByPointer(long pointer) {
        Record record = byPointer.get(pointer);
        return record == null ? -1 : record.index;
    }

    /** Appends a row holding value as its primary key (refused if taken) and defaults elsewhere. */
    public long addEmptyRowWithPrimaryKey(Object value) {
        checkWritable();
        if (primaryKey == -1) {
            throw new IllegalStateException(name + " has no primary key.");
        }
        Column pk = columns.get((int) primaryKey);
        Object key = value instanceof Number ? (Object) ((Number) value).longValue() : value;
        boolean fits = key == null ? pk.nullable
                : pk.type == RealmFieldType.STRING ? key instanceof String : key instanceof Long;
        if (!fits) {
            throw new IllegalArgumentException("'" + value + "' is not a valid primary key for " + name + ".");
        }
        if (findOther((int) primaryKey, key, null) != null) {
            throw new IllegalArgumentException("Primary key value already exists in " + name + ": " + value);
        }
        Record record = new Record();
        record.index = records.size();
        for (Column column : columns) {
            Object cell = column == pk ? key : defaultValue(column);
            record.cells.add(cell);
            indexAdd(column, cell, record);
        }
        records.add(record);
        byPointer.put(record.pointer, record);
        version++;
        return record.index;
    }

    /** Deletes a row: later rows move up one index, and links to it are removed everywhere. */
    public void removeRow(long rowIndex) {
        checkWritable();
        Record gone = record(rowIndex);
        records.remove(gone.index);
        byPointer.remove(gone.pointer);
        for (int i = gone.index; i < records.size(); i++) {
            records.get(i).index = i;
        }
        for (int col = 0; col < columns.size(); col++) {
            indexRemove(columns.get(col), gone.cells.get(col), gone);
        }
        version++;
        for (Table referrer : referrers) {
            referrer.dropLinksTo(this, gone.pointer);
        }
    }

    @SuppressWarnings("unchecked")
    private void dropLinksTo(Table target, long pointer) {
        boolean changed = false;
        for (int col = 0; col < columns.size(); col++) {
            Column column = columns.get(col);
            if (column.target != target) {
                continue;
            }
            for (Record record : records) {
                Object cell = record.cells.get(col);
                if (column.type == RealmFieldType.OBJECT && Long.valueOf(pointer).equals(cell)) {
                    record.cells.set(col, null);
                    changed = true;
                } else if (column.type == RealmFieldType.LIST) {
                    changed |= ((List<Long>) cell).removeAll(Collections.singleton(pointer));
                }
            }
        }
        if (changed) {
            version++;
        }
    }

    // CELLS (by column index and row index)

    public String getString(long columnIndex, long rowIndex) {
        return (String) cell(columnIndex, RealmFieldType.STRING, rowIndex);
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        set(columnIndex, RealmFieldType.STRING, rowIndex, value);
    }

    /** A null integer reads as 0; isNull tells them apart. */
    public long getLong(long columnIndex, long rowIndex) {
        Object value = cell(columnIndex, RealmFieldType.INTEGER, rowIndex);
        return value == null ? 0 : (Long) value;
    }

    public void setLong(long columnIndex, long rowIndex, long value) {
        set(columnIndex, RealmFieldType.INTEGER, rowIndex, value);
    }

    public void setNull(long columnIndex, long rowIndex) {
        RealmFieldType type = column(columnIndex).type;
        if (type != RealmFieldType.STRING && type != RealmFieldType.INTEGER) {
            throw new IllegalArgumentException("setNull is for String and integer columns, not " + type + ".");
        }
        set(columnIndex, type, rowIndex, null);
    }

    public boolean isNullLink(long columnIndex, long rowIndex) {
        return cell(columnIndex, RealmFieldType.OBJECT, rowIndex) == null;
    }

    /** The linked row's index in the target table, or -1 for a null link. */
    public long getLink(long columnIndex, long rowIndex) {
        Long pointer = (Long) cell(columnIndex, RealmFieldType.OBJECT, rowIndex);
        return pointer == null ? -1 : getLinkTarget(columnIndex).getRowIndexByPointer(pointer);
    }

    public void setLink(long columnIndex, long rowIndex, long targetRowIndex) {
        long pointer = column(columnIndex, RealmFieldType.OBJECT).target.pointerAt(targetRowIndex);
        set(columnIndex, RealmFieldType.OBJECT, rowIndex, pointer);
    }

    public void nullifyLink(long columnIndex, long rowIndex) {
        set(columnIndex, RealmFieldType.OBJECT, rowIndex, null);
    }

    public LinkView getLinkList(long columnIndex, long rowIndex) {
        column(columnIndex, RealmFieldType.LIST);
        return new LinkView(this, columnIndex, record(rowIndex).pointer);
    }

    private Object cell(long columnIndex, RealmFieldType type, long rowIndex) {
        column(columnIndex, type);
        return record(rowIndex).cells.get((int) columnIndex);
    }

    private void set(long columnIndex, RealmFieldType type, long rowIndex, Object value) {
        checkWritable();
        Column column = column(columnIndex, type);
        Record record = record(rowIndex);
        int col = (int) columnIndex;
        if (value == null && !column.nullable) {
            throw new IllegalArgumentException("Field '" + column.name + "' of " + name + " does not accept null values.");
        }
        if (col == primaryKey && findOther(col, value, record) != null) {
            throw new IllegalArgumentException("Primary key value already exists in " + name + ": " + value);
        }
        indexRemove(column, record.cells.get(col), record);
        record.cells.set(col, value);
        indexAdd(column, value, record);
        version++;
    }

    // FOR LinkView

    @SuppressWarnings("unchecked")
    List<Long> linkList(long columnIndex, long rowPointer) {
        Record record = byPointer.get(rowPointer);
        if (record == null) {
            throw new IllegalStateException("The object owning this list has been deleted.");
        }
        return (List<Long>) record.cells.get((int) columnIndex);
    }

    long pointerAt(long rowIndex) {
        return record(rowIndex).pointer;
    }

    void changed() {
        version++;
    }

    void checkWritable() {
        if (sharedRealm == null) {
            return;
        }
        if (sharedRealm.isClosed()) {
            throw new IllegalStateException("This store has already been closed.");
        }
        if (!sharedRealm.isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // HELPERS

    private Column column(long columnIndex) {
        if (columnIndex < 0 || columnIndex >= columns.size()) {
            throw new IndexOutOfBoundsException("No column " + columnIndex + " in " + name + ".");
        }
        return columns.get((int) columnIndex);
    }

    private Column column(long columnIndex, RealmFieldType type) {
        Column column = column(columnIndex);
        if (column.type != type) {
            throw new IllegalArgumentException("Column '" + column.name + "' of " + name + " holds " + column.type + ", not " + type + ".");
        }
        return column;
    }

    private Record record(long rowIndex) {
        if (rowIndex < 0 || rowIndex >= records.size()) {
            throw new IndexOutOfBoundsException("No row " + rowIndex + " in " + name + " (size " + records.size() + ").");
        }
        return records.get((int) rowIndex);
    }

    private static void indexAdd(Column column, Object value, Record record) {
        if (column.index != null) {
            List<Record> hits = column.index.get(value);
            if (hits == null) {
                hits = new ArrayList<Record>();
                column.index.put(value, hits);
            }
            hits.add(record);
        }
    }

    private static void indexRemove(Column column, Object value, Record record) {
        if (column.index != null) {
            List<Record> hits = column.index.get(value);
            if (hits != null && hits.remove(record) && hits.isEmpty()) {
                column.index.remove(value);
            }
        }
    }

    @Override
    public String toString() {
        return name + " (" + columns.size() + " columns, " + records.size() + " rows)";
    }
}
