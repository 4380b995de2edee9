// Stand-in for Realm's Row: a handle on one row of an in-memory Table. It holds the row's
// pointer, which never changes, and finds the row's current index from it; once the row is
// deleted the handle is detached and every read or write throws IllegalStateException.
package unnamed;

import io.realm.internal.LinkView;
import io.realm.internal.Table;

public class Row {
    /** The row of an object not (yet) bound to any table. */
    public static final Row EMPTY_ROW = new Row(null, 0);

    private final Table table;
    private final long pointer;

    public Row(Table table, long pointer) {
        this.table = table;
        this.pointer = pointer;
    }

    public Table getTable() {
        return table;
    }

    /** The current index of the row in its table, or -1 once it is deleted. */
    public long getIndex() {
        return table == null ? -1 : table.getRowIndexByPointer(pointer);
    }

    public boolean isAttached() {
        return getIndex() != -1;
    }

    public String getString(long columnIndex) {
        return table.getString(columnIndex, index());
    }

    public void setString(long columnIndex, String value) {
        table.setString(columnIndex, index(), value);
    }

    public void setNull(long columnIndex) {
        table.setNull(columnIndex, index());
    }

    public long getLong(long columnIndex) {
        return table.getLong(columnIndex, index());
    }

    public void setLong(long columnIndex, long value) {
        table.setLong(columnIndex, index(), value);
    }

    public boolean isNullLink(long columnIndex) {
        return table.isNullLink(columnIndex, index());
    }

    /** The linked row's index in the target table. */
    public long getLink(long columnIndex) {
        return table.getLink(columnIndex, index());
    }

    public void setLink(long columnIndex, long targetRowIndex) {
        table.setLink(columnIndex, index(), targetRowIndex);
    }

    public void nullifyLink(long columnIndex) {
        table.nullifyLink(columnIndex, index());
    }

    public LinkView getLinkList(long columnIndex) {
        return table.getLinkList(columnIndex, index());
    }

    private long index() {
        long index = getIndex();
        if (index == -1) {
            throw new IllegalStateException("Object is no longer valid to operate on: it was deleted or never stored.");
        }
        return index;
    }
}
