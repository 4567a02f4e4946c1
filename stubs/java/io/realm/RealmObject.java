/*
 * Stand-in for Realm's RealmObject, part of the small in-memory object store in this folder;
 * Realm itself does not run here (its engine is a native library built for Android devices only).
 */
package io.realm;

public abstract class RealmObject {
}
