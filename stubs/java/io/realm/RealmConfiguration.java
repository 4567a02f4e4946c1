/*
 * Stand-in for Realm's configuration and its builder: a store name, a schema version and a
 * migration.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder(Context context) {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /**
         * Only the name is kept, while Realm's configuration also carries the schema version and
         * the migration.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
