// Stands in for Realm Java's io.realm.RealmConfiguration (Realm's native core can't load on the JVM).
package io.realm;

import java.util.Arrays;

/** Names one store of the in-process object store, with its key, schema version and migration. */
public class RealmConfiguration {
    final String name;
    final String path;
    final byte[] key;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        name = b.name;
        path = new java.io.File(Realm.directory, b.name).getPath();
        key = b.key;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
    }

    public byte[] getEncryptionKey() {
        return key == null ? null : Arrays.copyOf(key, key.length);
    }

    public static class Builder {
        private String name = "default.realm";
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            if (name == null || name.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) throw new IllegalArgumentException("The provided key must be 64 bytes.");
            this.key = Arrays.copyOf(key, key.length);
            return this;
        }

        public Builder schemaVersion(long version) {
            if (version < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher.");
            this.schemaVersion = version;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
