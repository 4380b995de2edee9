// Stand-in for Realm's LinkView: the list of links held in one cell of a Table's LIST column, read
// and changed by the target rows' indices. It stays bound to its owner row while the row exists.
package io.realm.internal;

import java.util.List;

public class LinkView {
    private final Table table;
    private final long columnIndex;
    private final long rowPointer;

    LinkView(Table table, long columnIndex, long rowPointer) {
        this.table = table;
        this.columnIndex = columnIndex;
        this.rowPointer = rowPointer;
    }

    /** False once the owner row has been deleted. */
    public boolean isAttached() {
        return table.getRowIndexByPointer(rowPointer) != -1;
    }

    public Table getTargetTable() {
        return table.getLinkTarget(columnIndex);
    }

    public long size() {
        return links().size();
    }

    public long getTargetRowIndex(long position) {
        List<Long> links = links();
        checkPosition(position, links.size() - 1);
        return getTargetTable().getRowIndexByPointer(links.get((int) position));
    }

    public void add(long targetRowIndex) {
        insert(size(), targetRowIndex);
    }

    public void insert(long position, long targetRowIndex) {
        List<Long> links = writableLinks();
        checkPosition(position, links.size());
        links.add((int) position, getTargetTable().pointerAt(targetRowIndex));
        table.changed();
    }

    public void set(long position, long targetRowIndex) {
        List<Long> links = writableLinks();
        checkPosition(position, links.size() - 1);
        links.set((int) position, getTargetTable().pointerAt(targetRowIndex));
        table.changed();
    }

    public void remove(long position) {
        List<Long> links = writableLinks();
        checkPosition(position, links.size() - 1);
        links.remove((int) position);
        table.changed();
    }

    public void clear() {
        List<Long> links = writableLinks();
        if (!links.isEmpty()) {
            links.clear();
            table.changed();
        }
    }

    private List<Long> links() {
        return table.linkList(columnIndex, rowPointer);
    }

    private List<Long> writableLinks() {
        List<Long> links = links();
        table.checkWritable();
        return links;
    }

    private static void checkPosition(long position, long last) {
        if (position < 0 || position > last) {
            throw new IndexOutOfBoundsException("Position " + position + " is out of range 0.." + last + ".");
        }
    }
}
