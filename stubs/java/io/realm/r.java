/*
 * Stand-in for Realm's RealmObject (obfuscated as io.realm.r), part of the small in-memory object
 * store in this folder; Realm itself is not served by any registry reached here.
 */
package io.realm;

public abstract class r {
}
