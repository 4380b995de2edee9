// Stand-in for Realm's RealmObjectProxy: implemented by the generated proxy classes, whose objects
// are bound to a row of the store through their ProxyState.
package unnamed;

public interface RealmObjectProxy {

    ProxyState getProxyState();

    /**
     * A detached copy made while copying out of the store, with the smallest depth it was reached
     * at (links are copied down to maxDepth counted from there).
     */
    final class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
