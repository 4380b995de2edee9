// Stand-in for Realm's RealmObject: the base of the model classes. An object of the model class
// itself is unmanaged (plain fields); one of its generated proxy class is bound to a row.
package unnamed;

public abstract class RealmObject implements RealmModel {

    /** Deletes the object's row; links to it become null and link lists drop it. */
    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!(object instanceof RealmObjectProxy)) {
            throw new IllegalArgumentException("Object not managed by the store, so it cannot be removed.");
        }
        ProxyState proxyState = ((RealmObjectProxy) object).getProxyState();
        if (proxyState.getRealm() == null || proxyState.getRow() == null) {
            throw new IllegalStateException("Object malformed: it is not bound to a row of the store.");
        }
        proxyState.getRealm().checkIfValid();
        Row row = proxyState.getRow();
        if (!row.isAttached()) {
            throw new IllegalStateException("Object is no longer valid to operate on: it was already deleted.");
        }
        row.getTable().removeRow(row.getIndex());
    }

    /** Unmanaged objects are valid; a proxy is valid while its row exists and its store is open. */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof RealmObjectProxy)) {
            return true;
        }
        ProxyState proxyState = ((RealmObjectProxy) object).getProxyState();
        BaseRealm realm = proxyState.getRealm();
        Row row = proxyState.getRow();
        return realm != null && !realm.isClosed() && row != null && row.isAttached();
    }
}
