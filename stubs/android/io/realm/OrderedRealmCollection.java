// Stand-in for Realm's OrderedRealmCollection: a list of model objects kept in a fixed order,
// either live query results or a list of links.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    /** False once the store the collection reads from is closed (or its owner row deleted). */
    boolean isValid();
}
