/*
 * Stand-in for Realm's RealmList (obfuscated as io.realm.o): a list field of a stored object.
 */
package io.realm;

import java.util.ArrayList;

public class o<E> extends ArrayList<E> {

    /** Appends an element (RealmList.add). */
    public void a(E element) {
        add(element);
    }
}
