// Stand-in for Realm's RealmFieldType: the kinds of column an in-memory Table can hold.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    STRING,
    /** A link to one row of another table (or null). */
    OBJECT,
    /** A list of links to rows of another table. */
    LIST
}
