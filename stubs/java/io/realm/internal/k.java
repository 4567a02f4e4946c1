/*
 * Stand-in for Realm's RealmObjectProxy (obfuscated as io.realm.internal.k). The in-memory store
 * keeps plain copies, so no model instance is a proxy.
 */
package io.realm.internal;

public interface k {
    void c();
}
