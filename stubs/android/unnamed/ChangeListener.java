// Stand-in for Realm's RealmChangeListener: told that something it watches has changed.
package unnamed;

public interface ChangeListener<E> {
    void onChange(E element);
}
