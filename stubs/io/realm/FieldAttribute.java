// Stands in for Realm Java's io.realm.FieldAttribute (Realm's native core can't load on the JVM).
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
