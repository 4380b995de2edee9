// Stand-in for Realm's SharedRealm: the open/closed and write-transaction state of one in-memory
// store, shared by its tables (which refuse data changes outside a transaction).
package io.realm.internal;

import java.util.concurrent.atomic.AtomicLong;

public final class SharedRealm {
    private static final AtomicLong NEXT_POINTER = new AtomicLong(1);

    /**
     * A number from a counter shared by every store in this stub, not the address of a native
     * object as in Realm.
     */
    private final long nativePointer = NEXT_POINTER.getAndIncrement();
    private final String path;
    private boolean inTransaction;
    private boolean closed;

    public SharedRealm(String path) {
        this.path = path;
    }

    public long getNativePointer() {
        return nativePointer;
    }

    public String getPath() {
        return path;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The store is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed: the store is not in a write transaction.");
        }
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        inTransaction = false;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This store has already been closed.");
        }
    }
}
