package com.taltarex.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Realm migrations. The schema is at its first version, 0, so there is no older schema to move.
 */
public class MigrationHelper implements RealmMigration {
    /**
     * This stays empty while the schema is at version 0. Any schema bump needs its steps here.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
