// Stand-in for Realm's RealmList: either a plain list (unmanaged) or a view of a link list in the
// store (managed). Adding an unmanaged object to a managed list copies it into the store first;
// changing a managed list needs a write transaction.
package unnamed;

import io.realm.OrderedRealmCollection;
import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps either a plain ArrayList (unmanaged) or a LinkView with its store (managed), and each
 * operation branches on which. Managed reads and writes first check that the store is open, and
 * get binds a new proxy to the target row on every call.
 */
public class RealmList<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Class<E> clazz;
    private final LinkView view;
    private final BaseRealm realm;
    private final List<E> unmanagedList;

    public RealmList() {
        this.clazz = null;
        this.view = null;
        this.realm = null;
        this.unmanagedList = new ArrayList<E>();
    }

    public RealmList(Class<E> clazz, LinkView view, BaseRealm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
        this.unmanagedList = null;
    }

    public boolean isManaged() {
        return realm != null;
    }

    @Override
    public boolean isValid() {
        return !isManaged() || (!realm.isClosed() && view.isAttached());
    }

    @Override
    public int size() {
        if (!isManaged()) {
            return unmanagedList.size();
        }
        realm.checkIfValid();
        return (int) view.size();
    }

    @Override
    public E get(int location) {
        if (!isManaged()) {
            return unmanagedList.get(location);
        }
        realm.checkIfValid();
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    /** The first element; IndexOutOfBoundsException if the list is empty. */
    public E first() {
        if (size() == 0) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    @Override
    public void add(int location, E object) {
        checkNotNull(object);
        if (isManaged()) {
            realm.checkIfValid();
            view.insert(location, rowIndexOf(object));
        } else {
            unmanagedList.add(location, object);
        }
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        checkNotNull(object);
        if (!isManaged()) {
            return unmanagedList.set(location, object);
        }
        realm.checkIfValid();
        E old = get(location);
        view.set(location, rowIndexOf(object));
        return old;
    }

    @Override
    public E remove(int location) {
        E removed;
        if (isManaged()) {
            realm.checkIfValid();
            removed = get(location);
            view.remove(location);
        } else {
            removed = unmanagedList.remove(location);
        }
        modCount++;
        return removed;
    }

    @Override
    public void clear() {
        if (isManaged()) {
            realm.checkIfValid();
            view.clear();
        } else {
            unmanagedList.clear();
        }
        modCount++;
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values.");
        }
    }

    /** The object's row index in the store, copying it in first if it is unmanaged. */
    private long rowIndexOf(E object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState proxyState = ((RealmObjectProxy) object).getProxyState();
            if (proxyState.getRealm() != null && proxyState.getRealm() != realm) {
                throw new IllegalArgumentException("Objects of another store cannot be added to this list.");
            }
            if (!RealmObject.isValid(object)) {
                throw new IllegalArgumentException("The object is no longer valid: it was deleted.");
            }
            return proxyState.getRow().getIndex();
        }
        if (!(realm instanceof PlaylistStore)) {
            throw new IllegalStateException("This list's store cannot copy objects in.");
        }
        E managed = ((PlaylistStore) realm).copyOrUpdate(object);
        return ((RealmObjectProxy) managed).getProxyState().getRow().getIndex();
    }
}
