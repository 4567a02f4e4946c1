/*
 * Stand-in for Realm's migration type, which com.taltarex.db.MigrationHelper implements. The
 * in-memory store starts empty at the configured schema version, so it never has an older schema
 * to migrate; the migration is kept with the configuration.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
