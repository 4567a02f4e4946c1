/*
 * Stand-in for Realm's configuration builder (obfuscated as io.realm.v). The built configuration
 * is the builder itself: a store name, a schema version and a migration.
 */
package io.realm;

import android.content.Context;

public class v {
    String name = "default.realm";
    long schemaVersion;
    RealmMigration migration;

    public v(Context context) {
    }

    /** name(String) */
    public v a(String name) {
        this.name = name;
        return this;
    }

    /** schemaVersion(long) */
    public v a(long schemaVersion) {
        this.schemaVersion = schemaVersion;
        return this;
    }

    /** migration(RealmMigration) */
    public v a(RealmMigration migration) {
        this.migration = migration;
        return this;
    }

    /** build() */
    public v a() {
        return this;
    }
}
