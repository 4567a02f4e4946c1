/*
 * Stand-in for Realm's DynamicRealm, which a migration is handed; the in-memory store never
 * migrates, so it holds nothing.
 */
package io.realm;

public class DynamicRealm {
}
