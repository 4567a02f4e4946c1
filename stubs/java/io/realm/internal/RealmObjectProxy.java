/*
 * Stand-in for Realm's RealmObjectProxy. The in-memory store keeps plain copies, so no model
 * instance is a proxy.
 */
package io.realm.internal;

/**
 * Realm's interface also declares realmGet$proxyState, which this one lacks.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
