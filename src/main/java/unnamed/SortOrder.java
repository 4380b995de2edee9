/*
 * Two sort directions, each holding a flag that is true only for ascending.
 */
package unnamed;

public enum SortOrder {

    ASCENDING(true),
    DESCENDING(false);

    private final boolean ascending;

    SortOrder(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean getAscending() {
        return ascending;
    }
}
