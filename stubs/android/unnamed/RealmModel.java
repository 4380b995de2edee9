// Stand-in for Realm's RealmModel: marks a class whose objects the store can hold.
package unnamed;

public interface RealmModel {
}
