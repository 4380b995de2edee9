// Stand-in for Realm's TableQuery: only the hand-over of a row between store instances. In memory
// a row's hand-over handle is simply its pointer, which Table.getUncheckedRowByPointer resolves.
package io.realm.internal;

public final class TableQuery {
    private TableQuery() {
    }

    public static long nativeImportHandoverRowIntoSharedGroup(long handover, long sharedGroupPointer) {
        return handover;
    }
}
